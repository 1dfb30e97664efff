/*
 * Receives whether an app update is available as a single boolean.
 */
package com.elsavio.appupdatenotifier;

public interface IAppUpdateNotificatorCallback {
    void onUpdateAvailable(boolean isUpdateAvailable);
}
