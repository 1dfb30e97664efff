package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.fastsdk.unity.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FASTACCESSSplashActivityTest {

    /** Runs the main looper (no clock change) until get answers non-null. */
    private static <T> T await(Supplier<T> get) throws InterruptedException {
        T value;
        for (long end = System.currentTimeMillis() + 10000; (value = get.get()) == null; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        return value;
    }

    private static Integer shownColour(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : null;
    }

    private static boolean initSucceeded() {
        return ShadowLog.getLogsForTag("fastaccess_Unity").stream().anyMatch(l -> l.msg.equals("onInitSuccess"));
    }

    @Test
    public void initShowsThePlaceholdersInOrderAndTheSplashResultCompletesInit() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsHttpProxy();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.IntentForResult started = await(() -> shadowOf(main).getNextStartedActivityForResult());
            assertEquals(2, started.requestCode);
            assertEquals(FASTACCESSSplashActivity.class.getName(), started.intent.getComponent().getClassName());

            FASTACCESSSplashActivity splash = Robolectric.buildActivity(FASTACCESSSplashActivity.class, started.intent).setup().get();
            ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
            ImageView image = (ImageView) layout.getChildAt(0);
            // landscape asset, then drawables hl_splash_image_1 and _2, each for 2 s
            for (int colour : new int[]{0xffe02020, 0xff2040e0, 0xffe0c020}) {
                await(() -> Integer.valueOf(colour).equals(shownColour(image)) ? colour : null);
                assertEquals(View.VISIBLE, layout.getVisibility());
                assertFalse(splash.isFinishing());
                ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            }
            assertTrue(splash.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
            assertFalse(initSucceeded());

            shadowOf(main).receiveResult(started.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
            await(() -> initSucceeded() ? true : null);
            main.doInit("SDK", "onInit", "onLogin", "onPay", "");
            assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith("UnitySendMessage SDK onInit") && l.msg.contains("\"resultCode\":2")));
        } finally {
            server.stop();
        }
    }
}
