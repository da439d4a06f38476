// Stand-in for the Play licensing library's ServerManagedPolicy, written from UnlockApplication's
// calls: it keeps the last answer and the retry count in memory.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private int mLastResponse = RETRY;
    private long mRetryCount = 0;
    private long mMaxRetries = 0;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void processServerResponse(int response) {
        mRetryCount = response == RETRY ? mRetryCount + 1 : 0;
        mLastResponse = response;
    }

    /**
     * Unlike the library, RETRY never allows access here, whatever the retry limits.
     */
    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }

    public int getLastResponse() {
        return mLastResponse;
    }

    public void setRetryCount(long retryCount) {
        mRetryCount = retryCount;
    }

    public long getRetryCount() {
        return mRetryCount;
    }

    public void setMaxRetries(long maxRetries) {
        mMaxRetries = maxRetries;
    }

    public long getMaxRetries() {
        return mMaxRetries;
    }
}
