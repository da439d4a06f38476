package com.obmelio.jp.hfplayer_unlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host, as a user's launch would, and prints what it shows:
 * mvn -q test -Dtest=UnlockStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockStart {
    @Test
    public void start() {
        // Prints log lines to standard output with the run.
        ShadowLog.stream = System.out;
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown, as when the check answers RETRY.
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // Printed in decimal: NOT_LICENSED (0x0231) shows as 561, RETRY (0x0123) as 291.
        System.out.println("getLastResponse(): " + ((UnlockApplication) activity.getApplication()).getLastResponse());
    }
}
