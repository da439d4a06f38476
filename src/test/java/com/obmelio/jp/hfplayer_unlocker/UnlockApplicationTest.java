/*
 * Robolectric tests of UnlockApplication's license check. They show that launching UnlockActivity
 * ends in a not-licensed dialog. They also show that each registered callback hears a result
 * exactly once, and that an offline check answers RETRY with no dialog.
 */
package com.obmelio.jp.hfplayer_unlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.vending.licensing.Policy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnlockApplicationTest {
    /**
     * Records each license result in order of arrival and ignores verification errors, so the
     * tests can count deliveries.
     */
    private static class Client implements UnlockApplication.IAppLicenceCheckCallback {
        final List<Integer> results = new ArrayList<>();

        public void onReciveLicenseResult(int aReason) {
            results.add(aReason);
        }

        public void onReciveVerificationError(int aReason) {
        }
    }

    private final UnlockApplication app = (UnlockApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsNotLicensedDialog() {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // Runs the work posted to the main looper so that any dialog exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ONKStringLvlNotLicenseDialogTitle), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.ONKStringLvlNotLicenseDialogMessage), shadowOf(dialog).getMessage());
        // Robolectric's default network is connected, so LicenseChecker.checkAccess answers
        // NOT_LICENSED.
        assertEquals(Policy.NOT_LICENSED, app.getLastResponse());
    }

    @Test
    public void eachRegisteredClientHearsTheResultOnce() {
        Client first = new Client(), second = new Client(), unregistered = new Client();
        app.registerAppLicenceCheckCallback(first);
        // Registering the same callback twice must still yield a single delivery, as asserted
        // below.
        app.registerAppLicenceCheckCallback(first);
        app.registerAppLicenceCheckCallback(second);
        // Null registrations and unregistrations must be tolerated without failing the check.
        app.registerAppLicenceCheckCallback(null);
        app.registerAppLicenceCheckCallback(unregistered);
        app.unregisterAppLicenceCheckCallback(unregistered);
        app.unregisterAppLicenceCheckCallback(null);

        // With a null activity the results are asserted at once, without idling the looper, so
        // they arrive synchronously.
        app.startLicenseCheck(null);

        assertEquals(List.of(Policy.NOT_LICENSED), first.results);
        assertEquals(List.of(Policy.NOT_LICENSED), second.results);
        assertEquals(List.of(), unregistered.results);
    }

    @Test
    public void offlineCheckRetriesThenTellsRetryWithoutDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes checkAccess answer RETRY instead of NOT_LICENSED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Client client = new Client();
        app.registerAppLicenceCheckCallback(client);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Policy.RETRY), client.results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Each check writes three retry log lines: 3 after the launch, and 6 after the second
        // check below.
        assertEquals(3, retryLogLines());

        app.startLicenseCheck(activity);
        assertEquals(6, retryLogLines());
    }

    private static int retryLogLines() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnlockApplication.TAG)) {
            if (item.msg.startsWith("License check retry")) {
                count++;
            }
        }
        return count;
    }
}
