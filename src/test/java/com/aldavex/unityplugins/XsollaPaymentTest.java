/*
 * Tests Xsolla purchases in two ways. One goes through the activity's result listeners, with
 * request code 1234. The other goes through a headless fragment that adds itself, starts the pay
 * screen and removes itself. Results are fed back with Robolectric's receiveResult. A success
 * needs RESULT_OK and a "status" extra of "COMPLETED"; everything else ends in onFailed.
 */
package com.aldavex.unityplugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elsavio.xsollapayment.XsollaPaymentCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** Purchases through the activity's result listeners and through the head-less fragment. */
@RunWith(RobolectricTestRunner.class)
public class XsollaPaymentTest {
    /**
     * Both purchase paths report into this one list, in call order.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final XsollaPaymentCallback callback = new XsollaPaymentCallback() {
        public void onSuccess() { outcomes.add("success"); }
        public void onFailed() { outcomes.add("failed"); }
    };
    private StandInServer server;
    private AldavexNativeActivity activity;

    @Before
    public void launch() throws Exception {
        // This reuses the activity test's server and launch, so the start-up report has already
        // arrived.
        server = AldavexNativeActivityTest.serve();
        activity = AldavexNativeActivityTest.launch(server).get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * This is the result data the tests treat as a finished payment.
     */
    private static final Intent COMPLETED = new Intent().putExtra("status", "COMPLETED");

    /**
     * Counts one "Elsavio" log line for each result that XsollaPayment handled.
     */
    private int handledResults() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Elsavio"))
            if (item.msg.startsWith("XsollaPayment.onActivityResult requestCode")) n++;
        return n;
    }

    @Test
    public void purchaseThroughActivityListeners() {
        List<Integer> seenByOthers = new ArrayList<>();
        // These flags take the activity-listener path. The pay activity is started for result with
        // request code 1234.
        com.elsavio.xsollapayment.XsollaPayment.Purchase("tok-1", callback, true, false);
        // This listener is added after Purchase and still sees every result, which shows results
        // reach all listeners.
        activity.AddListener((requestCode, resultCode, data) -> seenByOthers.add(requestCode));
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, pay.requestCode);
        // The purchase token appears in the pay intent's data URI.
        assertTrue(pay.intent.getData().toString().contains("tok-1"));
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, COMPLETED);

        com.elsavio.xsollapayment.XsollaPayment.Purchase("tok-2", callback, true, false);
        // A cancelled result with null data gives onFailed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success", "failed"), outcomes);
        assertEquals(List.of(1234, 1234), seenByOthers);

        // The pay listener removed itself: a stray result no longer reaches XsollaPayment.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, COMPLETED);
        // Only the two results from earlier purchases were handled.
        assertEquals(2, handledResults());
        // Other listeners still get the stray result, giving three in total.
        assertEquals(3, seenByOthers.size());
    }

    @Test
    public void purchaseThroughHeadlessFragment() {
        // These flags take the headless-fragment path, using the fragment's RC_PAYSTATION request
        // code.
        XsollaPayment.Purchase(activity, "tok-3", callback, false, true);
        // The fragment is added through the fragment manager, so the pay activity starts only
        // after this idle.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XsollaPaymentFragment.RC_PAYSTATION, pay.requestCode);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("XsollaPaymentFragment"));
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, COMPLETED);
        ShadowLooper.idleMainLooper();
        // After handling the result the fragment removes itself, so no fragment tag is left.
        assertNull(activity.getFragmentManager().findFragmentByTag("XsollaPaymentFragment"));

        XsollaPayment.Purchase(activity, "tok-4", callback, false, true);
        ShadowLooper.idleMainLooper();
        // RESULT_OK with no status extra gives onFailed. OK alone is not a success.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success", "failed"), outcomes);
        assertNull(activity.getFragmentManager().findFragmentByTag("XsollaPaymentFragment"));
    }
}
