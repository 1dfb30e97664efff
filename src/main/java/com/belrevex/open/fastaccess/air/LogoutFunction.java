/*
 * Asks FastSdk to log out for the current activity with a fixed string. It ignores AIR arguments
 * and returns null without any logout result.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.belrevex.open.fastaccess.channel.FastSdk;

/**
 * 登出
 */
public class LogoutFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.d("fastaccess_Ane", ">>>>>>>LogoutFunction<<<<<<<<1");
        // The second argument is a constant, so every logout passes the same value.
        FastSdk.logout(context.getActivity(), "logout1");
        Log.d("fastaccess_Ane", ">>>>>>>LogoutFunction<<<<<<<<2");
        return null;
    }

}
