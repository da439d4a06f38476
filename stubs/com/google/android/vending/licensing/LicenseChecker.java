// Stand-in for the Play licensing library's LicenseChecker. The licensing server can't be had, so
// the service's stand-in here always refuses; with no connected network it can't be reached and
// the answer is RETRY. The key is kept, not checked: these answers are not signed.
package com.google.android.vending.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LicenseChecker {
    private final Context mContext;
    private final Policy mPolicy;
    private final String mPublicKey;

    public LicenseChecker(Context context, Policy policy, String publicKey) {
        mContext = context;
        mPolicy = policy;
        mPublicKey = publicKey;
    }

    /**
     * Answers at once on this thread; the library calls back later, from another.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        int response = network != null && network.isConnected() ? Policy.NOT_LICENSED : Policy.RETRY;

        mPolicy.processServerResponse(response);
        if (mPolicy.allowAccess()) {
            callback.allow(response);
        } else {
            callback.dontAllow(response);
        }
    }
}
