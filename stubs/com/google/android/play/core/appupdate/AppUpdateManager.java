// Stand-in for Play Core's AppUpdateManager (not on Maven Central). The stand-in store offers the version that is
// installed, so it reports no update; a package it cannot find fails the task.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        String packageName = context.getPackageName();
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
            // The store's version is the installed one.
            return new Task<>(new AppUpdateInfo(packageName, (int) installed.getLongVersionCode(),
                    UpdateAvailability.UPDATE_NOT_AVAILABLE), null);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<>(null, e);
        }
    }
}
