/*
 * Starts an asynchronous server-list request: the first AIR argument goes to FastSdk.getServerList
 * as a string parameter, and the function returns null at once. The answer comes back later as a
 * status event. On success it carries the ServerInfos serialized to JSON by fastjson; on error it
 * carries only the failure message.
 */
package com.belrevex.open.fastaccess.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.GetServerListCallback;
import com.belrevex.open.fastaccess.channel.ServerInfos;

public class GetServerListFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String param = null;
        try {
            // Read failures rethrow unchecked, so the request is never started without its
            // parameter.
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
        FastSdk.getServerList(context.getActivity(), param, new GetServerListCallback() {

            @Override
            public void onSuccess(ServerInfos serverInfos) {
                // The ServerInfos object is turned into a JSON string here because status events
                // can carry only text.
                SDKExtension.callback(SDKContext.GETSERVERLIST_SUCCESS, JSON.toJSONString(serverInfos));
            }

            @Override
            public void onFail(String errorCode, String msg) {
                // Only msg is forwarded and errorCode is dropped, so ActionScript cannot tell
                // failures apart by code.
                SDKExtension.callback(SDKContext.GETSERVERLIST_FAIL, msg);
            }
        });
        return null;
    }

}
