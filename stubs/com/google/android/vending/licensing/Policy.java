// Stand-in for the Play licensing library's Policy, written from UnlockApplication's calls.
package com.google.android.vending.licensing;

/**
 * The licensing service's answers, and what a policy does with them.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    /**
     * The library's form also takes the signed response data.
     */
    void processServerResponse(int response);

    boolean allowAccess();
}
