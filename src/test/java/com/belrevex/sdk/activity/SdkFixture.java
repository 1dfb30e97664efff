package com.belrevex.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * A game activity that has initialised FastSdk against a fresh stand-in server; the callbacks write
 * to events ("init", "login <uid>", "loginFailed <msg>", "paid <msg>", "payFailed <msg>").
 * Its static part is the device's and the user's part on the SDK's screens.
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

    public FastAccessLoginActivity openLogin() {
        events.clear();
        return Robolectric.buildActivity(FastAccessLoginActivity.class, opened(game, () -> FastSdk.login(game, null))).setup().get();
    }

    public void login(String user, String password) {
        enter(openLogin(), user, password);
        await(() -> first("login "));
    }

    /** The user's part on the login screen. */
    public static void enter(FastAccessLoginActivity screen, String user, String password) {
        screen.userName.setText(user);
        screen.password.setText(password);
        screen.loginButton.performClick();
    }

    /**
     * Repeats the call until host starts a screen: the SDK's login gate and 5 s pay cooldown, shared by the JVM's
     * tests, refuse with a toast. An accepted call gets 6 s for its screen, so that no second one is accepted.
     */
    public static Intent opened(Activity host, Runnable call) {
        return waitFor(() -> {
            ShadowToast.reset();
            call.run();
            for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end && ShadowToast.shownToastCount() == 0; sleep(50)) {
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(host).getNextStartedActivity();
                if (next != null) return next;
            }
            sleep(500);
            return null;
        });
    }

    public FastAccessNotifyActivity openNotify(String item, int amount) {
        return Robolectric.buildActivity(FastAccessNotifyActivity.class, opened(game, () -> {
            events.clear();
            FastSdk.pay(game, new PayParams(item, amount, "cb-" + item), new PayCallback() {
                public void onSuccess(String m) { events.add("paid " + m); }
                public void onFail(String m) { events.add("payFailed " + m); }
            });
        })).setup().get();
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
        try {
            return waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; events " + events);
        }
    }

    /** Runs the main looper until get answers (20 s at most). */
    public static <T> T waitFor(Supplier<T> get) {
        for (long end = System.currentTimeMillis() + 20000; ; sleep(20)) {
            ShadowLooper.idleMainLooper();
            T value = get.get();
            if (value != null) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    public static Button button(Window window, String text) {
        return views(window.getDecorView(), Button.class).stream().filter(b -> text.equals(b.getText().toString())).findFirst().get();
    }

    /** Lines of this JVM's log (the file robolectric.logging names) holding text, but for the stand-in hosts' own. */
    public static List<String> loggedBySdk(String text) throws IOException {
        return java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("robolectric.logging"))).stream()
                .filter(l -> l.contains(text) && !l.startsWith("I/Unity: ") && !l.startsWith("I/AIR: ")).collect(java.util.stream.Collectors.toList());
    }

    /** The dialog on screen (not a request's progress dialog). */
    public static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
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
