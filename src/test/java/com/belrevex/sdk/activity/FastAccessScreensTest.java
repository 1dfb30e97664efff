package com.belrevex.sdk.activity;

import static com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY;
import static com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl.SP_LOGIN_TYPE;
import static com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastAccessScreensTest {
    private SdkFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new SdkFixture();
    }

    @After
    public void tearDown() {
        fx.server.stop();
    }

    @Test
    public void loginScreenRemembersTheLastAcceptedUserAndAFailureKeepsIt() {
        fx.login("player2", "secret2");
        assertEquals("account", PreferencesUtils.getString(fx.game, SP_LOGIN_TYPE));

        FastAccessLoginActivity screen = fx.openLogin();
        assertEquals("player2", screen.userName.getText().toString());
        assertEquals("secret2", screen.password.getText().toString());
        // Only the name changes while secret2 stays in the password field, so the server rejects
        // the login as "wrong password".
        screen.userName.setText("demo");
        screen.loginButton.performClick();
        assertEquals("wrong password", fx.await(() -> fx.first("loginFailed ")));
        assertTrue(screen.isFinishing());
        assertEquals("player2", PreferencesUtils.getString(fx.game, SP_LOGIN_UN_KEY));
        assertEquals("secret2", PreferencesUtils.getString(fx.game, SP_LOGIN_PWD_KEY));
        // The held login response keeps uid 10002 through the failed attempt.
        assertEquals(10002L, (long) AbstractChannelInterfaceImpl.userLoginResponse.getUid());
    }

    @Test
    public void notifyScreenFailsOnCancelAndOnAnOrderAlreadyPaid() {
        fx.login("demo", "demo123");
        FastAccessNotifyActivity first = fx.openNotify("gem", 300);
        first.payButton.performClick();
        String orderId = fx.await(() -> fx.first("paid "));

        // Building a second screen from the first screen's intent reuses the order that was just
        // paid.
        FastAccessNotifyActivity again = Robolectric.buildActivity(FastAccessNotifyActivity.class, first.getIntent()).setup().get();
        again.payButton.performClick();
        assertEquals("支付失败: failed", fx.await(() -> fx.first("payFailed ")));
        assertTrue(again.isFinishing());

        // Clearing events lets first("payFailed ") find this cancel's answer rather than the one
        // from the repeated payment.
        fx.events.clear();
        // The validate count before the cancel, compared afterwards to show that cancelling sends
        // no request.
        long sent = notifications();
        FastAccessNotifyActivity cancelled = Robolectric.buildActivity(FastAccessNotifyActivity.class, first.getIntent()).setup().get();
        cancelled.cancelButton.performClick();
        assertEquals("支付取消", fx.await(() -> fx.first("payFailed ")));
        assertTrue(cancelled.isFinishing());
        assertEquals(sent, notifications());
        // The paid order was still validated with its order id earlier in the test.
        assertTrue(fx.server.getRequests().stream().anyMatch(r -> r.contains("validate_fastaccess.hl") && r.contains("orderId=" + orderId)));
    }

    /**
     * Counts every validate_fastaccess.hl request the server has recorded so far.
     */
    private long notifications() {
        return fx.server.getRequests().stream().filter(r -> r.contains("validate_fastaccess.hl")).count();
    }
}
