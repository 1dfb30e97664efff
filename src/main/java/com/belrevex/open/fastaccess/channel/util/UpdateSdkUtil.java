package com.belrevex.open.fastaccess.channel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy;
import com.belrevex.sdk.common.Constants;
import com.belrevex.sdk.common.RStrings;

/**
 * SDK update check on the init config. Its value may name the newest SDK version
 * ("sdkVersionCode"), what an older one must do ("updateType": Constants.TIP_UPDATE or
 * FORCE_UPDATE), where to get it ("updateUrl") and why ("updateDesc").
 */
public class UpdateSdkUtil {

    /**
     * NOT_UPDATE unless the game's version code and the newest one are both numbers and the
     * game's is lower; then the config's updateType (TIP_UPDATE when it names neither).
     */
    private static int getUpdateType(String currentVersionCode, JSONObject config) {
        String newest = config.getString("sdkVersionCode");
        try {
            if (Long.parseLong(currentVersionCode.trim()) >= Long.parseLong(newest.trim())) {
                return Constants.NOT_UPDATE;
            }
        } catch (RuntimeException e) {
            return Constants.NOT_UPDATE;
        }
        return config.getIntValue("updateType") == Constants.FORCE_UPDATE ? Constants.FORCE_UPDATE : Constants.TIP_UPDATE;
    }

    /**
     * NOT_UPDATE goes on with start-up at once. TIP_UPDATE asks first: Update opens the download
     * page, and either button goes on. FORCE_UPDATE asks with no way to go on: Update opens the
     * download page, Exit ends the process.
     */
    public static void updateSdkVersion(final Context context, String currentVersionCode, String response,
                                        BuildPackageInfo buildPackageInfo,
                                        final ChannelInterfaceProxy.ApplicationInitCallback callback) {
        JSONObject config = JSON.parseObject(JSON.parseObject(response).getString("value"));
        int type = getUpdateType(currentVersionCode, config);
        LogUtil.i("updateSdkVersion current=" + currentVersionCode + ", newest=" + config.getString("sdkVersionCode") + ", type=" + type);
        if (type == Constants.NOT_UPDATE) {
            callback.execute();
            return;
        }
        final String url = config.getString("updateUrl");
        final boolean force = type == Constants.FORCE_UPDATE;
        new AlertDialog.Builder(context)
                .setTitle(buildPackageInfo.getChannelName())
                .setMessage(config.getString("updateDesc"))
                .setCancelable(false)
                .setPositiveButton(RStrings.get(RStrings.Key_Update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        if (!force) {
                            callback.execute();
                        }
                    }
                })
                .setNegativeButton(RStrings.get(force ? RStrings.Key_Exit : RStrings.Key_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            System.exit(0);
                        }
                        callback.execute();
                    }
                })
                .show();
    }

    /**
     * Tells the player that this package may not use the channel; start-up stops (the caller
     * reports the init failure).
     */
    public static void packageNameIllegal(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Package " + context.getPackageName() + " is not allowed to use this channel.")
                .setCancelable(false)
                .setPositiveButton(RStrings.get(RStrings.Key_Confirm), null)
                .show();
    }
}
