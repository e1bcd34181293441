/*
 * Static helpers that the app's screens call directly. The only mutable state is the counter
 * behind generateViewId. Server identifier strings become drawable resource ids: the helpers
 * lowercase them, strip dashes and look up names such as marker_, category_ or ic_ with
 * Resources.getIdentifier, after mapCategoryIdForMarker first folds some category ids onto shared
 * ones. Alert and level colours come from Realm tables, reading a risk row to find a colour row
 * and falling back to a default. The rest formats durations, distances and dates, checks and
 * shifts hex colour strings, hashes text, and shows media download dialogs that pass the chosen
 * item to a callback the caller supplies.
 */
package uk.co.obsania.solacelivetracking.util;

import app.geofence.NetworkUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalverex.android.dialog.AlertDialogFragment;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.SharedPreferencesManager;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.realm.RealmRisk;

public class Utilities {

    /**
     * Builds a new header map on each call with the stored auth code under Authorization, so a
     * caller can add its own headers without affecting other requests.
     */
    public static HashMap<String, String> appAuthorizationRequest(Context context) {
        HashMap<String, String> headers = new HashMap();
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(context);
        String authCode = preferencesManager.loadAuthCode();
        headers.put("Authorization", authCode);
        return headers;
    }

    /**************************************************************************
     *** COLOUR STUFF *** COLOUR STUFF *** COLOUR STUFF *** COLOUR STUFF ******
     *************************************************************************/
    public static int colourForAlert(Context context, Alert alert, int defColour) {

        // Two fixed category ids override any risk colour and map straight to grey or purple
        // resources; the id is upper-cased before comparing, so a lower-case id matches too.
        if (alert.getCategoryId() != null) {
            if (alert.getCategoryId().toUpperCase().equals("C3454266-171C-45CA-82F7-C1E7BF63966E"))
                return ContextCompat.getColor(context, R.color.grayColour);
            else if (alert.getCategoryId().toUpperCase().equals("7B44DA94-DEB5-42D9-A781-12A100E74BE8"))
                return ContextCompat.getColor(context, R.color.purpleColour);
        }


        // Otherwise the colour takes two lookups: the risk row gives a colourId, and that colour
        // row gives the red, green and blue parts.
        if (alert.getRiskId() != null) {
            // The try-with-resources closes this Realm instance on every return path, including
            // the early returns inside the block.
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())){
                RealmRisk realmRisk = realm.where(RealmRisk.class)
                        .equalTo("riskId", alert.getRiskId())
                        .findFirst();

                // A missing risk row, or a risk with no colour id, ends the lookup with the
                // caller's default.
                if (realmRisk == null || realmRisk.getColourId() == null) return defColour;

                RealmColour realmColour = realm.where(RealmColour.class)
                        .equalTo("colourId", realmRisk.getColourId())
                        .findFirst();

                // Color.rgb sets full alpha, so a colour taken from the table is always opaque.
                return realmColour == null
                        ? defColour
                        : Color.rgb(
                        realmColour.getColourRed(),
                        realmColour.getColourGreen(),
                        realmColour.getColourBlue()
                );

            } catch (RealmException | RealmFileException e) {
                // Realm open or query failures are only printed; control falls through to return
                // defColour.
                e.printStackTrace();
            }
        }
        return defColour;
    }
    /**
     * Applies the same category override as the Alert variant but has no risk lookup; categoryId
     * must be non-null because toUpperCase is called on it directly.
     */
    public static int colourForAlert(Context context, String categoryId, int defColour) {

        if (categoryId.toUpperCase().equals("C3454266-171C-45CA-82F7-C1E7BF63966E"))
            return ContextCompat.getColor(context, R.color.grayColour);
        else if (categoryId.toUpperCase().equals("7B44DA94-DEB5-42D9-A781-12A100E74BE8"))
            return ContextCompat.getColor(context, R.color.purpleColour);

        return defColour;
    }

    /**************************************************************************
     *** CATEGORY STUFF *** CATEGORY STUFF *** CATEGORY STUFF *** CATEGORY STUFF ******
     *************************************************************************/
    public static String mapCategoryIdForMarker(String categoryId) {
        // Folds certain category ids onto another id so they share one drawable; the last two ids
        // fold onto the same target. Matching upper-cases the input, but the returned ids keep
        // their dashed upper-case form, so callers strip dashes and lowercase afterwards. Any
        // unmatched id comes back unchanged, including one that has already lost its dashes.
        if (categoryId.toUpperCase().equals("B9E1A4F0-41F0-426A-AA22-E447EEC64DAC"))
            return "ECEFD4E3-CE95-47D3-9A5A-EA7BB5E99886";
        else if (categoryId.toUpperCase().equals("91DB9B38-B46B-4C98-89F8-CF336AC9CBA1"))
            return "7B1E4EB8-C14F-4BBF-90FE-2BC5A7BFE116";
        else if (categoryId.toUpperCase().equals("79843F04-06D0-4CF4-A00B-CC3DD8235D09"))
            return "7B1E4EB8-C14F-4BBF-90FE-2BC5A7BFE116";
        else
            return categoryId;
    }

    /**************************************************************************
    *** CALL PHONE *** CALL PHONE *** CALL PHONE *** CALL PHONE *** *** *******
    *************************************************************************/
    public static void callPhoneNumber(Activity activity, String phoneNo, String message, View view, int requestCode) {

        // The call intent is built only when the permission helper returns true; otherwise this
        // method does nothing more.
        if (PermissionsUtilities.requestRunTimePermissionIfNotGranted(activity, Manifest.permission.CALL_PHONE, message, view, requestCode)) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Only spaces are removed before building the tel: URI; other separators stay in
                // the number.
                callIntent.setData(Uri.parse("tel:" + phoneNo.replace(" ","")));
                activity.startActivity(callIntent);
            } catch (Exception e) {
                // Any failure to start the call, such as no app handling ACTION_CALL, is shown as
                // a short toast instead of propagating.
                Toast.makeText(activity, "Failed to call " + phoneNo, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**************************************************************************
     *** RESIZE DRAWABLE *** RESIZE DRAWABLE *** RESIZE DRAWABLE *** RESIZE ***
     *************************************************************************/
    public static Drawable resizeBitmapDrawable(Context context, Drawable drawable, int width, int height) {
        // A zero width or height returns the same drawable object untouched instead of building a
        // bitmap with no size.
        if (width == 0 || height == 0)
            return drawable;
        else {
            // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Scaling with filter set to false does no bilinear filtering, so resized icons keep
            // hard pixel edges.
            Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // Wrapping with the context's resources gives the new drawable that display's density.
            return new BitmapDrawable(context.getResources(), mutableBitmap);
        }
    }

    public static boolean isNullOrWhitespace(String str) {
        // True for null, for empty text, and for text made only of characters that trim removes,
        // such as spaces and tabs.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Returns the trimmed text, or null when nothing is left; for example "  ab " becomes "ab" and
     * "   " becomes null.
     */
    public static String treatWhitespaceAsNull(String str) {
        if (str == null) return str;

        String t = str.trim();
        return t.isEmpty() ? null : t;
    }

    /**
     * Only exactly 1 takes the singular form, so 0 and negative counts get the plural "s".
     */
    public static String suffixIfNotOne(long val) {
        return suffixIfNotOne(val, "", "s");
    }

    /**
     * Gives the ending for the stem "countr": a count of 1 yields "y" and any other count yields
     * "ies".
     */
    public static String suffixIfNotOneForCountry(long val) {
        return suffixIfNotOne(val, "y", "ies");
}

    public static String suffixIfNotOne(long val, String toReturnForOne, String toReturnForNotOne) {
        return (val != 1) ? toReturnForNotOne : toReturnForOne;
    }

    /**
     * Shared counter for generateViewId on older platforms; AtomicInteger lets several threads
     * take ids without a lock.
     */
    static private final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // Below API 17 the id comes from the counter through a compare-and-set loop that retries
        // whenever another thread advanced it first, so no two callers get the same value. From
        // API 17 the platform's own generator is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    // The value read before the increment is the one returned, so the first id
                    // handed out is 1.
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static String colorToHex(int color) {
        // Masks off the alpha byte and prints the remaining 24 bits as six upper-case hex digits;
        // 0xFF336699 gives "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static String colourWithAlpha(String alpha, String hexColour)
    {
        // The checks run in this order: null colour, then a leading # is dropped, then the colour
        // must be six characters, then alpha must be two, then every character of both must be
        // hex.
        if (hexColour == null)
            throw new IllegalArgumentException("hexColour can not be null, require rrggbb");
        else if (hexColour.startsWith("#"))
            hexColour = hexColour.substring(1);

        if (hexColour.length() != 6)
            throw new IllegalArgumentException("hexString: (" + hexColour + ") invalid - should be of the form rrggbb");
        else if (alpha == null || alpha.length() != 2)
            throw new IllegalArgumentException("Alpha must be of the form: XY where XY are in 0-9 A-F inclusive");
        for (char ch : (alpha + hexColour).toCharArray())
            if (!isHexChar(ch))
                throw new IllegalArgumentException("Character " + ch + " is not one of 0-9 A-F a-f inclusive");
        // Alpha comes first, matching the #AARRGGBB form that Color.parseColor reads; alpha "80"
        // with "#336699" gives "#80336699".
        return "#" + alpha + hexColour;
    }

    /**
     * The digits sit in value order, so a character's index is its hex value and charAt turns a
     * value back into a digit.
     */
    private static final String HEX_CHARS_LOWER = "0123456789abcdef";

    public static boolean isHexChar(char ch) {
        // Lowercasing first lets upper-case A to F match the lower-case table.
        ch = Character.toLowerCase(ch);
        return HEX_CHARS_LOWER.indexOf(ch) != -1;
    }

    /**
     * Shifts each of the six hex digits on its own by shiftBy, with no carry between digits,
     * rather than shifting whole colour channels.
     */
    public static String shiftColourHexString(String hexColour, int shiftBy) {
        if (hexColour == null)
            throw new IllegalArgumentException("hexString can not be null");
        else if (hexColour.startsWith("#"))
            hexColour = hexColour.substring(1);

        if (hexColour.length() != 6)
            throw new IllegalArgumentException("hexString: (" + hexColour + ") invalid - should be of the form rrggbb");

        StringBuilder buffer = new StringBuilder();
        for (char ch : hexColour.toCharArray()) {
            int index = HEX_CHARS_LOWER.indexOf(Character.toLowerCase(ch));
            if (index == -1)
                throw new IllegalArgumentException("Character " + ch + " is not one of 0-9 A-F a-f inclusive");
            // Each digit is clamped to 0..15. With shiftBy -2, "#336699" becomes "#114477" and
            // "#1a0000" becomes "#080000".
            index += shiftBy;
            if (index < 0)
                index = 0;
            else if (index > 15)
                index = 15;
            // Digits come out lower-case whatever case was passed in.
            buffer.append(HEX_CHARS_LOWER.charAt(index));
        }
        return "#" + buffer.toString();
    }

    public static int darkenHexColour(String color)
    {
        // Darkens by two steps per digit, then parses the result. The shift helper throws
        // IllegalArgumentException first for a null, wrong-length or non-hex string.
        return Color.parseColor(shiftColourHexString(color, -2));
    }

    public static int resourceIdForLocationTypeDrawable(Context context
                                                , String locationTypeId)
    {
        // A null id gives 0, the same value getIdentifier returns when no drawable has the name.
        if (locationTypeId == null) return 0;
        // Only a 36-character dashed id is folded through mapCategoryIdForMarker and normalised;
        // ids of any other length are used as passed.
        locationTypeId = locationTypeId.length() == 36 ? mapCategoryIdForMarker(locationTypeId).replaceAll("-", "").toLowerCase() : locationTypeId;

        // some location types have a marker variant with an extra id suffix
        String algoId = "";
        // The switch compares the exact string; a dashed id is brought into this lower-case,
        // undashed form above, and any other id must already be in it to get the suffix.
        switch (locationTypeId) {
            case "5d5a4d2d680f444284f9dd7225732a5b":
            case "04c0d6badcf24330a5b69162fec1eabe":
            case "0f426ea45167486eb8a3147ab3fd8b47":
                algoId = "dd673d245eaf44638e8d814dd031a752";
                break;

            case "5608cb5524c1425ab70ff8ec9e1d816f":
            case "640596083ba04d26bb455692d4eea643":
            case "bc59e82815c84e3aad33e08f7a6eda05":
                algoId = "721d1655f4e9469aa6e044504dfd34a4";
                break;
        }
        // The name is marker_<id>, or marker_<id>_<suffix> for the listed ids.
        String resourceName = algoId.equals("") ? "marker_" + locationTypeId : "marker_" + locationTypeId + "_" + algoId;

        // getIdentifier returns 0 when no drawable with that name exists in this package.
        return context.getResources().getIdentifier(resourceName.toLowerCase(), "drawable", context.getPackageName());
    }

    public static int resourceIdForCategoryDrawable(Context context, String categoryId)
    {
        if (categoryId == null) return 0;
        // Both paths fold the id first, but only 36-character ids lose their dashes; the name is
        // lowercased before lookup.
        categoryId = categoryId.length() == 36 ? mapCategoryIdForMarker(categoryId).replaceAll("-", "") : mapCategoryIdForMarker(categoryId);

        String resName = "category_"+categoryId;
        return context.getResources().getIdentifier(resName.toLowerCase(), "drawable", context.getPackageName());
    }

    public static int resourceIdForMarkerDrawable(Context context, String categoryId, String riskId) {
        return resourceIdForMarkerDrawable(context.getResources(), context.getPackageName(), categoryId, riskId);
    }

    public static int resourceIdForMarkerDrawable(Resources resources, String packageName, String categoryId, String riskId) {
        // Both ids are required; if either is null the result is 0.
        if (categoryId == null || riskId == null) return 0;

        // The category is folded and loses its dashes only when it is 36 characters. The second
        // fold below then meets a dashless id and leaves it as it is, so for those ids only this
        // first fold takes effect.
        categoryId = categoryId.length() == 36 ? mapCategoryIdForMarker(categoryId).replaceAll("-", "") : categoryId;
        riskId = riskId.length() == 36 ? riskId.replaceAll("-", "") : riskId;

        // The name pairs category and risk as marker_<category>_<risk> and is lowercased before
        // lookup.
        String resName = "marker_" + mapCategoryIdForMarker(categoryId) + "_" + riskId;
        return resources.getIdentifier(resName.toLowerCase(), "drawable", packageName);
    }

    public static int resourceIdForMarkerDrawable(Resources resources, String packageName, String categoryId) {
        if (categoryId == null) return 0;

        // Dashes are stripped from 36-character ids before the name marker_<id> is built and
        // lowercased.
        categoryId = categoryId.length() == 36 ? categoryId.replaceAll("-", "") : categoryId;

        String resName = "marker_" + mapCategoryIdForMarker(categoryId);
        return resources.getIdentifier(resName.toLowerCase(), "drawable", packageName);
    }

    public static int resourceIdForTagDrawable(Resources resources, String packageName, String iconId) {
        if (iconId == null) return 0;

        // Dashes are stripped from 36-character ids. Unlike the marker lookups, the name is not
        // lowercased, so ic_<id> must match the resource name's case.
        iconId = iconId.length() == 36 ? iconId.replaceAll("-", "") : iconId;

        String resName = "ic_" + iconId;
        return resources.getIdentifier(resName, "drawable", packageName);
    }

    public static int resourceIdForTag(Context context, String icon)
    {
        // Null or empty gives 0 without a lookup.
        if (icon == null || icon.equals("")) return 0;

        int resId;
        // The name has no prefix. A 36-character id loses its dashes, and every id is lowercased;
        // the 32-character branch and the other branch do the same lookup.
        if (icon.length() == 36) { // uuid
            resId = context.getResources().getIdentifier(icon.replaceAll("-","").toLowerCase(), "drawable", context.getPackageName());
        } else if (icon.length() == 32) { // uuid without dashes
            resId = context.getResources().getIdentifier(icon.toLowerCase(), "drawable", context.getPackageName());
        } else { // unknown
            resId = context.getResources().getIdentifier(icon.toLowerCase(), "drawable", context.getPackageName());
        }

        return resId;
    }

    public static int drawableIdForTravelTypeDrawable(String itineraryTypeId) {
        // Matches exact lower-case dashed ids. Any other id, including an upper-case form, gets
        // the default icon, and a null id throws NullPointerException from the string switch.
        switch(itineraryTypeId) {
            case "4e958e0f-eef4-4d94-bb87-0335afe279ac":
                return R.drawable.ic_itinerary_type_4e958e0feef44d94bb870335afe279ac_dark;

            case "ecf6c6cd-de91-4466-88ac-0aee01147384":
                return R.drawable.ic_itinerary_type_ecf6c6cdde91446688ac0aee01147384_dark;

            case "49fbbe28-8bcf-4476-aa82-843d1fe1a58d":
                return R.drawable.ic_itinerary_type_49fbbe288bcf4476aa82843d1fe1a58d_dark;

            case "b2a5c2c4-7f45-44ee-8df0-884fe073b4ab":
                return R.drawable.ic_itinerary_type_b2a5c2c47f4544ee8df0884fe073b4ab_dark;

            case "29fca4b7-6ee2-4cf6-bceb-8ef6417d2a26":
                return R.drawable.ic_itinerary_type_29fca4b76ee24cf6bceb8ef6417d2a26_dark;

            case "91c4a281-c6ad-435d-b75c-ab8a005dbfda":
                return R.drawable.ic_itinerary_type_91c4a281c6ad435db75cab8a005dbfda_dark;

            default:
                return R.drawable.ic_itinerary_type_4e958e0feef44d94bb870335afe279ac_dark; // default
        }
    }

    public static int drawableIdForHotelTypeDrawable(String hotelStatus) {
        // Takes the strings getHotelStatus returns; any other value shows the scheduled marker.
        switch(hotelStatus) {
            case "Scheduled":
                return R.drawable.marker_hotel_scheduled;

            case "Active":
                return R.drawable.marker_hotel_active;

            case "Finished":
                return R.drawable.marker_hotel_finished;

            default:
                return R.drawable.marker_hotel_scheduled; // default
        }
    }

    public static String getHotelStatus(ItineraryItem itineraryItem) {
        Date now = new Date();

        // Decided by comparing the current time with the item's departure and arrival times.
        // Before departure gives Scheduled, strictly between departure and arrival gives Active,
        // and after arrival gives Finished.
        if (now.before(itineraryItem.getDepartureDateTime_local())) {
            // before departure, therefore stay has not started yet
            return "Scheduled";
        }

        if (now.after(itineraryItem.getDepartureDateTime_local()) && now.before(itineraryItem.getArrivalDateTime_local())) {
            // now is between departure and arrival, therefore now is during stay
            return "Active";
        }

        return "Finished"; // default
    }

    public static int drawableIdForOverlayTypeDrawable(String travelAlertCountryDetailId) {
        // Lowercasing first lets upper-case ids match the lower-case cases; unknown ids fall back
        // to the first overlay.
        travelAlertCountryDetailId = travelAlertCountryDetailId.toLowerCase();

        switch(travelAlertCountryDetailId) {
            case "22e1aefd-ead7-4f53-af41-d3533fbadc02":
                return R.drawable.overlay_22e1aefdead74f53af41d3533fbadc02;

            case "b72e7623-b284-4eed-b492-c68d046d96c7":
                return R.drawable.overlay_b72e7623b2844eedb492c68d046d96c7;

            default:
                return R.drawable.overlay_22e1aefdead74f53af41d3533fbadc02; // default
        }
    }

    public static String getIntegerSuffix(int value) {
        // A negative value takes the suffix of its magnitude, so -2 gives "nd".
        if (value < 0) { return getIntegerSuffix(-value); }

        int a = value % 100;

        // The teens take "th" whatever the last digit, so 11, 112 and 213 all give "th". Numbers
        // such as 21 and 101 fall through to the last digit and give "st".
        if (a == 11 || a == 12 || a == 13) {
            return "th";
        }

        int b = value % 10;

        switch(b) {
            case 1:	return "st";
            case 2:	return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static float pxToDp(final Context context, final float px) {
        // Density is the display's scale factor; at density 2.0, 48 px is 24 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(final Context context, float dp) {
        // The inverse of pxToDp, with no rounding; 24 dp at density 2.0 is 48 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String secondsToString(long secondsTotal) {
        // A negative duration is formatted by its magnitude with a leading minus.
        if (secondsTotal < 0) {
            return "-" + secondsToString(-secondsTotal);
        }

        // less than a minute
        if (secondsTotal < 60) {
            return secondsTotal + " second" + suffixIfNotOne(secondsTotal);
        }

        // at least a minute
        long minutesTotal = (long) Math.floor(secondsTotal / 60.0);
        // Each unit is split into a whole total and a remainder, and zero remainders are left out.
        // So 3725 seconds gives "1 hour 2 minutes 5 seconds" and 3600 gives "1 hour".
        long seconds = secondsTotal - (minutesTotal*60);

        String secondsString = seconds == 0 ? "" : " " + seconds + " second" + suffixIfNotOne(seconds);

        // less than an hour
        if (minutesTotal < 60) {
            return minutesTotal + " minute" + suffixIfNotOne(minutesTotal) + secondsString;
        }

        long hoursTotal = (long) Math.floor(minutesTotal / 60.0);
        long minutes = minutesTotal - (hoursTotal*60);

        String minutesString = minutes == 0 ? "" : " " + minutes + " minute" + suffixIfNotOne(minutes);

        // less than a day
        if (hoursTotal < 24) {
            return hoursTotal + " hour" + suffixIfNotOne(hoursTotal) + minutesString + secondsString;
        }

        long daysTotal = (long) Math.floor(hoursTotal / 24.0);
        long hours = hoursTotal - (daysTotal*24);

        String hoursString = hours == 0 ? "" : " " + hours + " hour" + suffixIfNotOne(hours);

        // Days are the largest unit and have no upper bound; 90061 seconds gives "1 day 1 hour 1
        // minute 1 second".
        return daysTotal + " day" + suffixIfNotOne(daysTotal) + hoursString + minutesString + secondsString;
    }

    public static String meterToString(long meterTotal) {
        if (meterTotal < 0) {
            return "-" + meterToString(-meterTotal);
        }

        // less than a km
        if (meterTotal < 1000) {
            // Values under 1000 stay in metres.
            return meterTotal + " m";
        }

        // Integer division truncates, so 1999 m shows as "1 km".
        return (meterTotal / 1000) + " km";

    }

    public static String prependZeroIfRequired(long value) {
        if (value < 0) {
            // Pads only to two digits. A negative keeps its sign in front of the padding, so -5
            // gives "-05", and values of 10 or more are printed unchanged.
            return "-" + prependZeroIfRequired(-value);
        }

        // less than 10
        if (value < 10) {
            return "0" + value;
        }

        return value + "";
    }

    public static String secondsToClockString(long secondsTotal) {
        if (secondsTotal < 0) {
            return "-" + secondsToClockString(-secondsTotal);
        }

        // less than a minute
        if (secondsTotal < 60) {
            // Under a minute the form is mm:ss with zero minutes, so 59 gives "00:59".
            return "00:" + prependZeroIfRequired(secondsTotal);
        }

        // at least a minute
        long minutesTotal = (long) Math.floor(secondsTotal / 60.0);
        long seconds = secondsTotal - (minutesTotal*60);

        String secondsString = prependZeroIfRequired(seconds);

        // less than an hour
        if (minutesTotal < 60) {
            return prependZeroIfRequired(minutesTotal) + ":" + secondsString;
        }

        long hoursTotal = (long) Math.floor(minutesTotal / 60.0);
        long minutes = minutesTotal - (hoursTotal*60);

        String minutesString = prependZeroIfRequired(minutes);

        // Hours are not wrapped into days, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return prependZeroIfRequired(hoursTotal) + ":" + minutesString + ":" + secondsString;
    }

    public static Date utcDate(Date localDate, long utcOffset) {
        if (localDate == null) return null;
        // The offset is subtracted from epoch milliseconds, so it must be given in milliseconds;
        // an offset of 3600000 moves the time one hour earlier.
        long time = localDate.getTime() - utcOffset;
        return new Date(time);
    }

    public static String dateString(Date dateTimeToString) {
        // Building the formatter on each call means no SimpleDateFormat, which is not thread-safe,
        // is shared between callers; output uses the device's default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return dateFormatter.format(dateTimeToString);
    }

    public static String datetimeString(Date dateTimeToString) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return dateFormatter.format(dateTimeToString);
    }

    /**
     * The caller supplies any SimpleDateFormat pattern; an invalid pattern throws
     * IllegalArgumentException from the constructor.
     */
    public static String datetimeString(Date dateTimeToString, String formatShort) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(formatShort, Locale.getDefault());
        return dateFormatter.format(dateTimeToString);
    }

    public static Date stringDatetime(String dateTimeFromString) {
        // Null gives null. Otherwise the pattern is chosen by string length: 16 for yyyy-MM-dd
        // HH:mm, 15, 14, 13 and 12 for the compact forms noted, and any other length is tried as
        // ISO-8601 with a zone offset such as +01:00 or Z.
        if (dateTimeFromString == null) return null;

        SimpleDateFormat dateParser;
        if (dateTimeFromString.length() == 16) { // yyyy-MM-dd HH:mm
            dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        } else if (dateTimeFromString.length() == 15) { // yyyyMMdd HHmmss
            dateParser = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
        } else if (dateTimeFromString.length() == 14) { // yyyyMMddHHmmss
            dateParser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        } else if (dateTimeFromString.length() == 12) { // yyyyMMddHHmm
            dateParser = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        } else if (dateTimeFromString.length() == 13) { // yyyyMMdd HHmm
        dateParser = new SimpleDateFormat("yyyyMMdd HHmm", Locale.getDefault());
        } else {
            dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()); // no millis: XXX
        }

        if (dateParser == null) return null;

        try {
            // Text that fails to parse is rethrown as IllegalArgumentException naming the input.
            // That exception is not caught by the sibling catch and reaches the caller; only an
            // IllegalArgumentException raised by parse itself gives null.
            return dateParser.parse(dateTimeFromString);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unsupported date format " + dateTimeFromString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Date UTCFromLocal(Date localDate) {

        // Shifts by the device zone's offset: the wall-clock fields are formatted in the default
        // zone and parsed back as GMT. So 10:00 local in a +01:00 zone becomes the instant 10:00
        // UTC, and the seconds-precision pattern drops milliseconds.
        String simpleDateLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(localDate);

        try {
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            TimeZone tzUTC = TimeZone.getTimeZone("GMT");
            dfLocal.setTimeZone(tzUTC);

            return dfLocal.parse(simpleDateLocal);
        } catch (ParseException e) {
            e.printStackTrace();
            // The text parsed here was just produced with the same pattern, so a parse failure is
            // reported as an IllegalStateException rather than a ParseException.
            throw new IllegalStateException();
        }
    }

    public static String UTCFromLocalWithT(Date localDate) {
        // Formats in the device's default zone with no zone designator; no conversion to UTC
        // happens here.
        SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return dfLocal.format(localDate);
    }

    public static boolean isEmailValid(CharSequence email) {
        // The whole sequence must match the platform's email pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhoneNumberValid(String phoneNumber) {
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
    }

    public static boolean areObjectsEqual(Object one, Object two) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null.
        return (one == null) ? two == null : one.equals(two);
    }

    public static double roundDecimalPlaces(double value, int decimalPlaces) {
        // Scales by 10 to the power of places, rounds half up to a long and scales back; 3.14159
        // with 2 places gives 314.159, then 314, then 3.14.
        if (decimalPlaces < 0) throw new IllegalArgumentException("Require >= 0 decimal places");
        double multiplier = Math.pow(10, decimalPlaces);
        return Math.round(value*multiplier) / multiplier;
    }

    public static String nullAsEmpty(String value) {
        return value == null ? "" : value;
    }

    public static int dpToPx(int dp) {
        // Uses the system resources instead of a context and truncates toward zero; at density
        // 1.5, 3 dp gives 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // SHA-256 hash of the string, Base64 encoded
    public static String sha256Base64(String hashMe)
    {
        // getBytes uses the platform default charset, so for non-ASCII text the hash depends on
        // that charset.
        byte[] src = hashMe.getBytes();

        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            msgDigest.update(src);

                String encoded;

                // java.util.Base64 exists only from API 26. Older devices use android.util.Base64
                // with NO_WRAP, which also gives a single line with no breaks, so both paths
                // return the same text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encoded = Base64.getEncoder().encodeToString(msgDigest.digest());
                } else {
                    encoded = android.util.Base64.encodeToString(msgDigest.digest(), android.util.Base64.NO_WRAP);
                }

            return encoded;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null is returned only when SHA-256 is unavailable.
        return null;
    }

    public static void showMediaCollection(AppCompatActivity activity, MediaDownloadCallback mediaDownloadCallback, ArrayList<Media> mediaCollection)
    {
        // Several items get a single-choice dialog with the first item preselected; one item gets
        // a confirm dialog. The list must hold at least one item, because the single-item path
        // reads index 0.
        if (mediaCollection.size() > 1) {
            String[] mediaNames = new String[mediaCollection.size()];
            for (int i = 0; i < mediaCollection.size(); i++) {
                mediaNames[i] = mediaCollection.get(i).getMediaName();
            }

            AlertDialogFragment.newInstance(new AlertDialogFragment.AlertDialogConfig().
                    setTitle("Please choose one the following " + mediaCollection.size() + " media items to download")
                    .setSingleChoiceOptions(0, mediaNames)
                    .setPositiveText("Download")
                    .setOnPositiveClickListener(dialog -> {
                        // The index is read when Download is pressed, so it is the dialog's
                        // selection at that moment.
                        showMedia(activity, mediaDownloadCallback, mediaCollection.get(dialog.getSelectedIndex()));
                    })
                    .setNegativeText("Cancel")).showIn(activity);
        } else {
            Media media = mediaCollection.get(0);

            AlertDialogFragment.newInstance(new AlertDialogFragment.AlertDialogConfig().
                    setTitle("Show media")
                    .setDescription("Would you like to download the following media item:\n\n" + media.getMediaName())
                    .setPositiveText("Download")
                    .setOnPositiveClickListener(dialog -> {
                        showMedia(activity, mediaDownloadCallback, media);
                    })
                    .setNegativeText("Cancel")).showIn(activity);
        }
    }

    private static void showMedia(Context context, MediaDownloadCallback mediaDownloadCallback, Media media)
    {
        // Connectivity is checked when the user confirms, not when the dialog opens. When offline
        // the callback is not called and a toast is shown instead.
        if (NetworkUtils.isConnected(context)) {
            mediaDownloadCallback.onDownloadStart(media);
        } else {
            Toast.makeText(context, "No internet connection, can not download media", Toast.LENGTH_SHORT).show();
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only mount or missing storage gives false.
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    public static int getPixelsFromDensity(Context context, float dp){
        // Adds 0.5 before truncating, so it rounds to the nearest pixel; at density 1.5, 3 dp
        // gives 5, where dpToPx(int) gives 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Colour getColourFromLevel(String levelString)
    {
        String colourId = "";

        // Word levels and fraction levels share colour ids; levelString must be non-null for the
        // string switch.
        switch (levelString) {
            case "low":
            case "1/3":
                colourId = "f5c7dc4d-8e76-4375-81e1-5a4264289d72";
                break;

            case "medium":
            case "2/3":
                colourId = "a10ed224-8ccf-4004-b797-4491d3c1dc4e";
                break;

            case "high":
            case "3/3":
                colourId = "f53a50ba-3479-4938-949f-0d7efc5ce8d3";
                break;
        }


        // This lookup uses the default Realm instance, while colourForAlert opens SolaceDB's
        // configuration; the instance is closed when the block exits.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmColour realmColour = realm.where(RealmColour.class).equalTo("colourId", colourId).findFirst();

            if (realmColour != null) {
                return new Colour(realmColour);
            }
        }

        // Any level with no matching colour row gets a fixed mid grey.
        return new Colour(80, 80, 80);
    }
}
