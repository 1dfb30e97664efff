// Stand-in for the Adobe AIR runtime's activity result listener (com.adobe.air.HLActivityResultCallback), not on Maven Central.
package com.adobe.air;

import android.content.Intent;

public interface HLActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
