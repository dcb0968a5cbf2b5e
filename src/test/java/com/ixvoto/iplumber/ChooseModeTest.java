/*
 * Checks that opening the chooser saves a non-empty FCM token to preferences and that each of its
 * two buttons starts the matching login screen.
 */
package com.ixvoto.iplumber;

import com.ixvoto.iplumber.Plumber.PlumberLoginActivity;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.user.UserLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J2: the chooser keeps an FCM token and opens the login of the mode picked. */
public class ChooseModeTest extends AppTest {

    @Test
    public void keepsTokenAndOpensLogins() {
        ChooseModeActivity chooser = open(ChooseModeActivity.class, null);
        idle();
        assertFalse(prefs().getString(Constant.FCMToken, "").isEmpty());

        click(chooser, R.id.tvNeedPlumber);
        // Advances the main looper 150 ms before reading the started activity, so a start posted
        // with a delay up to that is still seen.
        idleFor(150);
        assertEquals(UserLoginActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        click(chooser, R.id.tvIamPlumber);
        idleFor(150);
        assertEquals(PlumberLoginActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
    }
}
