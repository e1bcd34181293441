// Stand-in for androidx.security.crypto's MasterKey: Robolectric has no Android Keystore, so no key
// is made; EncryptedSharedPreferences stand-in keeps plain preferences.
package androidx.security.crypto;

import android.content.Context;

public final class MasterKey {
    public enum KeyScheme {
        AES256_GCM
    }

    private MasterKey() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            return this;
        }

        public MasterKey build() {
            return new MasterKey();
        }
    }
}
