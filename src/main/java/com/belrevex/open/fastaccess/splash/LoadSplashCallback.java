/*
 * Reports whether a splash image loaded or failed to load.
 */
package com.belrevex.open.fastaccess.splash;

public interface LoadSplashCallback {

    void onLoadSuccess();

    void onLoadFailed();
}
