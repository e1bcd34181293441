// Stand-in for Play Integrity's IntegrityTokenResponse; without Google Play none is ever made.
package com.google.android.play.core.integrity;

public final class IntegrityTokenResponse {
    private IntegrityTokenResponse() {
    }

    public String token() {
        return null;
    }
}
