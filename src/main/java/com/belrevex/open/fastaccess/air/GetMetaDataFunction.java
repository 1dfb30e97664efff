/*
 * Reads a metadata key from the first AIR argument and looks it up with FastSdk.getMetaDataConfig
 * for the current activity. The result goes back synchronously as an AIR string. Any failure while
 * reading the key or building the result is logged and rethrown as IllegalStateException, so the
 * caller never gets a partial value.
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

public class GetMetaDataFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String meta = null;
        try {
            // At least one argument is required. An empty args array throws
            // ArrayIndexOutOfBoundsException here, and none of the catches below handle it.
            meta = args[0].getAsString();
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
        // This is reached only after the key was read, because every catch above rethrows.
        try {
            return FREObject.newObject(FastSdk.getMetaDataConfig(context.getActivity(), meta));
        } catch (FREWrongThreadException e) {
            Log.e("fastaccess", "error", e);
            throw new IllegalStateException(e);
        }
    }

}
