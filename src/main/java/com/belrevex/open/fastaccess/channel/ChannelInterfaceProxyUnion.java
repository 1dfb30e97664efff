/*
 * Starts SDK setup only when the device reports connectivity; otherwise it shows a dialog that
 * offers system settings or exit. With a network, it fetches the server init config, copies its
 * fields into the shared channel info, and stores the raw response in a static field. It then
 * registers push, starts a one-per-instance device-info heartbeat, and hands the application-init
 * callback to UpdateSdkUtil.updateSdkVersion. Push credentials come from the static parms map
 * first, then from the stored config response, so that response must be stored before pushRegist
 * runs. BI metrics from the heartbeat and from callers go through sendBIData, which skips the
 * belrevex_global channel.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.push.XGPushVoidImpl;
import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.open.fastaccess.channel.util.UpdateSdkUtil;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;
import com.belrevex.sdk.common.RStrings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class ChannelInterfaceProxyUnion extends ChannelInterfaceProxy {
    private static final String URL_BI = "http://bi-tracking.example/tracking/";
    /**
     * Kept so a repeated failed check does not stack a second dialog, and so a later successful
     * check can close it.
     */
    private AlertDialog networkAlertDialog;

    /**
     * Set once the token-based push registration has been attempted, so later tokens are ignored.
     */
    private boolean pushRegisted = false;
    /**
     * compareAndSet on this flag keeps the heartbeat to a single thread even if the init config
     * succeeds more than once.
     */
    private AtomicBoolean heartbeatStarted = new AtomicBoolean(false);
    /**
     * Remaining heartbeat sends; paused passes give their count back, so 10 means ten reports
     * about a minute apart, not counting paused time.
     */
    private int MaxSendMobileSysInfoTimes = 10;

    ChannelInterfaceProxyUnion(AbstractChannelInterfaceImpl impl) {
        super(impl);
    }

    @Override
    protected void checkNetworkAndInit(final Context context) {
        // checkNetwork also shows the settings dialog on failure or dismisses a leftover one on
        // success.
        isNetworkOk = checkNetwork(context);
        if (isNetworkOk) {
            // Handler() binds to the calling thread's Looper, so this method has to run on a
            // thread that has one, normally the main thread.
            actualImpl.commonHandler = new Handler();
            // This callback is not run here; it is passed through initServerConfig to
            // UpdateSdkUtil.updateSdkVersion.
            this.initServerConfig(context, actualImpl.initCallback, new ApplicationInitCallback() {
                @Override
                public void execute() {
                    actualImpl.applicationInit(context);
                    // With only a pay callback the three-argument overload is used; with a login
                    // callback the four-argument one is used and a proxy-level login adapter is
                    // installed.
                    if (actualImpl.loginCallback != null || actualImpl.payCallback != null) {
                        if (actualImpl.loginCallback == null) {
                            actualImpl.applicationInit(context, actualImpl.initCallback, actualImpl.payCallback);
                        } else {
                            actualImpl.applicationInit(context, actualImpl.initCallback, actualImpl.loginCallback, actualImpl.payCallback);
                            // Adapter that forwards proxy login events to the real
                            // implementation's callback, passing null as the second argument.
                            setLoginCallback(new com.belrevex.open.fastaccess.channel.callback.LoginCallback() {

                                @Override
                                public void onLoginSuccess(UserLoginResponse userLoginResponse) {
                                    actualImpl.loginCallback.onLoginSuccess(userLoginResponse, null);

                                }

                                @Override
                                public void onLogout(Object... params) {
                                    actualImpl.loginCallback.onLogout(params);

                                }

                                @Override
                                public void onLoginFailed(String errorMsg) {
                                    // The plain error text is wrapped as a ReturnValue with code
                                    // "fail" and the text as its description.
                                    ReturnValue<String> returnValue = new ReturnValue<>();
                                    returnValue.setCode("fail");
                                    returnValue.setDesc(errorMsg);
                                    actualImpl.loginCallback.onLoginFailed(returnValue, null);

                                }
                            });

                        }
                    }
                }
            });
        } else {
            // Without a network nothing is initialised here, so setup happens only if this method
            // is called again.
            LogUtil.i("网络连接状态：网络设置 " + APNUtil.isNetworkAvailable(context));
        }
    }

    /**
     * Returns whether the network is available. On failure it shows at most one dialog at a time;
     * on success it closes any dialog still open.
     */
    private boolean checkNetwork(final Context context) {
        boolean networkAvailable = APNUtil.isNetworkAvailable(context);
        if (!networkAvailable) {
            if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(RStrings.get("Key_Netword_Setting"));
            builder.setPositiveButton(RStrings.get("Key_Setting"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Both the cast and startActivityForResult require the context to be an
                    // Activity; request code 0 opens the system settings screen.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ((Activity) context).startActivityForResult(intent, 0);
                    builder.create().dismiss();

                }
            });
            builder.setNegativeButton(RStrings.get("Key_Exit"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The exit button ends the whole process.
                    System.exit(0);
                }
            });
            // show() creates and displays the dialog; the reference is kept for the isShowing
            // checks.
            networkAlertDialog = builder.show();
            return false;
        } else {
            if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
                networkAlertDialog.dismiss();
            }
            return true;
        }
    }


    /**
     * Requests the init config and, on success, applies it in a fixed order: store the response,
     * fill channel info, check the package whitelist, register push, check the SDK version, then
     * start the heartbeat.
     */
    private void initServerConfig(final Context context, final InitCallback initCallback, final ApplicationInitCallback callback) {
        try {
            LogUtil.i("initServerConfig ");
            // Only a logged connectivity probe; its result does not gate the config request.
            networkCheck(context);
            BuildPackageInfo buildPackageInfo = actualImpl.buildPackageInfo;
            String accessOpenApiUrl = String.valueOf(buildPackageInfo.getAccessOpenApiUrl());
            // For a channel id of 12, the query becomes channelId=12&fastSdkVersionCode=<sdk
            // version>, and UrlUtil.addUUID then appends its UUID parameter.
            String url = accessOpenApiUrl + "/login/getInitConfig.hl?channelId=" + buildPackageInfo.getChannelInfo().getId();
            url += "&fastSdkVersionCode=" + actualImpl.getSdkVersion();
            url = UrlUtil.addUUID(url);
            // parms may be null or lack the key; in that case sdkVersionCode is left off the URL.
            String currentVersionCode = AbstractChannelInterfaceImpl.parms != null ? AbstractChannelInterfaceImpl.parms.get("currentVersionCode") : null;
            if (!Strings.isNullOrEmpty(currentVersionCode)) {
                url = url + "&sdkVersionCode=" + currentVersionCode;
            }

            // The Activity cast means a non-Activity context fails here, and the outer catch
            // reports it as onInitFail.
            new HttpTask((Activity) context, new AsyncHttpResponse() {

                @Override
                public void getMsg(int status, String response) {
                    try {

                        LogUtil.d("initServerConfig, response=" + response);
                        // Any status other than 1 is treated as a network failure: a toast is
                        // shown and onInitFail is called.
                        if (status != 1) {
                            Toast.makeText(context, RStrings.get("Key_Netword_Error"), Toast.LENGTH_LONG).show();
                            initCallback.onInitFail(RStrings.get("Key_Netword_Error"));
                        } else {
                            // status 1 means the HTTP call completed. The body is a
                            // ReturnValue envelope whose value holds the config object.
                            ReturnValue resultObj = JSON.parseObject(response, ReturnValue.class);
                            if (resultObj.isSuccess()) {
                                // Stored before pushRegist, because getTripartitleAccount
                                // re-parses this exact text to find push credentials.
                                AbstractChannelInterfaceImpl.initConfigResponse = response;
                                // The envelope's value is turned back into text and parsed again
                                // as a JSON object holding the config fields.
                                JSONObject object = JSON.parseObject(resultObj.getValue().toString());
                                String channelName = object.getString("channelName.CN");
                                buildPackageInfo.setChannelName(channelName);
                                String biChannel = object.getString("biChannel");
                                FastSdk.getChannelInfo().setBiChannel(biChannel);
                                String initParams = object.getString("initParams");
                                FastSdk.getChannelInfo().setInitParams(initParams);
                                String biGameId = object.getString("biGameId");
                                FastSdk.getChannelInfo().setBiGameId(biGameId);
                                String closePay = object.getString("payClose");
                                // Pay is closed only when payClose equals "true" in any case; a
                                // missing or other value leaves pay open.
                                payClose = "true".equalsIgnoreCase(closePay);
                                String clientIp = object.getString("clientIp");
                                FastSdk.getChannelInfo().setClientIp(clientIp);
                                JSONArray names = object.getJSONArray("packageNameWhileList");
                                // A missing or empty whitelist allows any package. A non-empty
                                // list must contain this app's package name, or init fails before
                                // push, version check and heartbeat run.
                                if (names != null && names.size() > 0 && !names.contains(context.getPackageName())) {
                                    UpdateSdkUtil.packageNameIllegal(context);
                                    actualImpl.initCallback.onInitFail("");
                                    return;
                                }

                                //信鸽推送的注册
                                pushRegist(context, null);
                                // 检查渠道SDK版本号
                                UpdateSdkUtil.updateSdkVersion(context, currentVersionCode, response, buildPackageInfo, callback);
                                //收集手机系统信息，每隔1分钟发送一次
                                initMobileSysInfoAndSendBiHeartbeat((Activity) context);

                            } else {
                                LogUtil.d("real onInitFail");
                                // The MAINTAINING code shows the maintenance notice instead of
                                // reporting an init failure.
                                if ("MAINTAINING".equalsIgnoreCase(resultObj.getCode())) {
                                    String desc = resultObj.getDesc();
                                    actualImpl.defaultMaintenance(context, desc);
                                } else {
                                    initCallback.onInitFail("ReturnValue Fail:" + resultObj.getDesc());
                                }

                            }
                        }
                    } catch (Exception e) {
                        // A non-JSON body or a missing value ends up here and is reported as an
                        // init failure.
                        LogUtil.e("initServerConfig ", e);
                        initCallback.onInitFail("initServerConfig Exception");
                    }
                }

            }).setUrl(url).executeOnHttpTaskExecutor();
        } catch (Exception e) {
            // Catches failures while building the request, such as a missing buildPackageInfo or a
            // non-Activity context.
            LogUtil.e("initServerConfig ", e);
            initCallback.onInitFail("initServerConfig Exception");
        }

    }

    /**
     * A log-only probe to a fixed public URL on the plain executor without a progress dialog;
     * belrevex_global skips it.
     */
    private void networkCheck(final Context context) {
        try {
            LogUtil.i("网络连接状态：" + APNUtil.isNetworkAvailable(context));
            String channel = actualImpl.getChannelInfo().getChannel();
            if ("belrevex_global".equals(channel)) {
                LogUtil.i("海外版不检查");
                return;
            }
            new HttpTask((Activity) context, new AsyncHttpResponse() {

                @Override
                public void getMsg(int status, String response) {
                    String log = "network check:url=[https://www.baidu.com], success=[" + (1 == status) + "], response=[" + response + "]";
                    // The log line is cut to 100 characters so long response bodies don't flood
                    // the log.
                    log = log.length() > 100 ? log.substring(0, 100) : log;
                    LogUtil.i(log);
                }
            }).setUrl("https://www.baidu.com")
                    .setShowProgressDialog(false).execute();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

    }

    @Override
    void pushRegist(Context context, String token) {
        try {
            // accessId 0 means no credentials; a non-numeric id makes parseLong throw, which the
            // outer catch logs.
            long accessId = 0;
            String accessKey = null;
            if (AbstractChannelInterfaceImpl.parms != null) {
                String accessIdStr = AbstractChannelInterfaceImpl.parms.get("xg_v2_access_id");
                accessKey = AbstractChannelInterfaceImpl.parms.get("xg_v2_access_key");
                if (!Strings.isNullOrEmpty(accessIdStr) && !Strings.isNullOrEmpty(accessKey)) {
                    accessId = Long.parseLong(accessIdStr);
                }
            }
            // Falls back to the tripartitleAccount block of the stored init config when parms
            // lacks either value.
            if (accessId == 0 || Strings.isNullOrEmpty(accessKey)) {
                String appid = getTripartitleAccount("androidXgAppid");
                accessKey = getTripartitleAccount("androidXgAppkey");
                if (!Strings.isNullOrEmpty(appid) && !Strings.isNullOrEmpty(accessKey)) {
                    accessId = Long.parseLong(appid);
                }
            }

            // If neither source gives both an id and a key, only a warning is logged.
            if (accessId == 0 || Strings.isNullOrEmpty(accessKey)) {
                Log.w("fastaccess", "信鸽推送参数错误！");
                return;
            }

            int productId = actualImpl.buildPackageInfo.getProductId();
            int channelCode = actualImpl.buildPackageInfo.getChannelInfo().getId();
            String channel = actualImpl.buildPackageInfo.getChannelInfo().getChannel();
            if (token == null) {
                XGPushVoidImpl.getInstance().regist(context, accessId, accessKey, productId, channelCode, channel);
            } else {
                // An empty token or a second token does nothing; the flag is set before the call,
                // so a failed registration is not retried.
                if (!pushRegisted && !Strings.isNullOrEmpty(token)) {
                    pushRegisted = true;
                    // Reads the uid from userLoginResponse, so this path expects a user who has
                    // already logged in.
                    Long uid = actualImpl.userLoginResponse.getUid();
                    XGPushVoidImpl.getInstance().regist(context, accessId, accessKey, productId, channelCode, channel, token, uid);
                }

            }

        } catch (Exception e) {
            LogUtil.e("pushRegist Fail ", e);
        }
    }

    /**
     * 获取push账号
     */
    private String getTripartitleAccount(String key) {
        // Digs value, then tripartitleAccount, then the key out of the stored response. getString
        // returns JSON text whether the account is a nested object or a string. A missing block or
        // any parse error gives null.
        String account;
        try {
            JSONObject responseObject = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse);
            JSONObject valueJSONObject = JSON.parseObject(responseObject.getString("value"));
            String accountJson = valueJSONObject.getString("tripartitleAccount");
            if (Strings.isNullOrEmpty(accountJson)) {
                return null;
            }
            JSONObject accountObj = JSON.parseObject(accountJson);
            account = accountObj.getString(key);
        } catch (Exception e) {
            LogUtil.e("getTripartitleAccount", e);
            account = null;
        }
        return account;
    }

    /**
     * 收集手机系统信息
     */
    private void initMobileSysInfoAndSendBiHeartbeat(final Activity activity) {
        if (heartbeatStarted.compareAndSet(false, true)) {
            new Thread("biHeartbeat") {
                public void run() {
                    // Each pass uses up one send; an exception still uses it up, while a paused
                    // pass restores it in the else branch.
                    while (MaxSendMobileSysInfoTimes-- > 0) {
                        try {
                            if (!pause) {
                                Map<String, String> map = new HashMap<String, String>();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                                Date date = new Date();
                                // startTime and endTime only measure how long the collection
                                // takes, which is logged as ttt.
                                long startTime = System.currentTimeMillis();
                                // Udid
                                map.put("udid", AccessHttpService.getIMEI());
                                // Channel
                                map.put("creative", FastSdk.getChannelInfo().getBiChannel());
                                // Phone
                                map.put("phone", Build.MODEL);
                                // Ratio
                                map.put("ratio", SysUtil.getRatio(activity));
                                // CPULoad
                                map.put("cpuload", SysUtil.getCPURateDesc());
                                // FreeMem
                                String memoryInfo[] = SysUtil.getMemoryInfo(activity);
                                // getMemoryInfo returns the maximum at index 0 and the free amount
                                // at index 1.
                                map.put("phone_freemem", memoryInfo[1]);
                                // MaxMem
                                map.put("phone_maxmem", memoryInfo[0]);
                                // FreeDisk
                                map.put("phone_freedisk", SysUtil.getSDCardMemory(activity, 1));
                                // MaxDisk
                                map.put("phone_maxdisk", SysUtil.getSDCardMemory(activity, 0));
                                // Eqbeat_date
                                map.put("eqbeat_date", dateFormat.format(date));
                                // Eqbeat_time
                                map.put("eqbeat_time", timeFormat.format(date));
                                // phone system version
                                map.put("extra", "system:" + android.os.Build.VERSION.SDK_INT + ",client_version:" + AccessHttpService.getVersionName(activity));
                                long endTime = System.currentTimeMillis();
                                LogUtil.d("ttt=" + (endTime - startTime));
                                // Sent as the Eqbeat metric; the callback only logs the server's
                                // reply.
                                sendBIData(activity, "Eqbeat", JSON.toJSONString(map), new SendBICallback() {
                                    @Override
                                    public void onResult(String result) {
                                        LogUtil.i("Eqbeat metric response:" + result);

                                    }
                                });
                            } else {
                                MaxSendMobileSysInfoTimes++;
                            }
                        } catch (Exception e) {
                            LogUtil.w("biHeartbeat occurred an exception", e);
                        } finally {
                            try {
                                // The sleep sits in finally so every pass, whether paused, failed
                                // or sent, waits one minute before the next.
                                Thread.sleep(60000L);
                            } catch (InterruptedException e1) {
                                // An interrupt only cuts the current wait short; the loop
                                // continues.
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void sendBIData(final Context context, String metric, String jsonString,
                           final SendBICallback callback) {

        // For the belrevex_global channel the method returns early and the callback is never
        // called.
        String channel = actualImpl.getChannelInfo().getChannel();
        if ("belrevex_global".equals(channel)) {
            LogUtil.i("海外版不报送");
            return;
        }
        LogUtil.d("sendBIData: metric=" + metric + ",jsonString=" + jsonString);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String ds = dateFormat.format(new Date());
        Map<String, String> params = new HashMap<String, String>();
        // gameid defaults to the product id and is replaced by the config's biGameId when that is
        // non-empty.
        params.put("snid", "200");
        params.put("gameid", actualImpl.buildPackageInfo.getProductId() + "");
        if (!Strings.isNullOrEmpty(getChannelInfo().getBiGameId())) {
            params.put("gameid", getChannelInfo().getBiGameId());
        }


        // ZONE_ID and ROLE_ID are added only when they differ from the empty string.
        if (!"".equals(ZONE_ID)) {
            params.put("clientid", ZONE_ID);

        }
        params.put("ds", ds);
        params.put("metric", metric);
        // jsonString has to be a JSON object, because userid and roleid are added to it before
        // encoding.
        JSONObject object = JSON.parseObject(jsonString);
        if (actualImpl.userLoginResponse != null) {
            object.put("userid", actualImpl.userLoginResponse.getUid());
        }

        if (!"".equals(ROLE_ID)) {
            object.put("roleid", ROLE_ID);
        }

        try {
            // The enriched JSON is URL-encoded into a single jsonString POST parameter.
            params.put("jsonString", URLEncoder.encode(object.toJSONString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e.getMessage());
        }

        String url = URL_BI;
        // toQueryString is used only to build this log line; the request itself sends params as a
        // POST body.
        LogUtil.i("sendBIData_request:" + url + "?" + toQueryString(params));
        {
            new HttpTask((Activity) context, new AsyncHttpResponse() {
                @Override
                public void getMsg(final int status, final String msg) {

                    // The result goes to runGlThread. A non-1 status gives the callback a message
                    // ending in the status number, and exceptions the callback throws are logged.
                    runGlThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("sendBIData Result: status=" + status + ",msg=" + msg);
                            try {
                                if (status != 1) {
                                    callback.onResult("network probleam! status=" + status);
                                    return;
                                }
                                callback.onResult(msg);

                            } catch (Exception e) {
                                LogUtil.e(e.getMessage(), e);
                            }
                        }
                    });

                }

            }).setPost(true).setShowProgressDialog(false)
                    .setParams(params)
                    .setUrl(url)
                    .executeOnHttpTaskExecutor();
        }

    }

    /**
     * Joins entries as key=value with & and drops the trailing &; for a=1 and b=2 it gives a=1&b=2
     * in HashMap order, and an empty map gives an empty string. Values are not encoded.
     */
    private String toQueryString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }


}
