/*
 * Adapts one channel's SDK to the common channel interface: login and pay open their own
 * activities, pay after fetching order data over HTTP, while logout, exit and user data show
 * dialogs. Special function codes get canned data or a JSON echo of their arguments. Each
 * lifecycle hook calls the superclass, records in preferences whether the host activity's matching
 * method was on the call stack, and, when the product id is above 1, reports the call to a remote
 * test endpoint. applicationInit loads the product id from the manifest and opens the splash
 * screen, and the result of that splash in onActivityResult is what fires the init success
 * callback.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FASTACCESSChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {
    /**
     * Preference key names; within this class only SP_LOGIN_TYPE is read or written, and that is
     * by processSharedPreferencesClear.
     */
    public static final String SP_LOGIN_UN_KEY = "demoUserName";
    public static final String SP_LOGIN_PWD_KEY = "demoPassword";
    public static final String SP_LOGIN_TYPE = "demoType";
    /**
     * Request code used to open the splash; onActivityResult matches on it, whatever the result
     * code.
     */
    private static final int ACTIVITY_SPLASH = 2;
    /**
     * Eleven lifecycle method names; getNotInvokedMethods subtracts the recorded ones from this
     * list.
     */
    private static List<String> allLifeCycle = new ArrayList<String>();
    /**
     * Preference key under which the recorded lifecycle names are stored as a JSON array of
     * strings.
     */
    private static final String checkedLifeCycle = "checkedLifeCycleSet";
    /**
     * Set by every constructor call, so it holds the most recently built instance.
     */
    public static FASTACCESSChannelInterfaceImpl instance;

    static {
        allLifeCycle.add("onCreate");
        allLifeCycle.add("onStart");
        allLifeCycle.add("onResume");
        allLifeCycle.add("onStop");
        allLifeCycle.add("onDestroy");
        allLifeCycle.add("onRestart");
        allLifeCycle.add("onPause");
        allLifeCycle.add("onNewIntent");
        allLifeCycle.add("onConfigurationChanged");
        allLifeCycle.add("onSaveInstanceState");
        allLifeCycle.add("onBackPressed");
    }

    /**
     * Sends nothing unless the product id is above 1. Each extra value becomes another repeated
     * params pair, URL-encoded: action "pay" with "a=1","b=2" adds "&params=a%3D1&params=b%3D2".
     * The response is ignored and no progress dialog is shown.
     */
    @SuppressWarnings("deprecation")
    private void test(Context context, String action, String... params) {
        if (context == null) return;
        long productId = buildPackageInfo.getProductId();
        if (productId > 1) {
            String url = "" + buildPackageInfo.getAccessOpenApiUrl() + "/test/testInvokeMethod.hl?name=" + action;
            url += "&productId=" + productId;
            for (String param : params) {
                url += "&params=" + URLEncoder.encode(param);
            }
            new HttpTask((Activity) context, new AsyncHttpResponse() {
                @Override
                public void getMsg(int resultCode, String result) {

                }
            }).setUrl(url).setShowProgressDialog(false).executeOnHttpTaskExecutor();
        }
    }

    /**
     * Reads the integer meta-data "game_package_product_id" from the manifest. If the key is
     * absent, Bundle.getInt gives 0. If there is no meta-data bundle, the lookup throws, the
     * exception is logged and -1 is returned. Either way the value fails the "> 1" check in
     * applicationInit.
     */
    private long getProductId(Context context) {
        long productId = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            productId = appInfo.metaData.getInt("game_package_product_id");
        } catch (Exception e) {
            LogUtil.w("getProductId: ", e);
        }
        return productId;
    }

    /**
     * Registers the function codes this channel answers to, and keeps the newest instance in the
     * static instance field.
     */
    public FASTACCESSChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        functionCodes = new HashMap<Integer, String>();
        functionCodes.put(1, "测试 getSpecialFunctionCodes 方法");
        functionCodes.put(100, "商品列表接口");
        functionCodes.put(101, "支持短代，点卡等定额支付");
        functionCodes.put(102, "上报adjust和facebook 事件接口");
        functionCodes.put(103, "上报BI数据");
        functionCodes.put(104, "Facebook分享_分享链接");
        functionCodes.put(105, "Facebook分享_分享图片");
        functionCodes.put(106, "Facebook分享_分享视频");
        instance = this;
    }

    /**
     * Maps each supported code to a description. invokeSpecialFunction only uses it to test
     * whether a code is present with non-empty text.
     */
    Map<Integer, String> functionCodes;

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        return functionCodes;
    }

    @Override
    public boolean hasFunctionCode(int functionCode) {
        // The int is boxed to an Integer for the key lookup.
        return functionCodes.keySet().contains(functionCode);
    }

    @Override
    public void invokeSpecialFunction(final int functionCode, Object... params) {
        // Codes 1, 100 and 101 have fixed replies. Any other registered code (102 to 106) is
        // answered with a JSON echo of its arguments, and an unregistered code only shows a toast.
        if (functionCode == 1) {
            //获取所有参数，若最后一个参数为回调对象，则调用回调处理获取回调的对象。
            LogUtil.d("invokeSpecialFunction 测试成功 *** params:" + params);
            if (params != null && params.length >= 1) {
                // For code 1 the callback must be the last argument. It is called with success and
                // three fixed strings.
                if (params[params.length - 1] instanceof CommonCallback) {
                    LogUtil.d("invokeSpecialFunction 调用回调！");
                    CommonCallback callback = (CommonCallback) params[params.length - 1];
                    callback.process(functionCode, true, "a", "b", "c");
                }
            }

        } else if (functionCode == 100) {
            // For codes 100 and 101 the callback must be the first argument. If it is not a
            // CommonCallback, nothing happens and no error is reported.
            if (params.length > 0 && params[0] instanceof CommonCallback) {
                CommonCallback commonCallback = (CommonCallback) params[0];
                // A fixed sample list of two items, returned as a JSON string. No lookup is made.
                String itemList = "[\n" +
                        "    {\n" +
                        "        \"price\": \"15000\",\n" +
                        "        \"itemId\": \"com.belrevex.google.1\",\n" +
                        "        \"priceTag\": \"IDR 15000\",\n" +
                        "        \"priceLocal\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"price\": \"75000\",\n" +
                        "        \"itemId\": \"com.belrevex.google.2\",\n" +
                        "        \"priceTag\": \"IDR 75000\",\n" +
                        "        \"priceLocal\": \"\"\n" +
                        "    }\n" +
                        "]";
                Toast.makeText(getCurrentContext(), "已调取获取商品列表接口，参数示例:" + itemList, Toast.LENGTH_SHORT).show();
                LogUtil.i("已调取获取商品列表接口，参数示例:" + itemList);
                commonCallback.process(functionCode, true, itemList);
            }
        } else if (functionCode == 101) {
            if (params.length > 0 && params[0] instanceof CommonCallback) {
                CommonCallback commonCallback = (CommonCallback) params[0];
                // Always reports success with the value true. The other arguments are ignored.
                commonCallback.process(functionCode, true, true);
            }
        } else if (!TextUtils.isEmpty(functionCodes.get(functionCode))) {
            // Each argument becomes one string element of the array, not a nested object. The
            // callback itself is serialized too, because the loop covers every argument.
            JSONArray json = new JSONArray();
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                // The value is serialized twice, so it ends up as a quoted JSON string. For
                // example, Integer 5 becomes "5", then "\"5\"", and the element is {
                // "class":"java.lang.Integer","value":"\"5\""}.
                json.add("{ \"class\":\"" + param.getClass().getName() + "\",\"value\":" + JSON.toJSONString(JSON.toJSONString(param)) + "}");
                boolean isCommoncallback = param instanceof CommonCallback;
                LogUtil.i("param instanceof:" + isCommoncallback);
                LogUtil.i("param class:" + CommonCallback.class.isAssignableFrom(param.getClass()));
                LogUtil.i("param i:" + (i == params.length - 1));
                // Only the last argument can receive the result. By then the array holds every
                // argument, including that last one, and an empty argument list never reaches this
                // point.
                if (i == params.length - 1) {
                    LogUtil.i("param instanceof:" + isCommoncallback);
                    if (isCommoncallback) {
                        CommonCallback commonCallback = (CommonCallback) param;
                        commonCallback.process(functionCode, true, json.toJSONString());
                    } else if (param instanceof com.belrevex.open.fastaccess.channel.CommonCallback) {
                        com.belrevex.open.fastaccess.channel.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.CommonCallback) param;
                        commonCallback.process(json.toJSONString());
                    } else {
                        LogUtil.d("该functionCode无回调" + json.toJSONString());
                    }
                }
            }
        } else {
            Toast.makeText(currentContext, "无该FunctionCode", Toast.LENGTH_SHORT).show();
        }
    }

    public BuildPackageInfo getBuildPackageInfo() {
        return buildPackageInfo;
    }

    /**
     * *************************************生命周期回调*************************************************
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // The proxy calls this from doPreOnCreate, so the name is given rather than read off the stack.
        checkLifeCycle(context, "onCreate");
        test(context, "onCreate");
    }

    @Override
    public void applicationInit(Context context) {
        // The manifest id overrides the build info, the channel info and the BI game id, but only
        // when it is above 1. Otherwise the values already in buildPackageInfo stay as they are.
        long productId = getProductId(context);
        if (productId > 1) {
            buildPackageInfo.setProductId((int) productId);
            buildPackageInfo.getChannelInfo().setProductId((int) productId);
            buildPackageInfo.getChannelInfo().setBiGameId("" + productId);
        }
        test(context, "onCreate");

        // The context must be an Activity, because of the cast. Initialization counts as finished
        // only once this splash returns with ACTIVITY_SPLASH to onActivityResult.
        Intent intent = new Intent(context, FASTACCESSSplashActivity.class);
        startActivityForResultSafely((Activity) context, intent, ACTIVITY_SPLASH);
        // No name is given here, so checkLifeCycle derives it from the call stack.
        checkLifeCycle(context);
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    @Override
    public void login(final Context context, Object customParams) {
        test(context, "login");
        // customParams are only logged. The login activity receives the login URL and the
        // channel's product id as a string.
        Log.d("fastaccess", "login customParams=" + (customParams == null ? null : customParams.toString()));
        Bundle bundle = new Bundle();
        bundle.putString("url", buildPackageInfo.getAccessOpenApiUrl() + "/login/login.hl");
        bundle.putString("productId", buildPackageInfo.getChannelInfo().getProductId() + "");
        Intent intent = new Intent(context, FastAccessLoginActivity.class);
        intent.putExtras(bundle);
        startActivitySafely(context, intent);
    }

    @Override
    public void pay(final Context context, final PayParams payParams, PayCallback onPayCallback) {
        final String userId = null;
        final String itemName = payParams.getItemName();
        final Integer amount = payParams.getAmount();
        final String notifyUrl = payParams.getExtendParam("NOTIFY_URL_KEY");
        final String callbackInfo = payParams.getCallbackInfo();

        test(context, "pay", "userId=" + userId, "itemName=" + itemName, "amount=" + amount, "callBackInfo=" + callbackInfo);
        String url = buildPackageInfo.getChargeOpenApiUrl();
        String uri = null;

        // callBackInfo comes from the superclass helper and is placed in the URL without further
        // encoding here.
        String callBackInfo = getCallBackInfo(callbackInfo);
        Integer productId = buildPackageInfo.getChannelInfo().getProductId();
        // goods_id is appended only for a non-empty item id, and the id is not URL-encoded.
        String goodsParam = TextUtils.isEmpty(payParams.getItemId()) ? "" : "&goods_id=" + payParams.getItemId();
        try {
            uri = url + "/validate_belrevex.hl?productId=" + productId + "&amount=" + amount + "&itemName=" + URLEncoder.encode(itemName, "utf-8")
                    + "&callBackInfo=" + callBackInfo + goodsParam;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("fastaccess", "充值获取订单信息URL：" + uri);
        new HttpTask((Activity) context, new AsyncHttpResponse() {
            @Override
            public void getMsg(int resultCode, String result) {
                // The request counts as answered only when the code is 1, the body is non-null and
                // the body does not start with "failed to connect to". Anything else shows the
                // timeout toast.
                if (1 == resultCode && result != null && !result.startsWith("failed to connect to")) {
                    if (result.startsWith("ok")) {
                        // The expected body is "ok||<data>", split on the literal "||". For
                        // example, "ok||abc123" gives ["ok","abc123"], and "abc123" is passed on
                        // as "data".
                        String[] parts = result.split("\\|\\|");

                        // The notify screen receives the order data, the item name, the amount
                        // unboxed to an int, and the notify URL read earlier from the
                        // "NOTIFY_URL_KEY" extend parameter.
                        Intent intent = new Intent(context, FastAccessNotifyActivity.class);
                        intent.putExtra("data", parts[1]);
                        intent.putExtra("itemName", itemName);
                        intent.putExtra("amount", amount.intValue());
                        intent.putExtra("NOTIFY_URL_KEY", notifyUrl);
                        startActivitySafely(context, intent);
                    } else {
                        // A body that was received but does not start with "ok" shows a failure
                        // toast, and no callback is called.
                        Toast.makeText(context, "失败！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
        }).setUrl(uri).executeOnHttpTaskExecutor();
    }

    @Override
    protected void setUserExtData0(Context context, Map<String, String> params) {
        // ZONE_ID is passed to the superclass check before the dialog shows the values.
        checkIsNumber(context, "ZONE_ID", null, params);
        showSetUserExtDataDialog(context, params);
    }

    /**
     * Does nothing unless the current channel is "FASTACCESS", compared without regard to case.
     * ACTION "3", "1" and "2" get fixed labels. Any other value, including a missing one, is shown
     * raw in brackets; a missing ACTION shows as "[null]".
     */
    public static void showSetUserExtDataDialog(Context context, Map<String, String> params) {
        String channel = FastSdk.getChannelInfo().getChannel();
        if (!channel.equalsIgnoreCase("FASTACCESS")) return;
        String action = params.get("ACTION");
        String actionLabel;
        if ("3".equals(action)) {
            actionLabel = "创建角色";
        } else if ("1".equals(action)) {
            actionLabel = "进入游戏";
        } else if ("2".equals(action)) {
            actionLabel = "角色升级";
        } else {
            actionLabel = "自定义指标：[" + action + "]";
        }
        StringBuilder content = new StringBuilder();
        content.append("ACTION").append("=").append(actionLabel).append("\n");
        // A missing key appends the text "null", so absent fields stay visible in the dialog
        // rather than being skipped.
        content.append("ROLE_ID").append("=").append(params.get("ROLE_ID")).append("\n");
        content.append("ROLE_NAME").append("=").append(params.get("ROLE_NAME")).append("\n");
        content.append("ROLE_LEVEL").append("=").append(params.get("ROLE_LEVEL")).append("\n");
        content.append("PARTY_NAME").append("=").append(params.get("PARTY_NAME")).append("\n");
        content.append("BALANCE").append("=").append(params.get("BALANCE")).append("\n");
        content.append("VIP").append("=").append(params.get("VIP")).append("\n");
        content.append("ZONE_ID").append("=").append(params.get("ZONE_ID")).append("\n");
        content.append("ZONE_NAME").append("=").append(params.get("ZONE_NAME")).append("\n");
        content.append("PHYLUM").append("=").append(params.get("PHYLUM")).append("\n");
        content.append("CLASSFIELD").append("=").append(params.get("CLASSFIELD")).append("\n");
        TextView view = new TextView(context);
        view.setText(content.toString());
        view.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        // The dialog cannot be cancelled, and its single button only closes it.
        new AlertDialog.Builder(context).setTitle("用户扩展数据：（请检查以下值是否正确）")
                .setCancelable(false).setView(view)
                .setNegativeButton("确定", null).show();
    }

    @Override
    public void logout(final Context context, Object customParams) {
        test(context, "logout");
        // Only the positive button clears the stored login type and reports the logout. Cancelling
        // leaves the session and calls no callback.
        new AlertDialog.Builder(context).setTitle("登出二次确认")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        processSharedPreferencesClear(context);
                        loginCallback2.onLogout("登出SDK");
                    }
                }).setCancelable(false).show();
    }

    /**
     * The pixel value is truncated, not rounded. For example, 20 dip at density 2.625 is 52.5,
     * which becomes 52.
     */
    private int dipToPx(float dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void exit(final Context context, Object customParams, final ExitCallback exitCallback) {
        test(context, "exit");
        Log.i("fastaccess", "退出SDK");
        // show() is called before any content exists. setContentView on the dialog's window at the
        // end then replaces the dialog's content with the custom layout built below.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffeeeeee);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText("退出逻辑");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, dipToPx(20, context), 0, 0);
        layout.addView(title, layoutParams);

        TextView subtitle = new TextView(context);
        subtitle.setText("请选择要模拟的退出行为");
        subtitle.setTextColor(0xff3f3f3f);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, dipToPx(20, context), 0, 0);
        layout.addView(subtitle, layoutParams);


        // Calls onCustomExit and leaves the exit dialog open. Closing it is left to the caller's
        // custom exit handling.
        Button gameExit = new Button(context);
        gameExit.setText("模拟渠道无自己的退出界面");
        gameExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        gameExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCallback.onCustomExit("自定义退出代码");
            }
        });
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(10, context), dipToPx(20, context), dipToPx(10, context), 0);
        layout.addView(gameExit, layoutParams);

        // Asks for a second confirmation. Only on confirm does it close the outer dialog and then
        // call onExitSuccess, in that order.
        Button channelExit = new Button(context);
        channelExit.setText("模拟渠道有自己的退出界面");
        channelExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        channelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  new AlertDialog.Builder(context).setTitle("渠道二次确认")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          alertDialog.cancel();
                            exitCallback.onExitSuccess("渠道退出成功");
                        }
                    }).setCancelable(false).show();
            }
        });
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(10, context), dipToPx(10, context), dipToPx(10, context), 0);
        layout.addView(channelExit, layoutParams);

        // The scrollable explanation is the last child of the vertical layout, below both buttons.
        ScrollView view = new ScrollView(context);
        view.setBackgroundColor(0xffeeeeee);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(15, context), dipToPx(15, context), dipToPx(15, context), dipToPx(15, context));
        layout.addView(view, layoutParams);

        TextView content = new TextView(context);
        content.setText("关于退出界面：\n\n" +
                "1.部分渠道要求，玩家触发退出逻辑时，必须弹出渠道的退出界面，玩家由渠道的退出界面退出游戏\n\n" +
                "2.其他渠道没有自己的退出界面，这些渠道要求，当玩家触发退出逻辑时，必须弹出游戏的退出界面，玩家由游戏的退出界面退出\n\n" +
                "3.所以在接入时，退出接口的两种回调都要由游戏实现；此界面只会在母包中出现，在最终打出的渠道包中，我方SDK会根据不同渠道调用退出接口对应的回调，弹出渠道或者游戏的退出界面"
        );
        view.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setContentView(layout, params);
    }

    @Override
    public void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        try {
            // Everything after the superclass call, including the init callback, runs inside the
            // try. An exception from any of them is logged and not rethrown.
            super.onActivityResult(context, requestCode, resultCode, data);
            test(context, "onActivityResult");
            Log.d("fastaccess", "requestCode=" + requestCode + ",resultCode=" + resultCode);
            // Only the splash request code triggers init success. The result code and the data are
            // not checked.
            if (requestCode == ACTIVITY_SPLASH) {
                initCallback.onInitSuccess("");
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }


    }

    public LoginCallback getLoginCallback() {
        return loginCallback2;
    }

    /**
     * Removes only the login type entry. The user name and password keys are left untouched.
     */
    public void processSharedPreferencesClear(Context context) {
        PreferencesUtils.remove(context, SP_LOGIN_TYPE);
    }


    @Override
    public void switchAccount(Context context) {
        // Switching accounts reuses the logout confirmation, so it also completes only when the
        // user confirms.
        logout(context, null);

    }


    /**
     * Reads the stored JSON array using the current context. A missing entry or unparsable text
     * yields an empty list, never null.
     */
    private List<String> getCheckedLifeCycleSet() {
        List<String> checkedList = null;
        try {
            checkedList = JSON.parseArray(PreferencesUtils.getString(getCurrentContext(), checkedLifeCycle), String.class);
        } catch (Exception e) {

        }
        if (checkedList == null)
            checkedList = new ArrayList<String>();
        return checkedList;
    }

    /**
     * Read, modify, write: for example, stored ["onCreate"] plus "onStart" gives
     * ["onCreate","onStart"]. A name already present is not added again, so repeated calls leave
     * the stored list unchanged.
     */
    private void saveCheckedLifeCycleSet(String methodName) {
        List<String> list = getCheckedLifeCycleSet();
        if (!list.contains(methodName))
            list.add(methodName);
        PreferencesUtils.putString(getCurrentContext(), checkedLifeCycle, JSON.toJSONString(list));

    }

    /**
     * The full eleven names minus those recorded. For example, after onCreate, onStart and
     * onResume are recorded, eight names remain.
     */
    public Set<String> getNotInvokedMethods() {
        Set<String> remainSet = new HashSet<String>(allLifeCycle);
        remainSet.removeAll(getCheckedLifeCycleSet());
        return remainSet;
    }

    private void checkLifeCycle(Context context) {
        checkLifeCycle(context, null);
    }

    private void checkLifeCycle(String methodName) {
        checkLifeCycle(null, methodName);
    }

    /**
     * Records the name only if some stack frame has that method name and the class name of the
     * context. The call therefore counts only when it passes through that context class's own
     * method of the same name. An application context or a different class records nothing. Any
     * exception, such as a stack shallower than expected, is caught and logged.
     */
    private void checkLifeCycle(Context context, String method) {
        try {
            if (context == null) {
                context = getCurrentContext();
            }
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String methodName = null;
            if (Strings.isNullOrEmpty(method)) {
                // without an explicit name, take the lifecycle method that called into this class
                methodName = stackTrace[4].getMethodName();
            } else {
                methodName = method;
            }
            // Several matching frames cause repeated saves, but saveCheckedLifeCycleSet ignores
            // duplicates.
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (methodName.equals(stackTraceElement.getMethodName()) && context != null && context.getClass().getName().equals(stackTraceElement.getClassName())) {
                    saveCheckedLifeCycleSet(methodName);
                }

            }
        } catch (Exception e) {
            LogUtil.e("checkLifeCycle error:" + e.getMessage());
        }
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        checkLifeCycle(context);
        test(context, "onStart");
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
        checkLifeCycle(context);
        test(context, "onRestart");
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        checkLifeCycle(context);
        test(context, "onResume");
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        checkLifeCycle(context);
        test(context, "onPause");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // This callback carries no context, so the name is passed explicitly and the current
        // context is used for both the check and the report.
        super.onNewIntent(intent);
        checkLifeCycle("onNewIntent");
        test(getCurrentContext(), "onNewIntent");
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);
        checkLifeCycle(context);
        test(context, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // As with onNewIntent, there is no context, so the name is given explicitly and the
        // current context is used for the report.
        super.onSaveInstanceState(bundle);
        checkLifeCycle("onSaveInstanceState");
        test(getCurrentContext(), "onSaveInstanceState");
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        checkLifeCycle(context);
        test(context, "onStop");
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        checkLifeCycle(context);
        test(context, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Records the name but sends no test report, unlike the other hooks.
        super.onBackPressed();
        checkLifeCycle("onBackPressed");
    }

    /**
     * Writes a log line, then returns without doing anything for a null intent. A null activity is
     * not checked.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same pattern as above: log, skip on a null intent, then start the activity from the given
     * context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
