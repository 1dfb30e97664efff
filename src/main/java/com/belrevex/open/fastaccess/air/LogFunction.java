/*
 * Lets ActionScript write to the Android log: args[0] is read as a string and logged at debug
 * level under SDKContext.TAG, and the caller gets null back. Each read failure is logged under
 * "fastaccess" and rethrown wrapped in IllegalStateException.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * 日志
 */
public class LogFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String msg = null;
        // args[0] is the message. A read failure throws IllegalStateException before anything is
        // logged.
        try {
            // An empty args array throws ArrayIndexOutOfBoundsException, which none of these catch
            // clauses handle.
            msg = args[0].getAsString();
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
        Log.d(SDKContext.TAG, msg);
        return null;
    }

}
