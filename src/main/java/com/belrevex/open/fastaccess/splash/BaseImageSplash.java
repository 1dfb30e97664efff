package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * A splash that shows one image: once loaded, the splash layout is made visible and the image
 * stays for SHOW_MILLIS; an image that fails to load is skipped at once.
 */
public abstract class BaseImageSplash implements Splash {

    static final long SHOW_MILLIS = 2000;

    private final View mSplashLayout;
    private final ImageView mSplashImageView;

    public BaseImageSplash(View mSplashLayout, ImageView mSplashImageView) {
        this.mSplashLayout = mSplashLayout;
        this.mSplashImageView = mSplashImageView;
    }

    /**
     * Puts the image into imageView on the UI thread, then reports through the callback.
     */
    abstract void loadImage(Activity context, ImageView imageView, LoadSplashCallback callback);

    @Override
    public void play(Activity context, final SplashListener listener) {
        loadImage(context, mSplashImageView, new LoadSplashCallback() {
            @Override
            public void onLoadSuccess() {
                mSplashLayout.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                }, SHOW_MILLIS);
            }

            @Override
            public void onLoadFailed() {
                listener.onFinish();
            }
        });
    }
}
