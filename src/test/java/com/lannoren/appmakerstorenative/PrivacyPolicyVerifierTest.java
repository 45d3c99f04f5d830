/*
 * Checks the privacy-policy dialog shown when the app starts: it appears with the agreement text,
 * closes once accepted, stays away on a later start, and is not shown at all when the backend
 * status marks the app as protected. Before each test, the verifier's static flag is cleared by
 * reflection and Robolectric's dialog records are reset, so each test sees only the dialogs it
 * raised itself. Calling newProcess again in the middle of a test plays a restart of the app's
 * process.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyPolicyVerifierTest extends AppTest {

    @Before
    public void newProcess() throws Exception {
        // the verifier remembers, for the process's lifetime, that it has asked
        java.lang.reflect.Field verified = PrivacyPolicyVerifier.class.getDeclaredField("isVerified");
        verified.setAccessible(true);
        // The field is static, so the receiver passed is null; without this reset a dialog
        // answered in one test would stay suppressed in the next.
        verified.setBoolean(null, false);
        // Clearing both records lets getLatestAlertDialog return null when no new dialog appears,
        // which the null checks below depend on.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    @Test
    public void askedAtStartUntilAccepted() throws Exception {
        startApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.by_using_app_you_agree_policy),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal runs through the main looper, so it is idled before the dialog is checked
        // as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // With the in-memory flag cleared again, the absence of a dialog on this second start can
        // only come from the acceptance being kept outside that flag.
        newProcess();
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notAskedWhenTheAppIsProtected() {
        // The backend data is changed before the start so the app reads the protected status on
        // its first load.
        Backend.data().getAsJsonObject("status").addProperty("is_protection", true);
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
