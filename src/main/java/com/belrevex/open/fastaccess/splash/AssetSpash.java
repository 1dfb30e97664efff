/*
 * Decodes a splash image from the app's assets on a background thread and shows it in the given
 * ImageView. It then reports success or failure through the callback on the UI thread.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class AssetSpash extends BaseImageSplash {

    private String assetPath;

    public AssetSpash(View mSplashLayout, ImageView mSplashImageView,String assetPath) {
        super(mSplashLayout,mSplashImageView);
        this.assetPath = assetPath;
    }

    @Override
    void loadImage(Activity context, ImageView imageView,LoadSplashCallback callback) {
        // doInBackground reads the path from the assetPath field, not from params. Decoding runs
        // off the main thread, and the view is touched only in onPostExecute, which runs on the UI
        // thread.
        new AsyncTask<String, Object, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                try (InputStream in = context.getAssets().open(assetPath)) {
                    // decodeStream returns null for data it cannot decode, so undecodable files
                    // take the same onLoadFailed path as an IOException.
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e("fastaccess_XM" , "load asset splash failed : " + assetPath , e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                    callback.onLoadSuccess();
                }else{
                    callback.onLoadFailed();
                }
            }
        }.execute(assetPath);
    }
}
