/*
 * Selects a game server with FastSdk.selectServer, passing the first AIR argument as a string
 * parameter, and returns null at once. Success and failure arrive later as status events. Success
 * carries an empty message; failure carries only the message text.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.SelectServerCallback;

public class SelectServerFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String param = null;
        try {
            // A missing or non-string argument rethrows as IllegalStateException, so selectServer
            // is never called without its parameter.
            param = args[0].getAsString();
        } catch (IllegalStateException e) {
            Log.e("fastaccess", "error", e);
            throw new IllegalStateException(e);
        } catch (FRETypeMismatchException e) {
            Log.e("fastaccess", "error", e);
            throw new IllegalStateException(e);
        } catch (FREInvalidObjectException e) {
            Log.e("fastaccess", "error", e);
            throw new IllegalStateException(e);
        } catch (FREWrongThreadException e) {
            Log.e("fastaccess", "error", e);
            throw new IllegalStateException(e);
        }
        FastSdk.selectServer(context.getActivity(), param, new SelectServerCallback() {

            @Override
            public void onSuccess() {
                SDKExtension.callback(SDKContext.SELECTSERVER_SUCCESS, "");
            }

            @Override
            public void onFail(String errCode, String msg) {
                // errCode is not forwarded, the same as in the server-list failure handler.
                SDKExtension.callback(SDKContext.SELECTSERVER_FAIL, msg);
            }
        });
        return null;
    }

}
