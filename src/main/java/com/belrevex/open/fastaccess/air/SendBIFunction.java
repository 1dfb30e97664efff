/*
 * Sends an analytics event through the BI interface that FastSdk provides for the current
 * activity. The first AIR argument is the event name and the second is its parameter string. The
 * result message comes back later as a single SENDBI_RESULT event, with no separate success or
 * failure code.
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
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;

public class SendBIFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String event = null;
        String param = null;
        try {
            event = args[0].getAsString();
            // Both arguments must be readable strings. A failure on either one rethrows before any
            // data is sent.
            param = args[1].getAsString();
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
        // The BI interface is fetched again on every call rather than cached in this class.
        FastSdk.getBiInterface(context.getActivity()).sendBIData(event, param, new SendBICallback() {

            @Override
            public void onResult(String msg) {
                SDKExtension.callback(SDKContext.SENDBI_RESULT, msg);
            }
        });
        return null;
    }

}
