/*
 * Gives Unity a static way to send a validation log: Init stores an Activity, and the first
 * SendLog builds one shared ValidationLogSender from it, falling back to
 * UnityPlayer.currentActivity if Init was never called.
 */
package com.aldavex.unityplugins;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ValidationLogSenderUnityApi
{
    private static ValidationLogSender GetLogSender()
    {
        if(validationLogSender == null)
        {
            if (Activity == null)
                Activity = UnityPlayer.currentActivity;

            validationLogSender = new ValidationLogSender(Activity);
        }

        return validationLogSender;
    }

    public static void Init(Activity activity)
    {
        // Has an effect only before the first SendLog, because the sender is built once and kept
        // afterwards.
        Activity = activity;
    }

    public static void SendLog(String displayName)
    {
        GetLogSender().SendLog(displayName);
    }

    private static Activity Activity = null;
    private static ValidationLogSender validationLogSender = null;
}
