/*
 * Starts a payment from three positional AIR arguments: the price as an int, then the game order
 * id and extra as strings. The call returns null at once. Any read failure rethrows as
 * IllegalStateException before FastSdk.pay is reached, so no payment starts with partial data.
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
 * 支付
 */
public class PayFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        int price = 0;
        String gameOrder = null;
        String extra = null;
        try {
            // At least three arguments are expected, in this order. A price that is not an integer
            // raises FRETypeMismatchException.
            price = args[0].getAsInt();
            gameOrder = args[1].getAsString();
            extra = args[2].getAsString();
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
        // FastSdk.pay takes the order id before the price, the reverse of the AIR argument order.
        FastSdk.pay(context.getActivity(), gameOrder, price, extra);
        return null;
    }

}
