/*
 * Asks the Play app update service for this app's update info on each Initialize call and reports
 * the result asynchronously through the callback. Only a successful lookup reaches the callback,
 * so a failed query produces no call at all.
 */
package com.elsavio.appupdatenotifier;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateNotificatorPlugin implements IAppUpdateNotificatorPlugin {

    @Override
    public void Initialize(Context context, IAppUpdateNotificatorCallback callback) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(updateInfoResult -> {
            System.out.println(updateInfoResult.packageName() + ". Ver:" +
                    updateInfoResult.availableVersionCode());
            // True only for UPDATE_AVAILABLE; every other availability state is reported as false.
            callback.onUpdateAvailable(updateInfoResult.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE);
        });

        System.out.println("AppUpdateManager listener initialized!");
    }
}
