/*
 * Starts an update check for a context, reporting through the given callback.
 */
package com.elsavio.appupdatenotifier;

import android.content.Context;

public interface IAppUpdateNotificatorPlugin {
    void Initialize(Context context, IAppUpdateNotificatorCallback callback);
}
