/*
 * Holds splash entries in insertion order and plays them one by one. The finish callback of each
 * entry starts the next index. After the last entry, or at once if the list is empty, the caller's
 * listener fires.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * splash 播放队列
 */
public class SplashSequence {

    private List<Splash> list = new ArrayList<Splash>();

    public void addSplash(Splash splash) {
        list.add(splash);
    }

    public void play(Activity context, SplashListener listener) {
        play(context, listener, 0);
    }

    private void play(final Activity context, final SplashListener listener, final int index) {
        if (index >= list.size()) {
            listener.onFinish();
            return;
        }

        Log.d("fastaccess_XM","SplashSequence: play index=" + index);
        // The next entry starts only when this one reports finish. An entry that never calls back
        // stalls the sequence.
        list.get(index).play(context, new SplashListener() {
            @Override
            public void onFinish() {
                play(context, listener, index + 1);
            }
        });
    }

}
