/*
 * Starts the channel login with an optional extra string taken from the first AIR argument, then
 * returns null. No callback is passed here, so this call itself returns no login result.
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

/**
 * 登录
 */
public class LoginFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.d("fastaccess_Ane", ">>>>>>>LoginFunction<<<<<<<<1");
        String extra = null;
        try {
            // Unlike the other functions, read failures here are only logged. extra stays null and
            // the login still goes ahead, though an empty args array still throws.
            extra = args[0].getAsString();
        } catch (IllegalStateException e) {
            Log.e("fastaccess", "error", e);
        } catch (FRETypeMismatchException e) {
            Log.e("fastaccess", "error", e);
        } catch (FREInvalidObjectException e) {
            Log.e("fastaccess", "error", e);
        } catch (FREWrongThreadException e) {
            Log.e("fastaccess", "error", e);
        }
        FastSdk.login(context.getActivity(), extra);
        Log.d("fastaccess_Ane", ">>>>>>>LoginFunction<<<<<<<<2");
        return null;
    }

}
