// Stand-in for Play Integrity's IntegrityManagerFactory.
package com.google.android.play.core.integrity;

import android.content.Context;

/**
 * Ignores the context, which Play Integrity's factory uses to reach Google Play.
 */
public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
