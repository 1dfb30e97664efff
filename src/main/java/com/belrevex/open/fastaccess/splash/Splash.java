package com.belrevex.open.fastaccess.splash;

import android.app.Activity;

/**
 * One step of a SplashSequence; it calls the listener's onFinish when it is done.
 */
public interface Splash {

    void play(Activity context, SplashListener listener);
}
