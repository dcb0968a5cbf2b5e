package com.ixvoto.iplumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoto.iplumber.Utils.Constant;

import com.stripe.android.Stripe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the screen tests: a fresh backend stand-in per test, the app pointed at it,
 * and helpers that act as a user would (type, click, wait for the reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0);
        Constant.BASE_URL = backend.baseUrl();
        Constant.userId = "";
        Constant.stripe_publishkey = "";
        Stripe.setApprovedForTest(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.pref, 0);
    }

    /** Keeps the given login in the preferences, as a login screen does. */
    protected void loggedIn(String id, int mode) {
        prefs().edit().putBoolean(Constant.isLogin, true).putString(Constant.UIdKEY, id).putInt(Constant.loginMode, mode)
                .putString(Constant.FCMToken, mode == 1 ? "token-c" : "token-p").commit();
        Constant.userId = id;
    }

    /** Posts a form to the backend stand-in as the app would and returns the reply. */
    protected JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + endpoint + ".php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Signs up a customer through the backend and returns the customer's id. */
    protected String customer(String email) throws Exception {
        return post("user_signup", "name", "Ann", "city", "Austin", "address", "1 Main St", "pincode", "73301",
                "state", "TX", "mobile", "5551234567", "email", email, "password", "secret1", "fcm_token", "token-c")
                .getJSONArray("details").getJSONObject(0).getString("id");
    }

    /** Signs up a plumber through the backend and returns the plumber's id. */
    protected String plumber(String email, String company, String zip, String languages) throws Exception {
        return post("plumber_signup", "name", "Bob", "companyname", company, "address", "2 Pipe Rd", "zipcode", zip,
                "state", "TX", "mobile", "5559876543", "email", email, "password", "secret1", "state_licence", "L-1",
                "video_call_rate", "30", "fcm_token", "token-p", "language", languages)
                .getJSONArray("details").getJSONObject(0).getString("id");
    }

    /** Signs up a plumber who is online and has bought a package of calls. */
    protected String readyPlumber(String email, String company) throws Exception {
        String id = plumber(email, company, "73301", "1");
        post("update_plumber_switch", "plumberId", id, "available_switch", "2");
        post("buy_package", "plumberId", id, "package_id", "1", "stripe_token", "tok_setup");
        return id;
    }

    /** The text of a view in the list's row at the position, as the adapter binds it. */
    protected String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Waits until every server call the screen made has been answered and handled. */
    protected void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (long deadline = System.currentTimeMillis() + 10000; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    /** Taps continue on a forgot-password screen; returns the reset code the stand-in printed for email. */
    protected String requestResetCode(Activity forget, String email) throws InterruptedException {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            click(forget, R.id.tvContinue);
            settle();
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("Reset code for " + Pattern.quote(email) + ": (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the dialog shown last, or null when none is showing. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
