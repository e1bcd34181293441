/*
 * Wraps Android runtime permission checks and requests. If the system says a rationale should be
 * shown for any requested permission, an indefinite snackbar explains why, and the request is made
 * only when the user taps OK. Otherwise the system request dialog opens at once. Results come back
 * to the activity's permission callback under the given request code, where isGranted reads them.
 */
package app.geofence;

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

public class PermissionHelper
{
    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(int[] permissionResult)
    {
        // Only the first entry is checked, so for a multi-permission request this reflects the
        // first permission alone; an empty array counts as not granted.
        return permissionResult.length > 0 && permissionResult[0] == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermissionsFromView(String[] permissions, int requestCode, View view)
    {
        Context context = view.getContext();
        Activity activity = null;

        // Walks the wrapper chain down to base contexts, keeping the last Activity met, so a view
        // under a themed wrapper still reaches its activity; if none is found no request is made.
        while(context instanceof ContextWrapper)
        {
            if(context instanceof Activity)
            {
                activity = (Activity) context;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        if(activity != null)
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void showRationaleForPermission(Activity activity, String permission, String rationale, View view, int requestCode)
    {
        requestPermissionsWithRationale(activity, new String[] {permission}, rationale, view, requestCode);
    }

    public static boolean requestPermissionIfNeeded(Activity activity, String permission, String rationale, View view, int requestCode)
    {
        // Returns the state before any request, so false means a request or rationale may now be
        // pending, not that permission was refused.
        boolean granted = hasPermission(activity, permission);

        if(!granted)
        {
            showRationaleForPermission(activity, permission, rationale, view, requestCode);
        }

        return granted;
    }

    public static void requestPermissionsWithRationale(final Activity activity, final String[] permissions, String rationale, View view, final int requestCode)
    {
        boolean shouldShowRationaleForAny = false;

        // Once one permission needs a rationale, the rest are not queried.
        for(String permission : permissions)
        {
            if(!shouldShowRationaleForAny)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                {
                    shouldShowRationaleForAny = true;
                }
            }
        }

        if(shouldShowRationaleForAny)
        {
            Snackbar snackbar = Snackbar.make(view, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", (v) ->
                    {
                        // The activity is found again from the tapped view's context when OK is
                        // pressed.
                        requestPermissionsFromView(permissions, requestCode, v);
                    });

            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            if (textView != null)
            {
                // Lets a long rationale wrap over up to five lines.
                textView.setMaxLines(5);
            }

            snackbar.show();
        }
        else
        {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
