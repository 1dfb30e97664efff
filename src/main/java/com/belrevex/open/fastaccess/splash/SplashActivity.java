/*
 * Builds a fullscreen splash screen in code and plays a queue of splash images, taking asset files
 * first and then numbered drawables. When the queue ends it finishes with RESULT_OK. The queue is
 * filled only by initView, through addSplash. If initView has not run by onResume, the empty queue
 * finishes at once and the activity closes. Each onResume replays the queue from the first entry.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;

/**
 * 抽象splash 界面
 */
public abstract class SplashActivity extends Activity {

    public static final String BACKGROUNDCOLOR_KEY = "backgroundColor";
    public static final String ORIENTATION_KEY = "orientationKey";
    private SplashSequence sequence = new SplashSequence();//任务队列

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which initView calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 初始化view
     */
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(getBackgroundColor());
        relativeLayout.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView splashImageView = new ImageView(this);
        splashImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        relativeLayout.addView(splashImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Defaults to landscape when the intent has no orientation extra.
        boolean landscape = getIntent().getBooleanExtra(ORIENTATION_KEY,true);
        addSplash(landscape,relativeLayout,splashImageView);
        setContentView(relativeLayout, layoutParams);//设置RelativeLayout为内容视图
    }

    /**
     * Queues every file under hl_splash_images/landscape or /portrait, then drawables named
     * hl_splash_image_N, where N starts at the asset count. For example, with two asset files,
     * both become AssetSpash entries, and the drawable lookup begins at hl_splash_image_2.
     */
    protected void addSplash(boolean landscape ,View mSplashLayout, ImageView mSplashImageView) {
        String assetsDir = "hl_splash_images";
        if(landscape){
            assetsDir += "/landscape";
        }else{
            assetsDir += "/portrait";
        }
        // Starts empty, so a failed list() leaves zero assets, and the log, sort and loops below
        // still run.
        String[] assetsPaths = new String[0];
		try {
			assetsPaths = getAssets().list(assetsDir);
		} catch (IOException e) {
			Log.e("XM" , "load assets splash error",e);
		}
        Log.d("XM", "assetsPaths size " + assetsPaths.length);
        // The sort is lexicographic, so "10.png" plays before "2.png".
        Arrays.sort(assetsPaths);
        for (String assetsPath : assetsPaths) {
            Log.d("XM", "assets splash " + assetsPath);
        }
        // 资源图片的编号接在assets图片数量之后
        int i = 0;
        for (; i < assetsPaths.length; i++) {
            sequence.addSplash(new AssetSpash(mSplashLayout, mSplashImageView,assetsDir +"/" + assetsPaths[i]));
        }
        // Stops at the first missing number, so any drawable after a gap in the numbering is never
        // queued.
        while (true) {
            int identifier = getResources().getIdentifier("hl_splash_image_" + i, "drawable", getPackageName());//手动取resource
            if (identifier == 0) {
                break;
            }
            sequence.addSplash(new ResSplash(mSplashLayout, mSplashImageView,identifier));//添加任务
            i++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XM", "onresume");
        sequence.play(this, new SplashListener() {
            @Override
            public void onFinish() {
                onSplashStop();//开屏结束
            }
        });
    }

    /**
     * Runs when the whole sequence has played. It returns RESULT_OK to the activity that started
     * this one.
     */
    public void onSplashStop(){
        Log.d("fastaccess_XM","AccessSplashActivity: onSplashStop");
        setResult(Activity.RESULT_OK);
        finish();//结束
    }

    public SplashSequence getSequence() {
        return sequence;
    }

    /**
     * 返回splash 界面的背景色
     *
     * @return
     */
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * The back key is swallowed, so the user cannot leave before the sequence ends.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
