/*
 * Returns the channel string from FastSdk's channel info to ActionScript synchronously and ignores
 * any arguments.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.belrevex.open.fastaccess.channel.FastSdk;

public class GetChannelLabelFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            return FREObject.newObject(FastSdk.getChannelInfo().getChannel());
        } catch (FREWrongThreadException e) {
            Log.e("fastaccess", "error", e);
            // FREFunction.call cannot throw checked exceptions, so a wrong-thread failure is
            // logged and rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

}
