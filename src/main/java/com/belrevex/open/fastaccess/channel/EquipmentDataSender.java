/*
 * Reports equipment events to the server through GET requests made one at a time on a single
 * background thread. The send overloads reduce each event to a map of URL-encoded parameters and
 * put it on a bounded queue. The first send starts the worker through init. The worker takes
 * events in order, and when the app is flagged as both stopped and home-key-pressed it requeues
 * every event except exit_stop.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EquipmentDataSender {
    private static boolean init = false;
    /**
     * Built when the class loads from the static buildPackageInfo, so that must be set before this
     * class is first used.
     */
    private static final String SEND_URL = AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + "/login/sendEquipment.hl?";
    /**
     * Holds at most 100 events; add throws when the queue is full, and send catches that, so the
     * event is lost.
     */
    private static BlockingQueue<Map<String, String>> queue = new ArrayBlockingQueue<Map<String, String>>(100);
	private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r){
			Thread t = new Thread(r);
			t.setName("EquipmentDataSender");
			return t;
		}
	});

    /**
     * synchronized together with the flag makes sure the worker loop is submitted only once.
     */
    public synchronized static void init() {
        if (!init) {
            init = true;
            executor.execute(new Runnable() {

                public void run() {
                    while (true) {
                        try {
                            Map<String, String> event = queue.take();
                            String action = event.get("action");
                            // While the app is stopped in the background, hold back everything except exit_stop
                            if (UserExtDataKeys.Action.exit_stop.name().equals(action) || !ChannelInterfaceProxy.stop || !ChannelInterfaceProxy.pressHomekey) {
                                sendToServer(event, SEND_URL);
                            } else {
                                // The held event goes back to the tail, behind newer ones; offer
                                // returns false on a full queue, in which case the event is not
                                // requeued.
                                queue.offer(event);
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker; init stays true, so init does not
                            // start it again.
                            LogUtil.w("EquipmentDataSender take occured InterruptedException");
                            break;
                        } catch (Exception e) {
                            // Other errors are logged and followed by a one-second pause before
                            // the loop continues.
                            LogUtil.w("EquipmentDataSender occured Exception", e);
                            try {
    							Thread.sleep(1000);
    						} catch (InterruptedException e1) {
    							LogUtil.w("EquipmentDataSender sleep occured InterruptedException");
    						}
                        }
                    }
                }
            });
        }
    }


    public static void send(UserExtDataKeys.Action action) {
        send(action, null);
    }

    /**
     * The phylum comes from the action itself; an empty classfield is left out.
     */
    public static void send(UserExtDataKeys.Action action, String classfield) {
        send(action.name(), action.getPhylum(), classfield);
    }

    public static void send(String action, String phylum, String classfield) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ACTION", action);
        if (!Strings.isNullOrEmpty(phylum)) {
            data.put("PHYLUM", phylum);
        }
        if (!Strings.isNullOrEmpty(classfield)) {
            data.put("CLASSFIELD", classfield);
        }
        send(data);
    }

    /**
     * Copies only ACTION, PHYLUM, CLASSFIELD and the channel id, each URL-encoded under a
     * lowercase key.
     */
    public static void send(Map<String, String> data) {
        try {
            init();
            Map<String, String> resultMap = new HashMap<String, String>();
            UrlUtil.putAndUrlEncode(resultMap, "action", data.get("ACTION"));
            UrlUtil.putAndUrlEncode(resultMap, "channelId", AbstractChannelInterfaceImpl.buildPackageInfo.getChannelInfo().getId() + "");
            if (data.get("PHYLUM") != null) {
                UrlUtil.putAndUrlEncode(resultMap, "phylum", data.get("PHYLUM"));
            }
            if (data.get("CLASSFIELD") != null) {
                UrlUtil.putAndUrlEncode(resultMap, "classfield", data.get("CLASSFIELD"));
            }
            queue.add(resultMap);
        } catch (Exception e) {
            LogUtil.w("EquipmentDataSender send occrued exception", e);
        }
    }

    private static void sendToServer(Map<String, String> params, String url) {
        // getCompleteUrl adds the parameters to the URL and a UUID is appended; doGet runs on the
        // worker thread.
        url = UrlUtil.addUUID(UrlUtil.getCompleteUrl(url, params));
        String response = AccessHttpService.doGet(url);
        LogUtil.i("sendEquipmentData url:" + url + ",reponse:" + response);
    }
}
