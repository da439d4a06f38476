/*
 * Registers this activity with the application as a license-result listener, starts the
 * application's license check with this activity as its argument, and logs each result or
 * verification error code it is given. It unregisters itself when destroyed.
 */
package com.obmelio.jp.hfplayer_unlocker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Launcher Activity: starts the application's license check and logs what it hears.
 */
public class UnlockActivity extends Activity implements UnlockApplication.IAppLicenceCheckCallback {
    static final String TAG = "UnlockActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UnlockApplication app = (UnlockApplication) getApplication();
        // Registering before the check starts lets a result delivered while startLicenseCheck is
        // still running reach this activity.
        app.registerAppLicenceCheckCallback(this);
        app.startLicenseCheck(this);
    }
    
    @Override
    protected void onDestroy() {
        ((UnlockApplication) getApplication()).unregisterAppLicenceCheckCallback(this);
        super.onDestroy();
    }
    
    public void onReciveLicenseResult(int aReason) {
        Log.i(TAG, "License result: (code=" + aReason + ")");
    }
    
    public void onReciveVerificationError(int aReason) {
        Log.w(TAG, "Verification error: (code=" + aReason + ")");
    }
}
