// Stand-in for the Adobe AIR runtime's activity state listener (com.adobe.air.HLStateChangeCallback), not on Maven Central.
package com.adobe.air;

import android.content.res.Configuration;

public interface HLStateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration config);
}
