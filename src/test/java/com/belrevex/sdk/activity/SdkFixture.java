package com.belrevex.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * A game activity that has initialised FastSdk against a fresh stand-in server; the callbacks write
 * to events ("init", "login <uid>", "loginFailed <msg>", "paid <msg>", "payFailed <msg>").
 */
public class SdkFixture {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final StandInServer server;
    public final Activity game;

    public SdkFixture() throws IOException {
        server = StandInServer.start(0);
        server.useAsHttpProxy();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FastSdk.onCreate(game, new InitCallback() {
            public void onInitSuccess(String p) { events.add("init"); }
            public void onInitFail(String p) { events.add("initFail " + p); }
        });
        await(() -> shadowOf(game).getNextStartedActivity()); // the splash, for ACTIVITY_SPLASH (2)
        FastSdk.onActivityResult(game, 2, Activity.RESULT_OK, null);
        await(() -> first("init"));
        FastSdk.setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(UserLoginResponse r) { events.add("login " + r.getUid()); }
            public void onLoginFailed(String m) { events.add("loginFailed " + m); }
            public void onLogout(Object... p) { events.add("logout"); }
        });
    }

    /** Retries while the SDK's login frequency gate (shared by all tests of the JVM) holds it back. */
    public FastAccessLoginActivity openLogin() {
        events.clear();
        Intent intent = await(() -> {
            FastSdk.login(game, null);
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next == null) sleep(1000);
            return next;
        });
        return Robolectric.buildActivity(FastAccessLoginActivity.class, intent).setup().get();
    }

    public void login(String user, String password) {
        FastAccessLoginActivity screen = openLogin();
        screen.userName.setText(user);
        screen.password.setText(password);
        screen.loginButton.performClick();
        await(() -> first("login "));
    }

    /** Retries while the 5 s pay cooldown (shared by all tests of the JVM) refuses the pay. */
    public FastAccessNotifyActivity openNotify(String item, int amount) {
        Intent intent = await(() -> {
            events.clear();
            FastSdk.pay(game, new PayParams(item, amount, "cb-" + item), new PayCallback() {
                public void onSuccess(String m) { events.add("paid " + m); }
                public void onFail(String m) { events.add("payFailed " + m); }
            });
            for (int i = 0; i < 40 && first("payFailed") == null; i++) {
                Intent next = shadowOf(game).getNextStartedActivity();
                if (next != null) return next;
                idle();
            }
            return null;
        });
        return Robolectric.buildActivity(FastAccessNotifyActivity.class, intent).setup().get();
    }

    /** Pays through the notify screen; answers the order id. */
    public String pay(String item, int amount) {
        FastAccessNotifyActivity screen = openNotify(item, amount);
        screen.payButton.performClick();
        return await(() -> first("paid "));
    }

    public String first(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return e.substring(prefix.length());
        return null;
    }

    public <T> T await(Supplier<T> condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T t = condition.get();
            if (t != null) return t;
            sleep(50);
        }
        throw new AssertionError("timed out; events " + events);
    }

    public void idle() {
        sleep(50);
        ShadowLooper.idleMainLooper();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
