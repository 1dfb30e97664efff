/*
 * Bridges a Unity game to FastSdk. The game calls public methods on this activity, and many of
 * them post their SDK call to mHandler. SDK results go back through MyUnitySendMessage, mostly as
 * a JSON string built by toResultData with a numeric resultCode, and for a few calls as raw
 * strings. The game must call doInit first to record the game object and the method names that
 * receive init, login, pay and maintenance results; other calls take their target names as
 * arguments. Init starts in onCreate, and its outcome is kept in initStatus so doInit can report
 * it again. Lifecycle events are forwarded to FastSdk after the superclass handling.
 */
package com.belrevex.fastsdk.unity.demo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.GetServerListCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.OnMaintenanceCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.SelectServerCallback;
import com.belrevex.open.fastaccess.channel.ServerInfos;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "fastaccess_Unity";
    /**
     * Created when the activity is constructed, so it is bound to that thread's Looper (the main
     * thread for an activity). Posting to it moves SDK calls off whatever thread Unity uses to
     * call in, and tasks run in the order they were posted.
     */
    Handler mHandler = new Handler();

    /**
     * Sent as "resultCode" in every toResultData payload. Success and failure of one operation
     * share a single game callback method, so this number is the only thing that tells them apart.
     */
    private static final int Type_Init_Fail = 1;
    private static final int Type_Init_Success = 2;
    private static final int Type_Login_Fail = 3;
    private static final int Type_Login_Success = 4;
    private static final int Type_Logout = 5;
    private static final int Type_Pay_Fail = 6;
    private static final int Type_Pay_Success = 7;

    /**
     * 8 is sent from ExitCallback.onExitSuccess and 9 from onCustomExit. Both go to the same
     * exitCallbackMethod.
     */
    private static final int Type_Exit_Channel = 8;
    private static final int Type_Exit_Game = 9;
    /**
     * 获取服务器列表成功
     */
    private static final int Type_GetServers_Success = 10;
    /**
     * 获取服务器列表失败
     */
    private static final int Type_GetServers_Fail = 11;

    /**
     * 选区成功
     */
    private static final int Type_SelectServer_Success = 12;
    /**
     * 选区失败
     */
    private static final int Type_SelectServer_Fail = 13;

    /**
     * Names of the target game object and its callback methods, stored by doInit. They are null
     * until doInit runs, so any result that needs them before then is addressed to null names.
     */
    private String SDKListening;
    private String initCallback;
    private String loginCallback;
    private String payCallback;
    private String onMaintenanceCallback;

    enum InitStatus {
        INITING, SUCCESS, FAIL
    }

    /**
     * Starts as INITING and is written by initCallbackImpl. It is volatile because doInit reads it
     * on whatever thread Unity calls from, which may not be the thread that ran the init callback.
     */
    private volatile InitStatus initStatus = InitStatus.INITING;
    /**
     * Passed to FastSdk.onCreate. It always records the outcome, but forwards it to the game only
     * if doInit has already stored an initCallback name. Otherwise doInit reports the stored
     * status when it is called.
     */
    private InitCallback initCallbackImpl = new InitCallback() {
        @Override
        public void onInitSuccess(String customParam) {
            Log.d(TAG, "onInitSuccess");
            initStatus = InitStatus.SUCCESS;
            if (!Strings.isNullOrEmpty(initCallback)) {
                // On success the payload carries the channel's init params under "data", for
                // example {"resultCode":2,"data":...}.
                MyUnitySendMessage(SDKListening, initCallback, toResultData(Type_Init_Success, new Entry("data", FastSdk.getChannelInfo().getInitParams())));
            }
        }

        @Override
        public void onInitFail(String customParam) {
            Log.d(TAG, "onInitFail");
            initStatus = InitStatus.FAIL;
            if (!Strings.isNullOrEmpty(initCallback)) {
                MyUnitySendMessage(SDKListening, initCallback, toResultData(Type_Init_Fail, null));
            }
        }
    };

    /**
     * Every message to the game passes through here and is logged without its payload, which can
     * hold the user's access token.
     */
    private static void MyUnitySendMessage(String gameObjectName, String methodName, String data) {
        Log.d(TAG, "MyUnitySendMessage:gameObject=" + gameObjectName + ",methodName=" + methodName);
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, data);
    }

    /**
     * Registered with FastSdk only inside doInit, so login and logout results are delivered only
     * after the game has called doInit.
     */
    private LoginCallback loginCallbackImpl = new LoginCallback() {
        @Override
        public void onLogout(Object... customParams) {
            // Normalizes the parameters so the payload always has a string first element. A null
            // or empty array becomes ["onLogout"]. A non-string first element is overwritten in
            // place, and the rest of the array is left as it is.
            if (customParams == null) {
                customParams = new String[]{"onLogout"};
            }
            if (customParams.length == 0) {
                customParams = new String[]{"onLogout"};
            }
            if (!(customParams[0] instanceof String)) {
                customParams[0] = "onLogout";
            }
            Log.d(TAG, "onLogoutSuccess start");
            // Logout puts customParams at the top level, for example
            // {"resultCode":5,"customParams":["onLogout"]}. Login results nest their fields under
            // "data".
            MyUnitySendMessage(SDKListening, loginCallback, toResultData(Type_Logout, new Entry("customParams", customParams)));
            Log.d(TAG, "onLogoutSuccess end");
        }

        @Override
        public void onLoginSuccess(UserLoginResponse loginResponse) {
            // the response carries the access token, so only the uid is logged
            Log.d(TAG, "登陆成功:uid=" + loginResponse.getUid());
            // Any exception while building the payload is only logged, so the game then gets no
            // login message at all.
            try {
                JSONObject data = new JSONObject();
                data.put("nickName", loginResponse.getNickName());
                // Prefixing "" turns uid, channelId and productId into strings, so the game sees
                // them as JSON strings whatever numeric type the getters return.
                data.put("uid", "" + loginResponse.getUid());
                data.put("accessToken", loginResponse.getAccessToken());
                data.put("channelId", "" + FastSdk.getChannelInfo().getId());
                data.put("channel", loginResponse.getChannel());
                data.put("productId", "" + FastSdk.getChannelInfo().getProductId());
                data.put("channelUid", loginResponse.getChannelUid());
                data.put("extendInfo", loginResponse.getExtendInfo());
                Log.d(TAG, "onLoginSuccess");
                MyUnitySendMessage(SDKListening, loginCallback, toResultData(Type_Login_Success, new Entry("data", data)));
            } catch (Exception e) {
                Log.e(TAG, "验证access出现异常", e);
            }
        }

        @Override
        public void onLoginFailed(String detail) {
            Log.d(TAG, "登陆失败:" + detail);

            // Failure nests both a fixed "customParams" marker and the SDK's detail text under
            // "data": {"resultCode":3,"data":{"customParams":"onLoginFailed","detail":...}}.
            JSONObject data = new JSONObject();
            data.put("customParams", "onLoginFailed");
            data.put("detail", detail);
            Log.d(TAG, "onLoginFailed");
            MyUnitySendMessage(SDKListening, loginCallback, toResultData(Type_Login_Fail, new Entry("data", data)));
        }

    };

    private PayCallback payCallbackImpl = new PayCallback() {

        @Override
        public void onSuccess(String message) {
            Log.d(TAG, "onPaySuccess");
            // The game gets only a text message with a prefix, for example
            // {"resultCode":7,"customParams":"onSuccess Pay <message>"}. No order fields are
            // returned.
            MyUnitySendMessage(SDKListening, payCallback, toResultData(Type_Pay_Success, new Entry("customParams", "onSuccess Pay " + message)));
        }

        @Override
        public void onFail(String message) {
            Log.d(TAG, "onPayFail");
            MyUnitySendMessage(SDKListening, payCallback, toResultData(Type_Pay_Fail, new Entry("customParams", "onFail Pay " + message)));
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts SDK init. The outcome may arrive before or after the game calls doInit, which is
        // why both initCallbackImpl and doInit report it.
        FastSdk.onCreate(this, initCallbackImpl);
        Log.i("fastaccess", "当前SDK版本号：" + FastSdk.getSdkVersion());
    }

    /**
     * 登录接口
     *
     * @param customParams String类型,登录时的自定义参数
     */
    public void doLogin(final String customParams) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The maintenance listener is attached only when doInit stored a method name for
                // it. Its message is the SDK's customParam passed through raw, not wrapped by
                // toResultData.
                if (Strings.isNullOrEmpty(onMaintenanceCallback)) {
                    FastSdk.login(MainActivity.this, customParams);
                } else {
                    FastSdk.login(MainActivity.this, customParams, new OnMaintenanceCallback() {
                        @Override
                        public void onMaintenance(String customParam) {
                            MyUnitySendMessage(SDKListening, onMaintenanceCallback, customParam);
                        }
                    });
                }
            }
        });
    }

    /**
     * 计费接口
     *
     * @param amount
     * @param itemName
     * @param callbackInfo
     * @param customParams
     */
    public void doPay(final int amount, final String itemName, final String callbackInfo, final String customParams) {
        // Reads the item fields from customParams, a JSON object such as
        // {"itemId":"gem_10","count":2,"payType":"x"}. With fastjson a missing key gives null from
        // getString and 0 from getIntValue. So that example yields itemId gem_10, count 2, and a
        // null isSupportThirdPayment.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PayParams params = new PayParams();
                params.setAmount(amount);

                params.setItemName(itemName);
                params.setCallbackInfo(callbackInfo);
                try {

                    // If customParams is not a parsable JSON object, the exception is only logged.
                    // The payment still starts with just amount, itemName and callbackInfo set,
                    // plus any fields assigned before the failure.
                    JSONObject jsonObject = JSON.parseObject(customParams);
                    params.setItemId(jsonObject.getString("itemId"));
                    params.setCount(jsonObject.getIntValue("count"));
                    params.addExtendParam("isSupportThirdPayment", jsonObject.getString("isSupportThirdPayment"));
                    params.addExtendParam("payType", jsonObject.getString("payType"));
                } catch (Exception e) {
                    LogUtil.e("customParams=" + customParams);
                }

                FastSdk.pay(MainActivity.this, params, payCallbackImpl);
            }
        });
    }

    /**
     * 退出登录接口
     *
     * @param customParams
     */
    public void doLogout(final String customParams) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The result does not return here. It arrives through loginCallbackImpl.onLogout,
                // addressed to the names stored by doInit.
                FastSdk.logout(MainActivity.this, customParams);
            }
        });

    }

    /**
     * 退出接口
     *
     * @param exitCallbackMethod
     */
    public void doExit(final String SDKListening, final String exitCallbackMethod) {
        // The parameter SDKListening shadows the field, so the exit result goes to the object
        // named in this call, not necessarily the one from doInit. doGetServers, doSelectServer,
        // doSendBIData and invokeSpecialFunction work the same way.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "doExit：SDKListening=" + SDKListening + ",exitCallbackMethod=" + exitCallbackMethod);
                FastSdk.exit(MainActivity.this, "", new ExitCallback() {
                    @Override
                    public void onExitSuccess(String msg) {
                        Log.d(TAG, "onExitSuccess start");
                        MyUnitySendMessage(SDKListening, exitCallbackMethod, toResultData(Type_Exit_Channel, null));
                        Log.d(TAG, "onExitSuccess end");
                    }

                    @Override
                    public void onCustomExit(String msg) {
                        Log.d(TAG, "onCustomExit start");
                        MyUnitySendMessage(SDKListening, exitCallbackMethod, toResultData(Type_Exit_Game, null));
                        Log.d(TAG, "onCustomExit end");
                    }
                });
            }
        });

    }

    /**
     * 获取服务器列表接口
     *
     * @param callbackMethod
     */
    public void doGetServers(final String SDKListening, final String callbackMethod, final String version) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "doGetServers：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.getServerList(MainActivity.this, version, new GetServerListCallback() {
                    @Override
                    public void onSuccess(ServerInfos serverInfos) {
                        Log.d(TAG, "onGetServersSuccess");
                        // ServerInfos is serialized by fastjson inside toResultData as a nested
                        // object under "serverInfos".
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_GetServers_Success, new Entry("serverInfos", serverInfos)));
                    }

                    @Override
                    public void onFail(String code, String desc) {
                        Log.d(TAG, "onGetServersFail");
                        // Only desc reaches the game; the SDK's error code is dropped.
                        // doSelectServer's failure does the same.
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_GetServers_Fail, new Entry("desc", desc)));
                    }
                });
            }
        });

    }

    /**
     * 选区接口
     *
     * @param serverId       需要选中的serverId
     * @param callbackMethod 选区完成回调方法
     */
    public void doSelectServer(final String SDKListening, final String callbackMethod, final String serverId) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "doSelectServer：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.selectServer(MainActivity.this, serverId, new SelectServerCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSelectServersSuccess");
                        // Success carries no payload, just {"resultCode":12}.
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_SelectServer_Success, null));
                    }

                    @Override
                    public void onFail(String code, String desc) {
                        Log.d(TAG, "onSelectServersFail");
                        MyUnitySendMessage(SDKListening, callbackMethod, toResultData(Type_SelectServer_Fail, new Entry("desc", desc)));
                    }
                });
            }
        });

    }

    /**
     * 发送BI（Business Intelligence 即商务智能）数据
     *
     * @param SDKListening
     * @param callbackMethod
     * @param metric
     * @param data           BI数据内容
     */
    public void doSendBIData(final String SDKListening, final String callbackMethod, final String metric, final String data) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "doSendBIData：SDKListening=" + SDKListening + ",callbackMethod=" + callbackMethod);
                FastSdk.getBiInterface(MainActivity.this).sendBIData(metric, data, new SendBICallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d(TAG, "onSendBiData Result=" + result);
                        // The BI result string is forwarded unchanged, without a resultCode
                        // wrapper.
                        MyUnitySendMessage(SDKListening, callbackMethod, result);
                    }
                });
            }
        });

    }

    /**
     * 设置用户角色扩展数据接口
     *
     * @param userExtData
     */
    public void setExtData(final String userExtData) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Map<String, String> userExtDataMap;
                try {
                    // The JSON object is parsed into a plain Map. If parsing fails, the user sees
                    // a toast and setUserExtData is skipped, and the game receives no callback
                    // either way.
                    userExtDataMap = JSON.parseObject(userExtData, Map.class);
                } catch (Exception e) {
                    Log.e("fastaccess", "setUserExtData:json=" + userExtData, e);
                    showToast("数据扩展JSON格式错误!");
                    return;
                }
                Log.d(TAG, "setExtData");
                FastSdk.setUserExtData(MainActivity.this, userExtDataMap);
            }
        });

    }

    /**
     * 设置回调方法
     *
     * @param SDKListening
     * @param initCallback
     * @param loginCallback
     * @param payCallback
     */
    public void doInit(final String SDKListening, final String initCallback, final String loginCallback, final String payCallback, final String onMaintenanceCallback) {
        // Stores the callback names, registers the login listener, then reports the current init
        // status at once. INITING counts as failure, so a game calling doInit early gets
        // {"resultCode":1}. When init later succeeds, initCallbackImpl sends {"resultCode":2,...}
        // as a second message.
        this.SDKListening = SDKListening;
        this.initCallback = initCallback;
        this.loginCallback = loginCallback;
        this.payCallback = payCallback;
        this.onMaintenanceCallback = onMaintenanceCallback;
        Log.d(TAG, "doInit：SDKListening=" + SDKListening + ",initCallback=" + initCallback + ",loginCallback=" + loginCallback + ",payCallback=" + payCallback);

        FastSdk.setLoginCallback(loginCallbackImpl);
        if (initStatus == InitStatus.SUCCESS) {
            MyUnitySendMessage(SDKListening, initCallback, toResultData(Type_Init_Success, new Entry("data", FastSdk.getChannelInfo().getInitParams())));
        } else {
            MyUnitySendMessage(SDKListening, initCallback, toResultData(Type_Init_Fail, null));
        }
    }

    /**
     * 获取特殊功能码，此处会返回这些特殊功能码及对应功能的描述
     *
     * @return String Map, eg: {"1":"分享",XXX}
     */
    public String getSpecialFunctionCodes() {

        // Integer codes become string keys because JSON object keys are strings, so {1:"share"} is
        // returned as {"1":"share"}. A HashMap gives the keys in no particular order.
        Map<String, String> functionCodes = new HashMap<>();

        for (Map.Entry<Integer, String> codeEntry : FastSdk.getSpecialFunctionCodes().entrySet()) {
            functionCodes.put(codeEntry.getKey() + "", codeEntry.getValue());
        }
        String resultJson = JSON.toJSONString(functionCodes);
        LogUtil.d("getSpecialFunctionCodes=" + resultJson);
        return resultJson;
    }

    /**
     * 判断渠道中是否拥有该功能
     */
    public boolean hasFunctionCode(int functionCode) {
        return FastSdk.hasFunctionCode(functionCode);
    }

    /**
     * Numeric values the game passes as sourceType. Link is 1 even though it is declared after
     * Image.
     */
    private static final int SourceType_Image = 2;
    private static final int SourceType_Link = 1;
    private static final int SourceType_Video = 3;

    /**
     * 用于Facebook分享功能
     *
     * @param sourceType SourceType_Link:1,链接,此处path为link url
     *                   SourceType_Image:2,图片,此处path为本地图片路径
     *                   SourceType_Video:3,视频,此处path为本地视频路径
     * @param path       link url/本地图片路径/本地视频路径
     */
    public void facebook2Share(int sourceType, final String path) {
        LogUtil.i("facebook2Share sourceType=" + sourceType + ",path=" + path);
        // The share outcome is only logged. Nothing is sent to the game for success, error or
        // cancel.
        final FacebookShareCallback callback = new FacebookShareCallback() {

            @Override
            public void onSuccess(String shareId) {
                LogUtil.i("facebook2Share onSuccess, postId=" + shareId);
            }

            @Override
            public void onError(String message) {
                LogUtil.i("facebook2Share onError, message=" + message);
            }

            @Override
            public void onCancel() {
                LogUtil.i("facebook2Share onCancel");
            }
        };
        // The call runs on the caller's thread, since it is not posted. An unknown sourceType such
        // as 0 only shows a toast, and no share starts.
        switch (sourceType) {
            case SourceType_Link:
                // 链接
                FastSdk.facebookShare(FacebookShareType.LINK, path, callback);
                break;
            case SourceType_Image:
                // 图片
                FastSdk.facebookShare(FacebookShareType.IMAGE, path, callback);
                break;
            case SourceType_Video:
                // 视频
                FastSdk.facebookShare(FacebookShareType.VIDEO, path, callback);
                break;
            default:
                showToast("SourceType_default");
                break;
        }
    }

    /**
     * 短期渠道服务器是否存活验证
     *
     * @param callbackMethod
     */
    public void supportShortterm(final String callbackMethod) {
        FastSdk.supportShortterm(new ThirdPayCallback() {
            @Override
            public void result(boolean supported) {
                // The boolean is sent as "true" or "false" to the object stored by doInit, unlike
                // the calls that take a target name as an argument.
                MyUnitySendMessage(SDKListening, callbackMethod, supported + "");

            }
        });

    }

    /**
     * 调用渠道中的特殊功能
     *
     * @param functionCode
     * @param paramsJsonArray
     * @param callbackJsonArray
     */
    public void invokeSpecialFunction(final String SDKListening, final int functionCode, final String paramsJsonArray, final String callbackJsonArray) {
        // Builds the SDK's varargs array: the parsed params first, then one CommonCallback per
        // callback name, in array order. For example, params ["a",5] and callbacks ["OnShare"]
        // give [ "a", 5, callback ] with length 3.
        LogUtil.d("invokeSpecialFunction:functionCode=" + functionCode + ",paramsJsonArray=" + paramsJsonArray + ",callbackJsonArray=" + callbackJsonArray);


        JSONArray params;
        try {
            // Null or malformed JSON for either argument is treated as an empty array, so the SDK
            // may be invoked with no arguments at all.
            params = JSON.parseArray(paramsJsonArray);
        } catch (Exception e) {
            params = null;
        }

        JSONArray callbacks;
        try {
            callbacks = JSON.parseArray(callbackJsonArray);
        } catch (Exception e) {
            callbacks = null;
        }

        if (params == null) {
            params = new JSONArray();
        }
        if (callbacks == null) {
            callbacks = new JSONArray();
        }

        final Object[] invokeParams = new Object[params.size() + callbacks.size()];
        int index = 0;
        for (Object param : params) {
            invokeParams[index] = param;
            index++;
        }

        for (final Object methodName : callbacks) {
            // Each callback sends the SDK's args as a JSON array to its own method name. Every
            // entry of callbackJsonArray must be a JSON string, because it is cast to String when
            // the callback fires.
            invokeParams[index] = new CommonCallback() {

                @Override
                public void process(int functionCode, boolean isSuccess, Object... args) {
                    LogUtil.d("invokeSpecialFunction:functionCode=" + functionCode + ",isSuccess=" + isSuccess + ",objects=" + args);

                    String resultJson = JSON.toJSONString(args);
                    MyUnitySendMessage(SDKListening, (String) methodName, resultJson);
                }
            };
            index++;
        }

        // Parsing and array building happen on the caller's thread; only the SDK invocation itself
        // is posted to mHandler.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FastSdk.invokeSpecialFunction(functionCode, invokeParams);
            }
        });
    }

    /**
     * @param itemIds json array
     */
    public void getProductInfo(final String SDKListening, final String itemIds, final String callbackMethod) {
        LogUtil.i("getProductInfo itemIds=" + itemIds);
        // itemIds must be a JSON array of strings, such as ["gem_10","gem_50"]. The product list
        // is returned as a raw JSON array, while a failure is only logged and the game gets no
        // reply.
        FastSdk.getProductInfo(JSONArray.parseArray(itemIds, String.class), new ProductCallback() {

            @Override
            public void onProductInfo(List<PayProduct> products) {

                String json = JSON.toJSONString(products);
                LogUtil.i("onProductInfo products=" + json);
                MyUnitySendMessage(SDKListening, callbackMethod, json);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.i("getProductInfo onFail, msg=" + msg);
            }
        });
    }

    /**
     * @param data eg:{"eventName":"","params":{"a":"A","b":"B"}}
     */

    public void reportData(String data) {
        LogUtil.i("reportData:" + data);
        // data must be a JSON object. Its "params" object is converted to a TreeMap, so the SDK
        // receives the keys in sorted order.
        JSONObject jsonobject = JSON.parseObject(data);
        FastSdk.reportData(jsonobject.getString("eventName"), jsonobject.getObject("params", TreeMap.class));
    }

    /**
     * Builds a one- or two-field JSON object. toResultData(6, new Entry("customParams","onFail Pay
     * x")) gives {"resultCode":6,"customParams":"onFail Pay x"}, and a null entry gives just
     * {"resultCode":6}. Object values are serialized by fastjson as nested JSON.
     */
    private String toResultData(int responseCode, Entry entry) {
        JSONObject result = new JSONObject();
        result.put("resultCode", responseCode);
        if (entry != null) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result.toJSONString();
    }

    /**
     * A single key/value pair used only to pass one optional payload field to toResultData.
     */
    private class Entry {
        private String key;
        private Object value;

        public Entry(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }


    /**
     * -----------------------------------------------------unity生命周期接口--------------------------------------
     */
    @Override
    protected void onStart() {
        // Each lifecycle override runs the superclass first and then the matching FastSdk hook.
        super.onStart();
        FastSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FastSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FastSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FastSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FastSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from either call are caught and logged so destruction does not crash. If
        // super.onDestroy throws, FastSdk.onDestroy is skipped.
        try {
            super.onDestroy();
            FastSdk.onDestroy(this);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy occured exception", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        FastSdk.onConfigurationChanged(this, config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FastSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FastSdk.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        FastSdk.onSaveInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FastSdk.onBackPressed();
    }

    /**
     * 释放渠道资源
     */
    public void releaseResource() {
        // Runs the SDK's stop, destroy and application teardown in that order, separate from the
        // activity's own lifecycle. If the activity later stops or is destroyed normally, its
        // overrides call FastSdk.onStop and onDestroy again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FastSdk.onStop(MainActivity.this);
                FastSdk.onDestroy(MainActivity.this);
                FastSdk.getChannelInterface().applicationDestroy(MainActivity.this);
            }
        });
    }


    public void showToast(final String msg) {
        // Posted so the game can call it from any thread, since the toast is built on mHandler's
        // looper thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 读出AndroidManifest.xml中name字段的meta-data
     */
    public String getMainifestMetaData(String name) {
        return FastSdk.getMetaDataConfig(this, name);
    }

    public String getSdkVersion() {
        return FastSdk.getSdkVersion();
    }

    /**
     * 杀死进程
     */
    public void androidKillProcess() {
        // Runs on the caller's thread. It sends the task to the back, finishes the activity,
        // starts the home screen, and then kills its own process right after startActivity
        // returns.
        Log.d("fastaccess", "androidKillProcess");
        // 先返回桌面
        this.moveTaskToBack(true);
        // 结束Activity
        this.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 在Android主线程运行一个方法;
     */
    public void runOnAndroidUIThread(final String gameObject, final String callbackMethod) {
        // Because mHandler runs tasks in FIFO order, the empty message reaches the game only after
        // every task posted earlier has run. Their asynchronous SDK work may still be in progress.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "runOnAndroidUIThread：SDKListening=" + gameObject + ",callbackMethod=" + callbackMethod);
                MyUnitySendMessage(gameObject, callbackMethod, "");
            }
        });
    }
}
