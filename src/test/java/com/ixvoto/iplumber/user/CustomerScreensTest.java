package com.ixvoto.iplumber.user;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J6 dashboard, J7 profile and J14 payment history of a customer. */
public class CustomerScreensTest extends AppTest {

    @Test
    public void dashboard() throws Exception {
        String id = customer("ann@mail.com");
        loggedIn(id, 1);
        ActivityController<UserDashboardActivity> controller = Robolectric.buildActivity(UserDashboardActivity.class).setup();
        UserDashboardActivity dashboard = controller.get();
        settle();
        assertEquals("pk_test_standin", Constant.stripe_publishkey);
        assertEquals("", Constant.stripe_secretkey);
        assertNull(dialogMessage());
        int[] entries = {R.id.search, R.id.favorite, R.id.payments, R.id.profile};
        Class<?>[] screens = {UserSearchActivity.class, UserFavouritePlumberActivity.class, UserPayHistoryActivity.class,
                UserProfileActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(dashboard, entries[i]);
            assertEquals(screens[i].getName(), nextStarted(dashboard).getComponent().getClassName());
        }

        post("user_login", "email", "ann@mail.com", "password", "secret1", "fcm_token", "another-phone");
        controller.pause().resume();
        settle();
        assertEquals("You might be login in another device.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(ChooseModeActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertFalse(prefs().getBoolean(Constant.isLogin, true));
        assertEquals("true", post("check_device", "id", id, "device_type", "2", "fcm_token", "another-phone")
                .getString("success"));
    }

    @Test
    public void profile() throws Exception {
        loggedIn(customer("ann@mail.com"), 1);
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        settle();
        assertEquals("Ann", text(profile, R.id.etName));
        assertEquals("73301", text(profile, R.id.etZipCode));
        assertEquals("Austin", text(profile, R.id.etCity));
        assertEquals("ann@mail.com", text(profile, R.id.etEmail));
        assertFalse(profile.findViewById(R.id.etEmail).isEnabled());
        assertEquals("", text(profile, R.id.etPass));

        type(profile, R.id.etCity, "Dallas");
        type(profile, R.id.etPass, "secret1");
        click(profile, R.id.tvContinue);
        settle();
        assertEquals("Profile updated", toast());
        assertEquals("Dallas", post("get_user_profile", "userId", Constant.userId).getJSONArray("details")
                .getJSONObject(0).getString("city"));

        type(profile, R.id.etMobile, "");
        click(profile, R.id.tvContinue);
        assertEquals("Enter Mobile", ((EditText) profile.findViewById(R.id.etMobile)).getError().toString());
    }

    @Test
    public void paymentHistory() throws Exception {
        String id = customer("ann@mail.com");
        loggedIn(id, 1);
        UserPayHistoryActivity empty = open(UserPayHistoryActivity.class, null);
        settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvError).getVisibility());

        String plumberId = readyPlumber("bob@pipes.com", "Pipes");
        String callId = post("pay_video_call", "userId", id, "plumberId", plumberId, "amount", "30", "stripe_token", "tok_1")
                .getJSONArray("details").getJSONObject(0).getString("id");
        post("add_tip", "userId", id, "plumberId", plumberId, "callId", callId, "tip", "5", "stripe_token", "tok_2");
        UserPayHistoryActivity history = open(UserPayHistoryActivity.class, null);
        settle();
        ListView list = history.findViewById(R.id.lvPayHistory);
        assertEquals(View.GONE, history.findViewById(R.id.tvError).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pipes", rowText(list, 0, R.id.tvCompanyName));
        assertEquals("5559876543", rowText(list, 0, R.id.tvMobile));
        assertEquals("Total: $30", rowText(list, 0, R.id.tvPaid));
        assertEquals("Tip: $5", rowText(list, 0, R.id.tvCardEnding));
        assertEquals(true, rowText(list, 0, R.id.tvDate).matches("Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
