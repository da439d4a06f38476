// Stand-in for the Play licensing library's AESObfuscator: only its constructor is called, and the
// stand-in policy keeps its answers in memory, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores its arguments; the library's constructor derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
