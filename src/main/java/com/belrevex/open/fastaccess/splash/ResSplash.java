/*
 * Splash step whose image is a drawable resource set directly on the view.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * A splash image from a drawable resource.
 */
public class ResSplash extends BaseImageSplash {

    private final int resId;

    public ResSplash(View mSplashLayout, ImageView mSplashImageView, int resId) {
        super(mSplashLayout, mSplashImageView);
        this.resId = resId;
    }

    @Override
    void loadImage(Activity context, ImageView imageView, LoadSplashCallback callback) {
        // Setting a resource is synchronous, so success is reported at once and onLoadFailed is
        // never called here.
        imageView.setImageResource(resId);
        callback.onLoadSuccess();
    }
}
