package com.belrevex.open.fastaccess.channel.util;

import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private static final String ACCESS = "http://access.example/access_open_api";
    private StandInServer server;
    private Activity activity;
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        server.useAsHttpProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpTask task() {
        // Each call builds a new task with the same recording callback, so answers collects
        // results from every task in the test.
        return new HttpTask(activity, (status, msg) -> answers.add(new Object[]{status, msg}));
    }

    /** Runs the main looper until the task has answered on it; returns {status, msg}. */
    private Object[] answer() {
        return waitFor(() -> answers.isEmpty() ? null : answers.remove(0));
    }

    @Test
    public void answersWithStatus1BehindTheLoadingDialog() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // The pipe must go out URL-encoded, which gives name=a%7Cb in the recorded GET.
        params.put("name", "a|b");
        task().setUrl(ACCESS + "/test/testInvokeMethod.hl").setParams(params).executeOnHttpTaskExecutor();
        // executeOnHttpTaskExecutor shows a ProgressDialog by default, and the dialog is dismissed
        // once the answer arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        Object[] got = answer();
        assertEquals(1, got[0]);
        assertTrue((String) got[1], ((String) got[1]).contains("\"code\":\"SUCCESS\""));
        assertFalse(loading.isShowing());
        assertEquals("GET " + ACCESS + "/test/testInvokeMethod.hl?name=a%7Cb", server.getRequests().get(0));
    }

    @Test
    public void aFailureIsRetriedThenAnsweredWithStatus0() throws Exception {
        // Two retries after the first try make three requests to the 404 path.
        // setShowProgressDialog(false) is why no dialog exists at all.
        task().setUrl(ACCESS + "/no/such.hl").setRetiesTimes(2).setShowProgressDialog(false).execute();
        Object[] got = answer();
        assertEquals(0, got[0]);
        assertTrue((String) got[1], ((String) got[1]).contains("HTTP 404"));
        assertEquals(3, server.getRequests().size());
        assertNull(ShadowDialog.getLatestDialog());

        // With the server stopped, the next request never reaches it. The count stays at 3 and the
        // answer is status 0, while the default dialog is shown and then hidden.
        server.stop();
        task().setUrl(ACCESS + "/test/testInvokeMethod.hl?name=x").executeOnHttpTaskExecutor();
        got = answer();
        assertEquals(0, got[0]);
        assertEquals(3, server.getRequests().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
