/*
 * Forwards each ChannelInterface call to a wrapped AbstractChannelInterfaceImpl, adding logging,
 * guards and side work around the delegation. executeMethod dispatches calls by name, and most of
 * them run later on the UI thread of the Activity passed first. Login and pay pass gates (init
 * state, background state, rate limits, input checks) before reaching the implementation. Pay may
 * also start a socket client that forwards server-side charge orders to the ServerPayCallback.
 * Lifecycle callbacks set the shared pause, stop and pressHomekey flags, which a home-key
 * broadcast receiver, a scheduled executor and a BI heartbeat thread read to decide what to
 * report.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.fastaccess.socketclient.HClient;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.bugly.BuglyDefaultImpl;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.push.PushCallbackInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.push.XGPushVoidImpl;
import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.temp.BackgroundLogin;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.common.RStrings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Abstract because subclasses must supply checkNetworkAndInit and sendBIData; every other call is
 * passed to actualImpl.
 */
public abstract class ChannelInterfaceProxy implements ChannelInterface{

    /**
     * Set to true by HomeKeyEventReceiver on any close-system-dialogs broadcast and cleared in
     * onResume. Together with stop it decides whether login is deferred and whether exit_stop is
     * reported.
     */
    public static volatile boolean pressHomekey = false;
    /**
     * Set in onStop and cleared in onResume; static, so it is shared by every proxy instance.
     */
    static volatile boolean stop = false;
    /**
     * While true, the heartbeat thread skips sending; onPause sets it and onResume clears it.
     */
    volatile boolean pause = false;
    /**
     * Filled from setUserExtData; the heartbeat sends only once both ZONE_ID and ROLE_ID are
     * non-empty, so the empty defaults keep it quiet.
     */
    String ZONE_ID = "";
    String ROLE_ID = "";

    private PushInterface pushInterface;
    private BiInterface biInterface;
    /**
     * Holds a login request made while the app was in the background, so onResume can replay it.
     */
    private BackgroundLogin backgroundLogin = new BackgroundLogin();
    /**
     * Read in onResume: if the SDK is not initialised and this is false, onResume retries init
     * instead of resuming.
     */
    boolean isNetworkOk = true;
    /**
     * Static so that the static runGlThread can reach the runner set through any instance.
     */
    private static HandlerThreadRunner glRunner;
    /**
     * Volatile because the "initServerPayCallback" thread assigns it while pay callers read it.
     */
    private volatile HClient hClient ;

    @Override
    public void setGLRunner(HandlerThreadRunner runner){
        glRunner = runner;
    }
    /**
     * Posts r to the GL runner thread when one has been set; otherwise r runs synchronously on the
     * calling thread.
     */
    public static void runGlThread(Runnable r){
        HandlerThreadRunner runner = glRunner;
        if(runner!=null){
            runner.runOnThread(r);
        }else {
            r.run();
        }

    }

    /**
     * Dispatches a call by method name. Only getBalance and getSpecialFunctionCodes return a
     * value; every other name returns null at once and the work happens later on the UI thread.
     */
    @Override
    public Object executeMethod(final String method, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
        if(method.equals("getBalance")){
            return getBalance();
        }else if(method.equals("getSpecialFunctionCodes")){
            // The function-code map is returned as a JSON string, not as a Map.
            String jsonString = JSON.toJSONString(getSpecialFunctionCodes());
            LogUtil.d("jsonString=" + jsonString);
            return jsonString;
        }else {
            // All other methods need an Activity as arg1 so they can be posted to its UI thread;
            // any other arg1 silently does nothing.
            if(!(arg1 instanceof Activity)) return null;
            ((Activity)arg1).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The casts are unchecked, so an argument of the wrong type throws
                    // ClassCastException on the UI thread. An unknown method name is ignored.
                    if(method.equals("applicationInit")){
                        applicationInit((Context)arg1, (InitCallback)arg2, (LoginCallback)arg3, (PayCallback)arg4);
                    }else if(method.equals("login")){
                        login((Context)arg1, arg2);
                    }else if(method.equals("pay")){
                        pay((Context)arg1, (String)arg2, (Integer)arg3, (String)arg4);
                    }else if(method.equals("logout")){
                        logout((Context)arg1, arg2);
                    }else if(method.equals("exit")){
                        exit((Context)arg1, arg2, (ExitCallback)arg3);
                    }else if(method.equals("switch")){
                        switchAccount((Context)arg1);
                    }else if(method.equals("accountManage")){
                        accountManage((Context)arg1, arg2);
                    }else if(method.equals("setUserExtData")){
                        setUserExtData((Context)arg1, (String)arg2);
                    }else if(method.equals("getServerList")){
                        getServerList((Context)arg1, (String)arg2, (GetServerListCallback)arg3);
                    }else if(method.equals("selectServer")){
                        selectServer((Context)arg1, (String)arg2, (SelectServerCallback)arg3);
                    }else if(method.equals("sendBIData")){
                        getBiInterface((Context)arg1).sendBIData((String)arg2, (String)arg3, (SendBICallback)arg4);
                    }else if(method.equals("invokeSpecialFunction")){
                        // arg3 must be an ArrayList; its elements become the varargs passed to
                        // invokeSpecialFunction.
                        Integer funCode = (Integer)arg2;
                        ArrayList arr = (ArrayList)arg3;
                        invokeSpecialFunction(funCode, arr.toArray());
                    }
                }
            });
        }


        return null;
    }


    public interface ApplicationInitCallback{
        void execute();
    }

    /**
     * The real channel implementation; the proxy writes its callback fields directly before
     * delegating.
     */
    AbstractChannelInterfaceImpl actualImpl;

    public ChannelInterfaceProxy(AbstractChannelInterfaceImpl channelInterfaceImpl) {
        this.actualImpl = channelInterfaceImpl;
        // A single-thread scheduler named "channelInterfaceProxy_scheduled", used by
        // HomeKeyEventReceiver to run the delayed exit_stop check.
        scheduledExecutorService =  Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("channelInterfaceProxy_scheduled");
                return t;
            }
        });
    }

    private static final long loginCd = 0;
    /**
     * payCd is the minimum gap in milliseconds between two accepted pay attempts.
     */
    private static final long payCd = 5000;
    /**
     * Both times start at 0, so the first login and the first pay always pass their time checks.
     */
    private long lastLoginTime;
    private long lastPayTime;

    @Override
    @Deprecated
    public void applicationInit(Context context,InitCallback initCallback,LoginCallback loginCallback, PayCallback payCallback){
        LogUtil.d("applicationInit");
        // The caller's callbacks are wrapped in proxies before init starts, so init, login and pay
        // results all pass through the proxies.
        actualImpl.initCallback = new InitCallbackProxy(context,initCallback, actualImpl);
        actualImpl.loginCallback = new LoginCallbackProxy(loginCallback);
        actualImpl.payCallback = new PayCallbackProxy(payCallback);
        checkNetworkAndInit(context);
    }

    protected abstract void checkNetworkAndInit(Context context);

    @Override
    @Deprecated
    public void applicationInit(Context context ,InitCallback initCallback, PayCallback payCallback){
        LogUtil.d("applicationInit");
        actualImpl.initCallback = new InitCallbackProxy(context,initCallback, actualImpl);
        actualImpl.payCallback = new PayCallbackProxy(payCallback);
        checkNetworkAndInit(context);
    }

    @Override
    public void onCreate(Context context, InitCallback initCallback) {
        LogUtil.d("onCreate + InitCallback");
        actualImpl.initCallback = new InitCallbackProxy(context, initCallback, actualImpl);
        // doPreOnCreate runs first so the implementation has its context, crash reporting and the
        // home-key receiver before init begins.
        doPreOnCreate(context);
        checkNetworkAndInit(context);
    }

    /**
     * This overload does nothing.
     */
    @Override
    public void applicationInit(Context context) {

    }

    @Override
    public void applicationDestroy(Context context) {
        LogUtil.d("applicationDestroy");
        actualImpl.applicationDestroy(context);
    }

    @Override
    public void login(final Context context, final Object param, OnMaintenanceCallback onMaintenanceCallback) {
        LogUtil.d("login");
        try{
            // loginPhase is reset, then each exit path raises it once with a label. The finally
            // block reports loginPhase plus "_" plus classField as a login_page event, so even
            // early returns record how far the login got.
            actualImpl.loginPhase = 0;
            // The app is stopped and a close-system-dialogs broadcast was seen, so the request is
            // stored and replayed by onResume instead of being run now.
            if(stop == true && pressHomekey == true) {
                actualImpl.increaseLoginPhase("stopOrPressHomekey");
                backgroundLogin.setBackgroundLogin(true);
                backgroundLogin.setContext(context);
                backgroundLogin.setParam(param);
                backgroundLogin.setOnMaintenanceCallback(onMaintenanceCallback);
                LogUtil.d("stop_and_pressHomekey,\u540E\u53F0\u72B6\u6001\u4E0D\u8C03\u7528\u767B\u5F55\u63A5\u53E3");
                return;
            }

            long current = System.currentTimeMillis();
            if(!actualImpl.isInit()) {
                actualImpl.increaseLoginPhase("notInit");
                Toast.makeText(context, RStrings.get("Key_Not_Init"), Toast.LENGTH_SHORT).show();
                LogUtil.e("fastaccess", "sdk\u672A\u521D\u59CB\u5316\uFF0C\u4E0D\u80FD\u8C03\u7528\u767B\u9646");
                return;
            }
            // The check passes whenever the clock is not behind the last accepted login time. Only
            // a clock that has moved backwards reaches the cd1 branch.
            if(current>=lastLoginTime){
                lastLoginTime = current;
            }else {
                actualImpl.increaseLoginPhase("cd1");
                Toast.makeText(context, RStrings.get("Key_Opt_Freq"), Toast.LENGTH_SHORT).show();
                return;
            }
            // A second throttle from LoginControlUtil; a false result rejects with the same "too
            // frequent" toast, labelled cd2.
            if(LoginControlUtil.check()==false){
                actualImpl.increaseLoginPhase("cd2");
                Toast.makeText(context, RStrings.get("Key_Opt_Freq"), Toast.LENGTH_SHORT).show();
                return;
            }
            actualImpl.increaseLoginPhase("proxyLogin");
            actualImpl.login(context, param, onMaintenanceCallback);
        } finally {
            EquipmentDataSender.send(UserExtDataKeys.Action.login_page,actualImpl.loginPhase+"_"+actualImpl.classField);
        }
    }

    @Override
    public void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback) {
        LogUtil.d("setLoginCallback");
        // The new-style callback is stored separately in loginCallback2, alongside any legacy
        // loginCallback.
        actualImpl.loginCallback2 = new com.belrevex.open.fastaccess.channel.callback.LoginCallbackProxy(loginCallback);
    }

    @Override
    public void login(final Context context, final Object param) {
        // Same flow with no maintenance callback.
        login(context, param, null);
    }

    @Override
    public void logout(Context context, Object param) {
        LogUtil.d("logout");
        actualImpl.logout(context, param);
    }

    @Override
    public void exit(Context context,Object param, ExitCallback exitCallback){
        LogUtil.d("exit");
        ExitCallbackProxy exitCallbackProxy = new ExitCallbackProxy(context,exitCallback);
        // exit_manual is reported before delegating, and StatisticsUtil.onKillProcess runs after
        // actualImpl.exit returns.
        EquipmentDataSender.send(UserExtDataKeys.Action.exit_manual);
        actualImpl.exit(context, param, exitCallbackProxy);
        StatisticsUtil.onKillProcess(context);
    }

    @Override
    public void exit() {
        LogUtil.d("exit");
        actualImpl.exit();
    }

    @Override
    public void accountManage(Context context,Object param) {
        LogUtil.d("accountManage");
        actualImpl.accountManage(context,param);
    }

    @Override
    public boolean hasAccountManage() {
        return actualImpl.hasAccountManage();
    }

    @Override
    public void community(Context context,Object param) {
        LogUtil.d("community");
        actualImpl.community(context,param);
    }

    @Override
    public boolean hasCommunity() {
        return actualImpl.hasCommunity();
    }

    @Override
    public void customerService(Context context) {
        LogUtil.d("customerService");
        actualImpl.customerService(context);
    }

    @Override
    public boolean hasCustomerService() {
        LogUtil.d("hasCustomerService");
        return actualImpl.hasCustomerService();
    }

    @Override
    public void switchAccount(Context context) {
        LogUtil.d("switchAccount");
        actualImpl.switchAccount(context);
    }


    @Override
    public void pay(Context context,String itemName,Integer amount,String callbackInfo) {
        // A null serverId makes proxyPay call the legacy pay overload that takes no server id.
        pay(context, null, itemName, amount, callbackInfo);
    }

    @Override
    public void pay(Context context, String serverId, String itemName,
                    Integer amount, String callbackInfo) {
        LogUtil.d("pay");
        PayParams params = new PayParams();
        params.setItemName(itemName);
        params.setAmount(amount);
        params.setCallbackInfo(callbackInfo);
        // The server id is kept under USER_ID_KEY so that proxyPay can later choose which legacy
        // overload to call.
        params.addExtendParam("USER_ID_KEY", serverId);
        proxyPay(context, params, false);
    }

    @Override
    public void pay(Context context, PayParams params, PayCallback payCallback) {
        LogUtil.d("pay_new");
        // The new API replaces the shared payCallback with this call's wrapped callback, so the
        // last caller's callback receives any later results.
        actualImpl.payCallback = new PayCallbackProxy(payCallback);
        proxyPay(context, params, true);
    }

    /**
     * Runs the pay checks in order. Not-initialised and rate-limit failures are reported through
     * payCallback.onFail. The pay-closed, callbackInfo-length and item-name failures only show a
     * toast.
     */
    private void proxyPay(Context context, PayParams params, boolean isNew){
        if(!actualImpl.isInit()){
            Toast.makeText(context, RStrings.get("Key_Not_Init") , Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail(RStrings.get("Key_Not_Init"));
            LogUtil.e("sdk\u672A\u521D\u59CB\u5316\uFF0C\u4E0D\u80FD\u8C03\u7528\u652F\u4ED8");
            return;
        }
        // payClose is read only here; while it is true every pay stops with a toast.
        if(payClose){
            Toast.makeText(context, RStrings.get("Key_Pay_Close"), Toast.LENGTH_SHORT).show();
            return;
        }
        // A callbackInfo of exactly 200 characters is allowed and 201 is rejected; a null
        // callbackInfo skips this check.
        if(params.getCallbackInfo()!=null && params.getCallbackInfo().length()>MAX_CALLBACKINFO_LENGTH){
            Toast.makeText(context, "callbackInfo\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7"+MAX_CALLBACKINFO_LENGTH+"\u4f4d", Toast.LENGTH_SHORT).show();
            return;
        }
        // The item name is rejected if it contains any character in the bracket set. A null item
        // name throws NullPointerException here, before the try block is reached.
        if(Pattern.matches(".*[#\"&/?$^*:)\\\\<>,|%+].*", params.getItemName() )){
            Toast.makeText(context, "\u5546\u54C1\u540D\u79F0\u4E2D\u4E0D\u80FD\u5305\u542B\u5B57\u7B26\uFF1A# \u201C & / ? $ ^ *:) \\ < > , | % +", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d(params.toString());
        long current = System.currentTimeMillis();
        // Example: the last accepted pay was at 10000 ms; a call at 14000 is rejected because
        // 14000 < 15000, and a call at 15000 is accepted. Rejected calls do not move lastPayTime.
        if(current>=lastPayTime+payCd){
            lastPayTime = current;
        }else {
            Toast.makeText(context, RStrings.get("Key_Opt_Freq"), Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail(RStrings.get("Key_Opt_Freq"));
            return;
        }
        try {
            // When changeTestAmount returns a cap, the amount becomes the smaller of the cap and
            // the requested amount. Example: cap 10 with request 600 gives 10; cap 10 with request
            // 6 gives 6. With a cap set, a null requested amount fails to unbox and lands in the
            // catch.
            Integer amount = changeTestAmount();
            if(amount==null){
                amount = params.getAmount();
            }else {
                int amount2=params.getAmount();
                if(amount2<amount) {
                    amount = amount2;
                }
            }
            params.setAmount(amount);
            // The PayParams overload is always called. For legacy calls (isNew false), the
            // matching legacy overload is also called afterwards with the same item, amount and
            // callbackInfo.
            actualImpl.pay(context, params, actualImpl.payCallback);
            if(!isNew){
                String serverId = params.getExtendParam("USER_ID_KEY");
                if(serverId==null) {
                    actualImpl.pay(context, params.getItemName(), amount, params.getCallbackInfo());
                }else {
                    actualImpl.pay(context, serverId, params.getItemName(), amount, params.getCallbackInfo());
                }

            }


            // Runs only after the pay was handed off, so the server notification socket is
            // prepared on the first pay that follows login.
            initServerPayCallback();

        } catch (Exception e) {
            Log.e("fastaccess", "changeTestAmount failed", e );
            actualImpl.payCallback.onFail("支付出现异常,msg:"+e.getMessage());
        }
    }

    /**
     * Does nothing unless a ServerPayCallback is registered. Reads initConfigResponse, whose
     * "value" field is itself a JSON string holding clientNotifyServer in "host:port" form.
     */
    private void initServerPayCallback() {
        if(actualImpl.getServerPayCallback()==null) {
            return;
        }
        try{
            String response = AbstractChannelInterfaceImpl.initConfigResponse;
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(response);
            String value = json.getString("value");
            json = JSON.parseObject(value);
            String clientNotifyServer = json.getString("clientNotifyServer");
            if(clientNotifyServer==null){
                return;
            }
            final String[] hostAndPort = clientNotifyServer.split(":");
            if(hostAndPort.length!=2){
                return;
            }

            // If the running client belongs to a different uid than the current login, it is
            // stopped, so the check below builds a new client for the current user.
            if(isSwitchAccount()){
                hClient.stop();
            }

            // A new client is built only when none exists or the old one has stopped, so repeated
            // pays reuse a live connection.
            if(hClient==null || hClient.isStop()){
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // LoginData is created reflectively through its public no-argument
                            // constructor, then filled from the current login response and product
                            // id.
                            LoginData loginData = (LoginData) Class.forName("com.belrevex.fataccess.socketcommon.vo.LoginData").getConstructor().newInstance();
                            loginData.setUid(AbstractChannelInterfaceImpl.userLoginResponse.getUid());
                            loginData.setAccessToken(AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken());
                            loginData.setChannel(AbstractChannelInterfaceImpl.userLoginResponse.getChannel());
                            loginData.setChannelUid(AbstractChannelInterfaceImpl.userLoginResponse.getChannelUid());
                            loginData.setProductId(FastSdk.getChannelInfo().getProductId());
                            // TimeUnit.MINUTES.toMillis(5) passes 300000 ms to HClient.
                            hClient = new HClient(hostAndPort[0], Integer.valueOf(hostAndPort[1]), loginData,
                                    TimeUnit.MINUTES.toMillis(5), new NofityCallback() {
                                public void callback(final ChargeOrder order) {
                                    LogUtil.d("ServerPayCallback:"+(actualImpl.getServerPayCallback()!=null));
                                    // The flag is set for every notified order, even when no
                                    // callback is registered at that moment.
                                    actualImpl.serverPayCallbackFlag = true;
                                    if (actualImpl.getServerPayCallback() != null) {
                                        // The order is serialised to JSON and delivered on
                                        // commonHandler's thread, not on the socket thread.
                                        actualImpl.commonHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                actualImpl.getServerPayCallback().callback(JSON.toJSONString(order));
                                            }
                                        });
                                    }
                                }
                            });
                            // doInit must run before connect.
                            hClient.doInit();
                            hClient.connect();
                        }
                        catch (Exception e){
                            LogUtil.w(e.getMessage());
                        }


                    }
                });
                thread.setName("initServerPayCallback");
                thread.start();
            }

        }catch (Exception e){
            Log.w("fastaccess","initServerPayCallbackFailed",e);
        }

    }

    /**
     * True only when a client exists and its login uid differs from the uid of the current login
     * response.
     */
    private boolean isSwitchAccount() {
        return hClient != null
                && hClient.getLoginData() != null
                && !hClient.getLoginData().getUid().equals(AbstractChannelInterfaceImpl.userLoginResponse.getUid());
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        actualImpl.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Context context) {
        LogUtil.d("onCreate");
        doPreOnCreate(context);
    }

    /**
     * Runs on every onCreate: it sets the current context, delegates onCreate and sets up crash
     * reporting. The home-key receiver is registered only once per proxy, guarded by the lock and
     * registerApplication.
     */
    private void doPreOnCreate(Context context) {
        actualImpl.setCurrentContext(context);
        actualImpl.onCreate(context);
        initBugly(context);
        synchronized (this){
            if(registerApplication==false){
                registerApplication = true;
                // Registered on the application context, so the receiver keeps working after the
                // creating Activity is destroyed.
                context.getApplicationContext().registerReceiver(mHomeKeyEventReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }

    }

    private final int MAX_CALLBACKINFO_LENGTH = 200;
    boolean payClose;
    private boolean registerApplication = false;
    @Override
    public void onDestroy(Context context) {
        LogUtil.d("onDestroy");
        actualImpl.onDestroy(context);
        if(actualImpl.manager!=null){
            // When manager is non-null, context must be an Activity or the cast throws.
            actualImpl.manager.removeActivity((Activity) context);
        }
    }

    @Override
    public void onPause(Context context) {
        LogUtil.d("onPause");
        pause = true;
        actualImpl.onPause(context);
        StatisticsUtil.onPause(context);
        XGPushVoidImpl.getInstance().onPause(context);
    }

    @Override
    public void onRestart(Context context) {
        LogUtil.d("onRestart");
        actualImpl.onRestart(context);
    }

    @Override
    public void onResume(Context currentContext) {
        LogUtil.d("onResume");
        // Returning to the foreground clears all background flags. Resetting sendStopMaxNum to 1
        // lets the next trip to the background report exit_stop once more.
        actualImpl.currentContext = currentContext;
        pause = false;
        stop = false;
        pressHomekey = false;
        sendStopMaxNum=1;
        // If init failed while the network was marked down, init is retried and the rest of
        // onResume, including any deferred login, is skipped.
        if(!actualImpl.isInit() && isNetworkOk==false){
            checkNetworkAndInit(currentContext);
            return;
        }
        // Since the flags were cleared above, the replayed login passes the background check. The
        // stored request is reset afterwards so it is not replayed again.
        if(backgroundLogin.isBackgroundLogin())
        {
            login(backgroundLogin.getContext(), backgroundLogin.getParam(), backgroundLogin.getOnMaintenanceCallback());
            backgroundLogin.reset();
        }
        // Errors from the implementation, statistics and push resume are logged, not thrown.
        try{
            actualImpl.onResume(currentContext);
            StatisticsUtil.onResume(currentContext);
            XGPushVoidImpl.getInstance().onResume(currentContext);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onStop(Context context) {
        LogUtil.d("onStop");
        // stop stays true until onResume, and HomeKeyEventReceiver's delayed task reads it to
        // report exit_stop.
        stop = true;
        actualImpl.onStop(context);
    }

    @Override
    public void onStart(Context context) {
        LogUtil.d("onStart");
        try{
            actualImpl.onStart(context);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
        LogUtil.d("onConfigurationChanged");
        actualImpl.onConfigurationChanged(context, configuration);
    }

    @Override
    public void setUserExtData(final Context context, final Map<String,String> userExtData){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("setUserExtData");
                // A missing key sets the field to null, which the heartbeat treats as not yet set.
                ZONE_ID = userExtData.get("ZONE_ID");
                ROLE_ID = userExtData.get("ROLE_ID");
                pushRegist(context, ZONE_ID);
                actualImpl.setUserExtData(context, userExtData);
                // Called on every update, but the compare-and-set inside starts the heartbeat
                // thread at most once.
                initAndSendBiHeartbeat(context);
            }
        });

    }

    /**
     * Guards heartbeat start-up so each proxy runs at most one heartbeat thread.
     */
    AtomicBoolean isInitedHeartbeatThread = new AtomicBoolean(false);
    private void initAndSendBiHeartbeat(final Context context) {
        if (isInitedHeartbeatThread.compareAndSet(false, true)) {
            new Thread("biHeartbeat") {
                @Override
                public void run() {
                    // Loops forever, sleeping 3 * 60 * 1000 = 180000 ms after every pass, even one
                    // that threw. An interrupt is printed and the loop continues.
                    while(true){
                        try{
                            if(!pause){
                                // A beat is sent only when a user is logged in and both zone and
                                // role ids are non-empty.
                                if (AbstractChannelInterfaceImpl.userLoginResponse != null
                                        && !Strings.isNullOrEmpty(ZONE_ID)
                                        && !Strings.isNullOrEmpty(ROLE_ID)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // The date and time use the default time zone, formatted as
                                    // yyyy-MM-dd and HH:mm:ss.
                                    final SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                            "yyyy-MM-dd");
                                    final SimpleDateFormat timeFormatter = new SimpleDateFormat(
                                            "HH:mm:ss");
                                    Date now = new Date();
                                    params.put("udid",
                                            AccessHttpService.getIMEI());
                                    params.put("creative", FastSdk.getChannelInfo().getBiChannel());
                                    params.put("date", dateFormatter.format(now));
                                    params.put("time", timeFormatter.format(now));

                                    params.put("ip", FastSdk.getChannelInfo().getClientIp());
                                        // The send result is ignored; each beat is sent once, with
                                        // no retry.
                                        ChannelInterfaceProxy.this.sendBIData(context, "beat",
                                                JSON.toJSONString(params), new SendBICallback() {
                                                    @Override
                                                    public void onResult(String message) {
                                                    }
                                                });
                                }
                            }

                        } catch(Exception e) {
                            LogUtil.w("biHeartbeat occurred an exception", e);
                        }finally {
                            try {
                                sleep(3 * 60 * 1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Parses the JSON object into a Map and forwards it. Malformed JSON shows a toast and stops.
     * ZONE_ID and ROLE_ID values must be JSON strings, because they are read into String fields.
     */
    public void setUserExtData(final Context context,final String jsonStr){
        Map userExtData;
        try{
            userExtData = JSON.parseObject(jsonStr, Map.class);
        }catch(Exception e){
            LogUtil.e("setUserExtData:json="+jsonStr,e);
            Toast.makeText(context, "\u6570\u636E\u6269\u5C55JSON\u683C\u5F0F\u9519\u8BEF!", Toast.LENGTH_LONG).show();
            return;
        }
        setUserExtData(context, userExtData);
    }

    /**
     * Subclasses supply the actual BI transport; the heartbeat and getBiInterface both send
     * through it.
     */
    abstract void sendBIData(Context context, String action, String data, SendBICallback callback);

    /**
     * Does nothing in this class.
     */
    void pushRegist(final Context context, final String serverId) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        try {
            actualImpl.onNewIntent(intent);
            // Push handling is given the implementation's current context rather than the intent's
            // sender.
            XGPushVoidImpl.getInstance().onNewIntent(getCurrentContext(), intent);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d("onSaveInstanceState");
        actualImpl.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("onBackPressed");
        actualImpl.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d("dispatchKeyEvent");
        return actualImpl.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchEvent) {
        LogUtil.d("dispatchTouchEvent");
        return actualImpl.dispatchTouchEvent(touchEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        LogUtil.d("onRequestPermissionsResult");
        actualImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return actualImpl.getChannelInfo();
    }

    @Override
    public Context getCurrentContext() {
        return actualImpl.getCurrentContext();
    }

    @Override
    public ServerInfos getServerList(Context context, String gameVersion) {
        LogUtil.d("getServerList");
        return actualImpl.getServerList(context, gameVersion);
    }

    @Override
    public void getServerList(Context context, String gameVersion, GetServerListCallback getServerListCallback) {
        LogUtil.d("getServerList");
        actualImpl.getServerList(context, gameVersion, getServerListCallback);
    }

    @Override
    public boolean selectServer(Context context, String serverId) {
        LogUtil.d("selectServer");
        return actualImpl.selectServer(context, serverId);
    }

    @Override
    public void selectServer(Context context, String serverId, SelectServerCallback selectServerCallback) {
        LogUtil.d("selectServer");
        actualImpl.selectServer(context, serverId, selectServerCallback);
    }

    @Override
    public int getBalance() {
        return actualImpl.getBalance();
    }

    @Override
    public String getSdkVersion() {
        return actualImpl.getSdkVersion();
    }

    /**
     * Checks three fixed files in order and returns the cap for the first one found, or null when
     * none exists, leaving the amount unchanged.
     */
    protected Integer changeTestAmount() {
        if(new File("/sdcard/pay_flag.belrevex.fen").exists()){
            return 2;
        }
        if(new File("/sdcard/pay_flag.belrevex.mao").exists()){
            return 10;
        }
        if(new File("/sdcard/pay_flag.belrevex").exists()){
            return 100;
        }
        return null;
    }

    @Override
    public PushInterface getPushInterface(Context context) {
        LogUtil.d("getPushInterface");
        // Created lazily on first call and cached; later calls return the same instance. Every
        // method forwards to XGPushVoidImpl.
        if(pushInterface==null){
            pushInterface = new PushInterface() {
                @Override
                public void setPushCallback(PushCallbackInterface pushCallback) {
                    LogUtil.d("setPushCallback");
                    XGPushVoidImpl.getInstance().setPushCallback(pushCallback);
                }

                @Override
                public void clearLocalNotifications(Context activity) {
                    LogUtil.d("clearLocalNotifications");
                    XGPushVoidImpl.getInstance().clearLocalNotifications(activity);
                }

                // Returns -1 when adding the notification throws.
                @Override
                public long addLocalNotification(Context activity, LocalMessage lm) {
                    LogUtil.d("addLocalNotification");
                    try {
                        return XGPushVoidImpl.getInstance().addLocalNotification(activity, lm);
                    } catch (Exception e) {
                        LogUtil.e("addLocalNotification", e);
                        return -1l;
                    }
                }
            };
        }
        return pushInterface;
    }

    @Override
    public BiInterface getBiInterface(final Context context) {
        LogUtil.d("getBiInterface");
        // The cached instance keeps the context from the first call, so later calls with other
        // contexts still send with that first context.
        if(biInterface==null){
            biInterface = new BiInterface() {
                @Override
                public void sendBIData(final String name,final String json, final SendBICallback sendBICallback) {
                    ChannelInterfaceProxy.this.sendBIData(context,name, json, sendBICallback);
                }
            };
        }
        return biInterface;
    }

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * The app id is chosen in order: the crashReportAppID parameter, then androidBuglyAppid from
     * the package's tripartite account JSON, then a fixed default. Any exception is logged and
     * crash reporting is skipped.
     */
    private void initBugly(Context context) {
        LogUtil.d("initBugly_start");
        try{
            String appId = null;
            if(AbstractChannelInterfaceImpl.parms!=null){
                appId = AbstractChannelInterfaceImpl.parms.get("crashReportAppID");
            }

            if(Strings.isNullOrEmpty(appId)){
                JSONObject json = AbstractChannelInterfaceImpl.buildPackageInfo.getTripartitleAccount();
                if(json!=null){
                    appId = json.getString("androidBuglyAppid");
                }
            }
            if(Strings.isNullOrEmpty(appId)){
                appId = "YOUR_BUGLY_APP_ID";
            }
            BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
            // The report tag is channel + "_" + productId. The uncaught-exception handler reports
            // exit_crash.
            BuglyDefaultImpl.getInstance().initCrashReport(context, buildPackageInfo.getChannelInfo().getChannel()+"_"+buildPackageInfo.getProductId(), appId, new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    EquipmentDataSender.send(UserExtDataKeys.Action.exit_crash);
                }
            });
            LogUtil.d("initBugly_end "+appId);

        }catch (Exception e){
            LogUtil.e("initBugly ",e);
        }
    }

    @Override
    public String getMetaDataConfig(Context context, String key) {
        return actualImpl.getMetaDataConfig(context, key);
    }

    private HomeKeyEventReceiver mHomeKeyEventReceiver = new HomeKeyEventReceiver();

    /**
     * Decremented by the delayed exit_stop task and reset to 1 by onResume.
     */
    private volatile int sendStopMaxNum = 1;// 每次进入后台 只报送一次

    /**
     * Watches close-system-dialogs broadcasts to detect the app leaving the foreground, and
     * reports exit_stop after a delay if the app is still stopped.
     */
    private class HomeKeyEventReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_LOCK = "lock";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        private List<String> keylist = new ArrayList<String>(){
            {
                add(SYSTEM_HOME_KEY);
                add(SYSTEM_LOCK);
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_REASON);
            LogUtil.i("onReceive action:"+action+",reason:"+reason+","+context+","+intent.toString());
            if (action
                    .equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) ) {
                // Set for any close-system-dialogs broadcast, whatever its reason.
                pressHomekey = true;
                LogUtil.i("pressHomekey backgroup");

                // The delay is 2000 ms when the reason is "homekey" and 20000 ms otherwise; for
                // example, "recentapps" or "lock" waits 20 s.
                Long delayTime = 20000L;
                if(SYSTEM_HOME_KEY.equals(reason)) {
                    delayTime = 2000L;
                }
                scheduledExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // If onResume ran during the delay, both flags are already cleared and
                        // nothing is sent. Otherwise the first check of a trip reports exit_stop
                        // and uses up the quota, and later checks in the same trip only log.
                        if (pressHomekey && stop && sendStopMaxNum > 0) {
                            sendStopMaxNum = sendStopMaxNum - 1;
                            EquipmentDataSender.send(UserExtDataKeys.Action.exit_stop);
                        }else if(pressHomekey && stop && sendStopMaxNum == 0) {
                            LogUtil.i("(pressHomekey&&stop&&sendStopNum==0)=true,每次进入后台只报送一次主动关闭");
                        }
                    }
                }, delayTime, TimeUnit.MILLISECONDS);

            }
        }
    };


    @Override
    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        LogUtil.d("setBindPhoneCallback");
        actualImpl.setBindPhoneCallback(bindPhoneCallback);
    }

    @Override
    public void setServerPayCallback(ServerPayCallback serverPayCallback) {
        // Must be set before pay is called, because initServerPayCallback sets up the socket only
        // when a callback is present.
        actualImpl.setServerPayCallback(serverPayCallback);
    }

    @Override
    public ServerPayCallback getServerPayCallback() {
        return actualImpl.getServerPayCallback();
    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        LogUtil.d("getSpecialFunctionCodes");
        return actualImpl.getSpecialFunctionCodes();
    }

    @Override
    public boolean hasFunctionCode(int funCode) {
        boolean flag = actualImpl.hasFunctionCode(funCode);
        LogUtil.d("hasFunctionCode: funCode="+funCode+",result="+flag);
        return flag;
    }

    @Override
    public void invokeSpecialFunction(int code,Object... data) {
        LogUtil.d("invokeSpecialFunction");
        actualImpl.invokeSpecialFunction(code, data);
    }

    @Override
    public void getProductInfo(List<String> productIds, ProductCallback productCallback) {
        LogUtil.d("getProductInfo");
        actualImpl.getProductInfo(productIds, productCallback);
    }

    @Override
    public void reportData(String event, TreeMap<String, String> data) {
        LogUtil.d("reportData");
        actualImpl.reportData(event, data);
    }

    @Override
    public void facebookShare(FacebookShareType facebookShareType, String content, FacebookShareCallback facebookShareCallback) {
        LogUtil.d("facebookShare");
        actualImpl.facebookShare(facebookShareType, content, facebookShareCallback);
    }

    @Override
    public void supportShortterm(ThirdPayCallback thirdPayCallback) {
        LogUtil.d("supportShortterm");
        actualImpl.supportShortterm(thirdPayCallback);
    }
}
