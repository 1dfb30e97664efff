/*
 * Keeps a line-based TCP session to a notify server on a daemon thread. session() connects, sends
 * the login line, then reads lines until the stream ends or stop is set, handing each order
 * message to the callback and logging the rest. The thread built by doInit repeats session after
 * reconnectIntervalMillis until stop(), so doInit must run before connect(). stop() sets the flag,
 * closes the current socket so that a blocked connect or read ends, and interrupts the sleep.
 */
package com.belrevex.fastaccess.socketclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the pay-notify server. Over TCP, one JSON object per line: it sends
 * {"type":"login", ...LoginData}, gets {"type":"login","code":..} back, then receives
 * {"type":"order","order":{..}} for each paid order of that user and hands it to the callback.
 * When the connection drops (or the login is refused) it connects again after the interval,
 * until stop().
 */
public class HClient {
    private final String host;
    private final int port;
    private final LoginData loginData;
    private final long reconnectIntervalMillis;
    private final NofityCallback callback;
    /**
     * Volatile because stop() runs on another thread than the worker that reads these.
     */
    private volatile boolean stop;
    private volatile Socket socket;
    private Thread worker;

    public HClient(String host, int port, LoginData loginData, long reconnectIntervalMillis, NofityCallback callback) {
        this.host = host;
        this.port = port;
        this.loginData = loginData;
        this.reconnectIntervalMillis = reconnectIntervalMillis;
        this.callback = callback;
    }

    /**
     * Prepares the connection thread that connect() starts.
     */
    public void doInit() {
        // Calling connect() before doInit() throws NullPointerException, and calling connect()
        // twice throws IllegalThreadStateException from Thread.start.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stop) {
                    session();
                    try {
                        if (!stop) {
                            Thread.sleep(reconnectIntervalMillis);
                        }
                    } catch (InterruptedException e) {
                        // stop() wakes the thread
                    }
                }
            }
        }, "HClient " + host + ":" + port);
        worker.setDaemon(true);
    }

    public void connect() {
        worker.start();
    }

    private void session() {
        Socket s = new Socket();
        // The socket is published before stop is checked. Either this check sees stop, or stop()
        // sees this socket and closes it, so a stop() racing with a new session is never missed.
        socket = s;
        try {
            if (stop) {
                return;
            }
            // The connect waits for 10 seconds at most.
            s.connect(new InetSocketAddress(host, port), 10000);
            // With autoflush on, println sends the login line at once.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            // The bean's properties become the line's keys, with "type":"login" added to them.
            JSONObject login = (JSONObject) JSON.toJSON(loginData);
            login.put("type", "login");
            out.println(login.toJSONString());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !stop; ) {
                JSONObject msg = JSON.parseObject(line);
                if ("order".equals(msg.getString("type"))) {
                    // The "order" object is bound by property name onto ChargeOrder.
                    callback.callback(msg.getObject("order", ChargeOrder.class));
                } else {
                    // Any other message, such as the login reply, is only logged with its code.
                    LogUtil.d("HClient login uid=" + loginData.getUid() + ": " + msg.getString("code"));
                }
            }
        } catch (Exception e) {
            // Once stop is set, the exception from the closed socket is expected and is not
            // logged.
            if (!stop) {
                LogUtil.w("HClient " + host + ":" + port + " connection failed: " + e);
            }
        } finally {
            // Every session closes its socket, whether it ended by EOF, stop or failure.
            close(s);
        }
    }

    public void stop() {
        stop = true;
        Socket s = socket;
        if (s != null) {
            close(s);
        }
        if (worker != null) {
            worker.interrupt();
        }
    }

    public boolean isStop() {
        return stop;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
