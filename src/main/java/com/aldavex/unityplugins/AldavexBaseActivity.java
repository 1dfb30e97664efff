/*
 * Subclasses the Unity player activity without adding any behaviour.
 */
package com.aldavex.unityplugins;

import com.unity3d.player.UnityPlayerActivity;

public class AldavexBaseActivity extends UnityPlayerActivity
{
}
