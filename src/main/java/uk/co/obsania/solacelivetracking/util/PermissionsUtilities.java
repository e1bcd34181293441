/*
 * Checks Android runtime permissions and asks for them, first showing a rationale in a Snackbar
 * when the system says one is due. The request result arrives through the activity's
 * permission-result callback with the given request code, where isRequestedPermissionNowGranted
 * can read it.
 */
package uk.co.obsania.solacelivetracking.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import uk.co.obsania.solacelivetracking.R;

public class PermissionsUtilities {
    private static final int MAX_SNACKBAR_LINES = 5;

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestRunTimePermission(Activity activity, String permission, String rationale, View root, int permissionRequestCode) {
        requestRunTimePermissions(activity, new String[]{permission}, rationale, root, permissionRequestCode);
    }

    /**
     * If any permission in the array needs a rationale, the whole set waits for the user to tap OK
     * on an indefinite Snackbar. Otherwise the request goes out at once.
     */
    public static void requestRunTimePermissions(Activity activity, String[] permissions, String rationale, View root, final int permissionRequestCode) {

        boolean permissionRationaleRequired = false;

        for (String permission : permissions) {
            permissionRationaleRequired |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        if (permissionRationaleRequired) {
            Snackbar requestPermissionSnackBar = Snackbar.make(root, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", view -> {
                        // Finds the Activity by unwrapping the tapped view's context chain; the
                        // last Activity met while unwrapping is the one used. If none is found,
                        // tapping OK requests nothing.
                        Activity currentActivity = null;
                        Context context = view.getContext();
                        while (context instanceof ContextWrapper){
                            if(context instanceof Activity){
                                currentActivity = (Activity) context;
                            }
                            context = ((ContextWrapper) context).getBaseContext();
                        }

                        if (currentActivity != null) {
                            ActivityCompat.requestPermissions(currentActivity, permissions, permissionRequestCode);
                        }


                    });
            // Raises the line limit to 5 so longer rationale text can show. The null check covers
            // a layout without that text view.
            TextView snackTextView = requestPermissionSnackBar.getView().findViewById(R.id.snackbar_text);
            if (snackTextView != null) {
                snackTextView.setMaxLines(MAX_SNACKBAR_LINES);
            }
            requestPermissionSnackBar.show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode);
        }
    }

    /**
     * Reads only the first result, so for a multi-permission request it reflects just the first
     * permission. An empty array, as after a cancelled request, gives false.
     */
    public static boolean isRequestedPermissionNowGranted(int[] grantResults) {
        return (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the state before any request. False means a request or rationale was started and the
     * answer comes later.
     */
    public static boolean requestRunTimePermissionIfNotGranted(Activity activity, String permission, String rationale, View root, int requestCode) {
        boolean isPermissionGranted = isPermissionGranted(activity, permission);

        if (!isPermissionGranted) {
            requestRunTimePermission(activity, permission, rationale, root, requestCode);
        }

        return isPermissionGranted;
    }
}
