/*
 * Sends an audit record to the server when a user logs in or opens the app, describing the device,
 * OS and app version. The request is a POST built from a form-style string. The only reaction to
 * its outcome is printing any exception.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.util.settings.AppSettings;

public class LoginAuditManager {

    /**
     * Silently does nothing when context or userId is missing. The action name comes from
     * LoginAuditType.toString rather than the constant name, so LOGIN is sent as Login.
     */
    public static void executeLoginAudit(Context context, UUID userId, LoginAuditType loginAuditType) {
        if (context == null || userId == null) {
            return;
        }

        SolaceApiTask task = SolaceApiTask.post(context, "auditLog/insertByName", String.format("actionName=%s&userId=%s&platformName=Android&device=%s&os=%s&version=%s", loginAuditType.toString(), userId, getDeviceName(), getOS(), new AppSettings(context).getAppVersion()));

        task.setCallback((abstractTask, exception) -> {
            if (exception != null) {
                exception.printStackTrace();
            }
        });
        task.execute();
    }

    /**
     * Avoids repeating the maker when the model already starts with it; the check is
     * case-sensitive. For example, maker "maker" with model "maker m1" gives "Maker M1", while
     * model "m1" gives "Maker m1", with the model left as it is.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after each run of whitespace. The flag survives non-letters, so
     * "1abc def" becomes "1Abc Def". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Formatted as the API level, a dash, and the release string.
     */
    private static String getOS() {
        return Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
    }

    public enum LoginAuditType {
        LOGIN,
        OPEN_APP;

        /**
         * These strings are the action names the server receives. The final throw can only run if
         * a constant is added without a matching case.
         */
        @Override
        public String toString() {
            switch (this) {
                case LOGIN:
                    return "Login";

                case OPEN_APP:
                    return "Open App";
            }
            throw new UnsupportedOperationException(getClass().getSimpleName());
        }
    }
}
