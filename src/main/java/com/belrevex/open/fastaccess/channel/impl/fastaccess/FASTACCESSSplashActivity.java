package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.os.Bundle;

import com.belrevex.open.fastaccess.splash.SplashActivity;

/**
 * The FASTACCESS channel's splash screen: the placeholder images of hl_splash_images and
 * hl_splash_image_N, then RESULT_OK to the activity that started it for ACTIVITY_SPLASH.
 */
public class FASTACCESSSplashActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
