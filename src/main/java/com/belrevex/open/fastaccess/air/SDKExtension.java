/*
 * AIR extension entry point. It creates the SDKContext and keeps it in a static field so every
 * function's callbacks can dispatch status events to ActionScript.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDKExtension implements FREExtension {

    /**
     * createContext sets this field, and callback needs it. Calling callback before a context
     * exists throws NullPointerException, and each new createContext replaces the target for all
     * later events.
     */
    public static SDKContext context;

    @Override
    public FREContext createContext(String contextType) {
        Log.d("fastaccess_Ane", "createContext: FREExtension");
        context = new SDKContext();
        return context;
    }

    /**
     * Logs only the event's name: a login's message holds the user's access token.
     */
    public static void callback(String fn, String msg) {
        Log.d("fastaccess_Ane", "前 fun:" + fn);
        // Null becomes an empty string so ActionScript always receives a string, matching the
        // empty messages sent for login failure and logout.
        if (msg == null){
            msg = "";
        }
        // dispatchStatusEventAsync queues the event, so ActionScript receives it after this method
        // returns, not during the call.
        context.dispatchStatusEventAsync(fn, msg);
        Log.d("fastaccess_Ane", "fun:" + fn);

    }

    @Override
    public void dispose() {
        Log.d("fastaccess_Ane", "HLSDKExtension****<<<<<>>>>>>>dispose");

    }

    @Override
    public void initialize() {
        Log.d("fastaccess_Ane", "HLSDKExtension****<<<<<>>>>>>>initialize");

    }

}
