/*
 * Drives the splash screen under Robolectric and checks that it shows three images in order, two
 * seconds each, and then finishes with RESULT_OK. Each image is told apart by its top-left pixel.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash that init starts; FastSdkTest hands its result back to the game. */
@RunWith(RobolectricTestRunner.class)
public class FASTACCESSSplashActivityTest {

    /**
     * Answers the top-left pixel of the shown bitmap, or null while the drawable is not a
     * BitmapDrawable, so that waitFor keeps polling.
     */
    private static Integer shownColour(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : null;
    }

    @Test
    public void showsTheAssetThenTheDrawablesTwoSecondsEachThenAnswersOk() {
        FASTACCESSSplashActivity splash = Robolectric.buildActivity(FASTACCESSSplashActivity.class).setup().get();
        // The content view's first child is the splash layout, and that layout's first child is
        // the ImageView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        // landscape asset, then drawables hl_splash_image_1 and _2
        for (int colour : new int[]{0xffe02020, 0xff2040e0, 0xffe0c020}) {
            // waitFor runs the main looper every 20 ms until this pixel is shown, failing after 20
            // s.
            waitFor(() -> Integer.valueOf(colour).equals(shownColour(image)) ? colour : null);
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertFalse(splash.isFinishing());
            // Moving the main looper's clock on by 2000 ms ends the current image. After the third
            // image this finishes the activity.
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
