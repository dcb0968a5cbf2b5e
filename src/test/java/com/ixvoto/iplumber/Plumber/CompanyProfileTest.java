/*
 * Checks the plumber's company profile screen, which loads the stored profile, validates fields
 * before saving, saves to the backend and uploads a picked picture. Each test logs a plumber in as
 * mode 2 and calls settle after opening, so the profile has loaded before any check. Saved values
 * are confirmed by reading get_plumber_profile back. The picture chooser and the price picker are
 * driven by feeding the launched intent's result back through receiveResult.
 */
package com.ixvoto.iplumber.Plumber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the company profile shows, checks and saves the plumber's details, and uploads a picture. */
public class CompanyProfileTest extends AppTest {

    /**
     * Returns the first profile record, and throws if the details array is empty.
     */
    private JSONObject profile(String id) throws Exception {
        return post("get_plumber_profile", "plumberId", id).getJSONArray("details").getJSONObject(0);
    }

    /**
     * Prefixing "" turns a null error into the text "null" instead of throwing, so a missing error
     * fails the assertion by value.
     */
    private String error(Activity activity, int id) {
        return "" + ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void showsChecksAndSaves() throws Exception {
        // The seeded language list "1,3" leaves the Hindi box checked on load.
        String id = plumber("bob@pipes.com", "Pipes", "73301", "1,3");
        loggedIn(id, 2);
        PlumberCompanyProfileActivity company = open(PlumberCompanyProfileActivity.class, null);
        settle();
        assertEquals("Pipes", text(company, R.id.etCompanyName));
        assertEquals("30", text(company, R.id.etCallRate));
        assertTrue(((CheckBox) company.findViewById(R.id.checkHindi)).isChecked());
        // The stored password is not placed in the field.
        assertEquals("", text(company, R.id.etPass));
        type(company, R.id.etPass, "secret1");

        type(company, R.id.etState, "");
        click(company, R.id.tvContinue);
        assertEquals("Enter State", error(company, R.id.etState));
        type(company, R.id.etState, "TX");
        // A rate of 5 is below the allowed $10–$100 range, so the rate field gets the error.
        type(company, R.id.etCallRate, "5");
        click(company, R.id.tvContinue);
        assertEquals("Please Enter CallRate Between $10 - $100", error(company, R.id.etCallRate));
        ((CheckBox) company.findViewById(R.id.checkEnglish)).setChecked(false);
        ((CheckBox) company.findViewById(R.id.checkHindi)).setChecked(false);
        // With both language boxes cleared, a valid rate still fails on the language check, which
        // is reported by toast rather than as a field error.
        type(company, R.id.etCallRate, "40");
        click(company, R.id.tvContinue);
        assertEquals("Please select known language", toast());

        ((CheckBox) company.findViewById(R.id.checkSpanish)).setChecked(true);
        type(company, R.id.etCompanyName, "Pipes & Sons");
        click(company, R.id.tvContinue);
        settle();
        assertEquals("Profile updated", toast());
        JSONObject saved = profile(id);
        assertEquals("Pipes & Sons", saved.getString("companyname"));
        assertEquals("40", saved.getString("video_call_rate"));
        assertEquals("2", saved.getString("language"));
    }

    @Test
    public void uploadsPictureThenPicksRate() throws Exception {
        String id = plumber("bob@pipes.com", "Pipes", "73301", "1");
        loggedIn(id, 2);
        PlumberCompanyProfileActivity company = open(PlumberCompanyProfileActivity.class, null);
        settle();
        click(company, R.id.lnChooseImage);
        // The first choose click asks for a permission. A denial shows the message_permission
        // dialog and starts a REQUEST_PERMISSIONS intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(company).getLastRequestedPermission();
        company.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(company.getString(R.string.message_permission), dialogMessage());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(company).getAction());

        // Once storage write is granted, the same click opens a chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(company, R.id.lnChooseImage);
        Intent chooser = nextStarted(company);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The picked file is returned as a file Uri. The upload finishes in the background, so the
        // test waits for the success toast.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "van.png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        Files.write(picked.toPath(), image);
        shadowOf(company).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> "Profile picture updated".equals(toast()));
        String photo = profile(id).getString("photo");
        // The stored photo URL points at the test backend and serves back exactly the bytes
        // written.
        assertTrue(photo.startsWith(backend.baseUrl()));
        try (InputStream in = new URL(photo).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        // A get_plumber listing with an empty language filter carries the same photo URL.
        assertEquals(photo, post("get_plumber", "language", "").getJSONArray("details").getJSONObject(0).getString("photo"));

        // The price picker returns the seek bar's progress, so a progress of 60 comes back as the
        // rate text "60".
        click(company, R.id.price);
        Intent pick = nextStarted(company);
        PriceActivity price = open(PriceActivity.class, pick);
        ((SeekBar) price.findViewById(R.id.seekBar)).setProgress(60);
        click(price, R.id.tvContinue);
        shadowOf(company).receiveResult(pick, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertEquals("60", text(company, R.id.etCallRate));
    }
}
