/*
 * Wraps the androidx biometric prompt so a screen can ask for a fingerprint or face check and
 * receive the outcome through a callback it supplies. The constructor builds the prompt once
 * against the activity. Each call to showBiometricDialog builds fresh prompt settings and starts
 * an authentication that reports back through that callback.
 */
package uk.co.obsania.solacelivetracking.util;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricAuthenticationManager {

    private BiometricPrompt biometricPrompt;
    private BiometricManager biometricManager;

    public BiometricAuthenticationManager(FragmentActivity activity,
                                          BiometricPrompt.AuthenticationCallback authenticationCallback) {

        // The main-thread executor makes the supplied callback run on the UI thread, so it can
        // update views directly.
        Executor executor = ContextCompat.getMainExecutor(activity);
        biometricManager = BiometricManager.from(activity);
        biometricPrompt = new BiometricPrompt(activity, executor, authenticationCallback);
    }

    public void showBiometricDialog(String title, String description,
                                    String negativeButtonText) {

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setDescription(description)
                .setNegativeButtonText(negativeButtonText)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    public class CustomAuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }
    }
}
