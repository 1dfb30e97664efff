/*
 * Initializes the channel SDK and hands over the callbacks through which init, login, logout and
 * payment results reach ActionScript. FastSdk.init and onCreate run only on the first call to this
 * instance, guarded by isInit. applicationInit runs on every call and receives a new set of
 * callbacks each time. Each callback builds a JSON or plain string and passes it to
 * SDKExtension.callback, which dispatches it with the matching SDKContext event code.
 */
package com.belrevex.open.fastaccess.air;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.Strings;

public class InitFunction implements FREFunction {

    /**
     * This flag belongs to the instance, so a second InitFunction object would run init and
     * onCreate again.
     */
    private boolean isInit = false;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        Log.d("fastaccess_Ane", ">>>>>>>HLSDKContext<<<<<<<<INIT" + activity);
        if (!isInit) {
            // 初始化sdk
            FastSdk.init(activity);
            // isInit is set only after both init and onCreate return, so an exception in either
            // lets the next call retry them.
            FastSdk.onCreate(activity);
            isInit = true;
        }
        FastSdk.applicationInit(context.getActivity(), new InitCallback() {
            @Override
            public void onInitSuccess(String msg) {
                Log.d("fastaccess_Ane", ">>>>>>>HLSDKContext<<<<<<<<onInitSuccess");

                JSONObject jsonObj = new JSONObject();
                // Numeric ids are concatenated with an empty string so that this JSON carries them
                // as strings. The login payload below puts the same ids in as raw values.
                jsonObj.put("channelId", FastSdk.getChannelInfo().getId() + "");
                jsonObj.put("channel", FastSdk.getChannelInfo().getChannel());
                // A null or empty biChannel is reported as the literal "unknow", so the field is
                // never blank.
                jsonObj.put("biChannel", Strings.isNullOrEmpty(FastSdk.getChannelInfo().getBiChannel()) ? "unknow" : FastSdk.getChannelInfo().getBiChannel());
                jsonObj.put("productId", FastSdk.getChannelInfo().getProductId() + "");
                Log.d("fastaccess_Ane", ">>>>>>>HLSDKContext<<<<<<<<INIT2");
                SDKExtension.callback(SDKContext.INIT_SUCCESS, jsonObj.toJSONString());
            }

            @Override
            public void onInitFail(String msg) {
                Log.d("fastaccess_Ane", ">>>>>>>HLSDKContext<<<<<<<<onInitFail");
                SDKExtension.callback(SDKContext.INIT_FAILURE, msg);
            }

        }, new LoginCallback() {

            @Override
            public void onLoginSuccess(UserLoginResponse userInfo, Object extra) {
                ChannelInfo channelInfo = FastSdk.getChannelInfo();
                JSONObject object = new JSONObject();
                object.put("uid", userInfo.getUid());
                object.put("userName", userInfo.getNickName());
                object.put("token", userInfo.getAccessToken());
                object.put("channelId", channelInfo.getId());
                // This channel value comes from the user response, not from the channel info used
                // for channelId and productId.
                object.put("channel", userInfo.getChannel());
                object.put("productId", channelInfo.getProductId());
                object.put("channelUid", userInfo.getChannelUid());
                SDKExtension.callback(SDKContext.LOGIN_SUCCESS, object.toJSONString());
            }

            @Override
            public void onLoginFailed(ReturnValue<?> returnValue, Object extra) {
                // Login failure and logout send an empty message. The ReturnValue and the extra
                // object are not forwarded.
                SDKExtension.callback(SDKContext.LOGIN_FAIL, "");
            }

            @Override
            public void onLogout(Object extra) {
                SDKExtension.callback(SDKContext.LOGOUT, "");
            }
        }, new PayCallback() {
            @Override
            public void onSuccess(String msg) {
                // Payment messages are forwarded unchanged under separate success and failure
                // codes.
                SDKExtension.callback(SDKContext.PAY_SUCCESS, msg);
            }

            @Override
            public void onFail(String msg) {
                SDKExtension.callback(SDKContext.PAY_FAIL, msg);
            }
        });
        return null;
    }

}
