// Stand-in for Play Integrity's IntegrityTokenRequest.
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {
    /**
     * Unlike Play Integrity, this stub has no getter for the nonce, so nothing reads it back.
     */
    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
