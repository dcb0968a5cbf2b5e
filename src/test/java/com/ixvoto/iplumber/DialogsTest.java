/*
 * Hosts ErrorDialogFragment and ProgressDialogFragment in the chooser activity and checks what
 * they show: the error dialog's title from the given string resource, its message and an OK
 * positive button, and the progress dialog's message from its resource.
 */
package com.ixvoto.iplumber;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.ixvoto.iplumber.dialog.ErrorDialogFragment;
import com.ixvoto.iplumber.dialog.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J25: the error and progress dialog fragments show what they are given. */
public class DialogsTest extends AppTest {

    @Test
    public void errorAndProgressDialogs() {
        AppCompatActivity host = open(ChooseModeActivity.class, null);
        ErrorDialogFragment.newInstance(R.string.app_name, "Payment failed").show(host.getSupportFragmentManager(), "error");
        idle();
        // Each dialog is read as the latest one after idling the main looper, so the checks follow
        // the order the fragments were shown.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is compared with the resolved string, since newInstance receives a resource id
        // rather than text.
        assertEquals(host.getString(R.string.app_name), shadowOf(error).getTitle().toString());
        assertEquals("Payment failed", shadowOf(error).getMessage().toString());
        assertEquals(host.getString(R.string.ok), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        ProgressDialogFragment.newInstance(R.string.proceed).show(host.getSupportFragmentManager(), "progress");
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.proceed), shadowOf(progress).getMessage().toString());
    }
}
