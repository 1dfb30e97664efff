/*
 * Tears down the SDK for the current activity. It ignores arguments and returns null.
 */
package com.belrevex.open.fastaccess.air;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.belrevex.open.fastaccess.channel.FastSdk;

/**
 * 释放sdk
 */
public class ReleaseFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.d("fastaccess_Ane", ">>>>>>>LJSDKContext<<<<<<<<Release");
        Activity activity = context.getActivity();

        // The activity-level onDestroy runs before the channel interface's applicationDestroy, the
        // reverse of onCreate followed by applicationInit in InitFunction.
        FastSdk.onDestroy(activity);

        // InitFunction's isInit flag is not reset here, so a later init call on the same instance
        // skips init and onCreate.
        FastSdk.getChannelInterface().applicationDestroy(activity);
        Log.d("fastaccess_Ane", ">>>>>>>LJSDKContext<<<<<<<<Release2");
        return null;
    }

}
