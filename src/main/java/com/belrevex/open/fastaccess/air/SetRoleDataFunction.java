/*
 * Bridges an AIR native-extension call to the channel SDK. The first argument is read as a JSON
 * object string, and its top-level fields are flattened into a string map. That map is handed to
 * FastSdk.setUserExtData along with the context's activity, and nothing is returned to the caller.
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
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SetRoleDataFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		String info;
		try {
			// Any failure reading the argument is logged and rethrown as IllegalStateException, so
			// the call never goes on without a string.
			info = args[0].getAsString();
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

		Map<String, String> map = stringToMap(info);
		FastSdk.setUserExtData(ctx.getActivity(), map);
		return null;
	}

	private Map<String, String> stringToMap(String info) {
		// Each top-level key appears once; the HashMap keeps no particular order of the fields.
		Map<String, String> result = new HashMap<String, String>();
		JSONObject json = JSON.parseObject(info);
		Iterator<String> iterator = json.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// A number or boolean, such as a level or vip value, is taken as its text.
			String value = json.getString(key);
			result.put(key, value);
		}
		return result;
	}

}
