/*
 * Receives the end of a splash step, shown or skipped.
 */
package com.belrevex.open.fastaccess.splash;

public interface SplashListener {

    void onFinish();
}
