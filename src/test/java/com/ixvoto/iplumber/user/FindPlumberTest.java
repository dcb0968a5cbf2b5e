package com.ixvoto.iplumber.user;

import android.content.Intent;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.PushMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 search, J9 live availability, J10 favourites and J11 a plumber's page. */
public class FindPlumberTest extends AppTest {

    private String customerId;
    private String pipesId;
    private String drainsId;

    private void seed() throws Exception {
        customerId = customer("ann@mail.com");
        loggedIn(customerId, 1);
        pipesId = readyPlumber("bob@pipes.com", "Pipes");
        drainsId = plumber("dan@drains.com", "Drains", "10001", "2,3");
        post("add_rating", "userId", customerId, "plumberId", pipesId, "ratting", "4.0", "comment", "good");
        post("add_rating", "userId", customerId, "plumberId", pipesId, "ratting", "5.0", "comment", "great");
    }

    private int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private Plumber shown(UserSearchActivity search, String company) {
        for (Plumber plumber : search.pArr) {
            if (plumber.getCompanyname().equals(company)) {
                return plumber;
            }
        }
        return null;
    }

    @Test
    public void searchFiltersByLanguageAndZip() throws Exception {
        seed();
        UserSearchActivity search = open(UserSearchActivity.class, null);
        settle();
        ListView list = search.findViewById(R.id.lvPlumber);
        assertEquals(2, list.getAdapter().getCount());
        int pipes = search.pArr.indexOf(shown(search, "Pipes"));
        assertEquals("Pipes", rowText(list, pipes, R.id.tvCompanyName));
        assertEquals("Online", rowText(list, pipes, R.id.tvPlumberMode));
        assertEquals("Offline", rowText(list, 1 - pipes, R.id.tvPlumberMode));
        ViewGroup stars = list.getAdapter().getView(pipes, null, list).findViewById(R.id.ratingBar5);
        assertEquals(5, stars.getChildCount());
        assertEquals(R.drawable.star_select_small, drawableOf(stars.getChildAt(3)));
        assertEquals(R.drawable.star_half_small, drawableOf(stars.getChildAt(4)));

        ((CheckBox) search.findViewById(R.id.checkSpanish)).setChecked(true);
        settle();
        assertEquals(1, search.pArr.size());
        assertEquals("Drains", search.pArr.get(0).getCompanyname());
        ((CheckBox) search.findViewById(R.id.checkSpanish)).setChecked(false);
        settle();

        type(search, R.id.etZipcode, "73301");
        search.findViewById(R.id.etZipcode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertFalse(shadowOf((InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(1, search.pArr.size());
        assertEquals("Pipes", search.pArr.get(0).getCompanyname());

        type(search, R.id.etZipcode, "99999");
        search.findViewById(R.id.etZipcode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals("No plumber found", toast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pushFlipsAvailability() throws Exception {
        seed();
        post("add_favourite", "userId", customerId, "plumberId", drainsId);
        UserSearchActivity search = open(UserSearchActivity.class, null);
        UserFavouritePlumberActivity favourites = open(UserFavouritePlumberActivity.class, null);
        settle();
        Map<String, String> data = new HashMap<>();
        data.put("type", "5");
        data.put("pid", drainsId);
        data.put("available_switch", "2");
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();
        assertEquals("2", shown(search, "Drains").getAvailable_switch());
        ListView list = favourites.findViewById(R.id.lvFavourite);
        assertEquals("Online", rowText(list, 0, R.id.tvPlumberMode));
    }

    @Test
    public void favourites() throws Exception {
        seed();
        UserFavouritePlumberActivity none = open(UserFavouritePlumberActivity.class, null);
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvError).getVisibility());

        UserSearchActivity search = open(UserSearchActivity.class, null);
        settle();
        search.onProfileView(shown(search, "Pipes"));
        Intent page = nextStarted(search);
        PlumberExpandProfileActivity profile = open(PlumberExpandProfileActivity.class, page);
        settle();
        CheckBox favourite = profile.findViewById(R.id.checkb);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        settle();

        UserFavouritePlumberActivity listed = open(UserFavouritePlumberActivity.class, null);
        settle();
        ListView list = listed.findViewById(R.id.lvFavourite);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pipes", rowText(list, 0, R.id.tvCompanyName));

        PlumberExpandProfileActivity again = open(PlumberExpandProfileActivity.class, page);
        settle();
        favourite = again.findViewById(R.id.checkb);
        assertTrue(favourite.isChecked());
        favourite.performClick();
        settle();
        assertEquals("false", post("check_favourite", "userId", customerId, "plumberId", pipesId).getString("success"));
    }

    @Test
    public void plumberPage() throws Exception {
        seed();
        UserSearchActivity search = open(UserSearchActivity.class, null);
        settle();
        Intent page = new Intent().putExtra("data", shown(search, "Pipes"));
        PlumberExpandProfileActivity pipes = open(PlumberExpandProfileActivity.class, page);
        settle();
        assertEquals("Pipes", text(pipes, R.id.tvCompanyName));
        assertEquals("$ 30", text(pipes, R.id.tvCallRate));
        assertEquals(R.drawable.ic_plumber3, drawableOf(pipes.findViewById(R.id.imageView8)));
        ViewGroup stars = pipes.findViewById(R.id.rt);
        assertEquals(R.drawable.star_half_small, drawableOf(stars.getChildAt(4)));
        click(pipes, R.id.tvContinue);
        settle();
        Intent pay = nextStarted(pipes);
        assertEquals(UserPayForVideoCallActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(pipesId, ((Plumber) pay.getSerializableExtra("data")).getId());
        assertEquals("0", pay.getStringExtra(Intent.EXTRA_PACKAGE_NAME));

        PlumberExpandProfileActivity drains = open(PlumberExpandProfileActivity.class,
                new Intent().putExtra("data", shown(search, "Drains")));
        settle();
        assertEquals(R.drawable.ic_plumber2, drawableOf(drains.findViewById(R.id.imageView8)));
        click(drains, R.id.tvContinue);
        settle();
        assertEquals("This plumber is offline right now", toast());
        post("update_plumber_switch", "plumberId", drainsId, "available_switch", "2");
        click(drains, R.id.tvContinue);
        settle();
        assertEquals("This plumber can't take calls right now", toast());
    }
}
