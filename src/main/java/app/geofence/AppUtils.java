/*
 * Static helpers shared across the app, with no instances. They cover string and id checks,
 * drawable lookups by id, date parsing and formatting, readable distance and duration text, hex
 * colour editing, and dp/px conversion. The only shared mutable state is the static animator,
 * which animateLoadingView replaces on each call. Alert and risk colours come from Realm, opened
 * per call and closed by try-with-resources. The media dialog path runs showMediaDownloadDialog,
 * then downloadChosenMedia or downloadSingleMedia, then downloadMediaIfOnline, which calls back
 * the MediaListener only when the network is connected.
 */
package app.geofence;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalverex.android.view.LoadingView;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.dialog.MessageDialog;
import app.model.Colour2;
import app.model.RiskLevelRecord;
import app.model.User2;
import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.model.Person;

public class AppUtils {

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Return true if the external storage is read-writeable.
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as writable; states such as read-only mounted return false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public static boolean isHexDigit(char c) {
        // Lowercasing first lets both 'A' and 'a' match.
        return "0123456789abcdef".indexOf(Character.toLowerCase(c)) != -1;
    }

    /**
     * Null, empty and whitespace-only strings all count as blank, because trim removes the
     * whitespace before the empty check.
     */
    public static boolean isBlank(String str) {
        if (str == null) return true;
        String trimmed = str.trim();
        return trimmed.isEmpty();
    }

    public static boolean isPhoneNumber(String str) {
        return android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(str);
    }

    /**
     * Runs from the multi-item dialog's positive button and downloads the entry at the dialog's
     * selected index, which lines up with the order of the medias list.
     */
    private static void downloadChosenMedia(final AppCompatActivity context, final MediaListener mediaListener, final ArrayList<Media> medias, MessageDialog dialog) {
        Media media = medias.get(dialog.getSelectedIndex());
        downloadMediaIfOnline(context, mediaListener, media);
    }

    /**
     * The dialog argument is ignored; it exists so this fits the same ConfirmListener lambda shape
     * as downloadChosenMedia.
     */
    private static void downloadSingleMedia(AppCompatActivity context, MediaListener mediaListener, Media media, MessageDialog dialog) {
        downloadMediaIfOnline(context, mediaListener, media);
    }

    /**
     * Maps certain ids to their replacement ids; any other id is returned unchanged.
     */
    public static String normalizeLegacyId(String legacyId) {
        // The comparison uppercases the input, so any casing of a listed id matches, and the
        // replacement comes back in uppercase with hyphens. A null id throws NullPointerException.
        if (legacyId.toUpperCase().equals("B9E1A4F0-41F0-426A-AA22-E447EEC64DAC")) return "ECEFD4E3-CE95-47D3-9A5A-EA7BB5E99886";
        if (legacyId.toUpperCase().equals("91DB9B38-B46B-4C98-89F8-CF336AC9CBA1")) return "7B1E4EB8-C14F-4BBF-90FE-2BC5A7BFE116";
        if (legacyId.toUpperCase().equals("79843F04-06D0-4CF4-A00B-CC3DD8235D09")) return "7B1E4EB8-C14F-4BBF-90FE-2BC5A7BFE116";
        return legacyId;
    }

    /**
     * Kilometres use integer division and truncate, so 1999 gives "1 km" and 999 gives "999 m".
     * Negative values recurse on the absolute value and prefix "-".
     */
    public static String formatDistance(long metres) {
        if (metres < 0) return "-" + formatDistance(-metres);
        if (metres < 1000) return metres + " m";
        return (metres / 1000) + " km";
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * Parse a UTC date stored as a string ("yyyy-MM-dd'T'HH:mm:ss.SSSSSS") and convert it
     * to a local date (current timezone)
     */
    public static Date parseUtcDate(String utcDateString) throws ParseException {
        // SimpleDateFormat reads the S field as a count of milliseconds, not as a fraction of a
        // second.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        int dot = utcDateString.indexOf('.');
        // Cutting the fraction to three digits turns ".123456" into ".123", which parses as 123
        // ms; left whole, it would parse as 123456 ms, about two minutes.
        if (dot >= 0 && utcDateString.length() > dot + 4) utcDateString = utcDateString.substring(0, dot + 4);
        Date utcDate = utcFormat.parse(utcDateString);
        if (utcDate != null) {
            // The parsed instant is formatted and parsed again using the device's default zone.
            utcFormat.setTimeZone(TimeZone.getDefault());
            String localDateString = utcFormat.format(utcDate);
            return utcFormat.parse(localDateString);
        }
        return null;
    }

    public static float pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.density);
    }

    /**
     * Returns 0 when categoryId is null or when getIdentifier finds no drawable. The id is
     * normalized first, and a 36-character hyphenated GUID is reduced to 32 hex digits to build a
     * name such as "category_" followed by the lowercase digits.
     */
    public static int getCategoryIconRes(Context context, String categoryId) {
        if (categoryId == null) return 0;
        categoryId = normalizeLegacyId(categoryId);
        if (categoryId.length() == 36) categoryId = categoryId.replaceAll("-", "");
        String drawableName = "category_" + categoryId.toLowerCase();
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getMarkerIconRes(Context context, String markerId) {
        if (markerId == null) return 0;
        // Normalization and hyphen stripping apply only to 36-character ids, so an id that is
        // already 32 characters passes through unchanged.
        if (markerId.length() == 36) markerId = normalizeLegacyId(markerId).replaceAll("-", "");

        // some markers use a drawable suffixed with a second id
        String districtId = "";
        // The listed marker ids map to a district id that is appended to the drawable name; any
        // other id leaves districtId empty and uses the plain "marker_" name.
        switch (markerId) {
            case "5d5a4d2d680f444284f9dd7225732a5b":
            case "04c0d6badcf24330a5b69162fec1eabe":
            case "0f426ea45167486eb8a3147ab3fd8b47":
                districtId = "dd673d245eaf44638e8d814dd031a752";
                break;
            case "5608cb5524c1425ab70ff8ec9e1d816f":
            case "640596083ba04d26bb455692d4eea643":
            case "bc59e82815c84e3aad33e08f7a6eda05":
                districtId = "721d1655f4e9469aa6e044504dfd34a4";
                break;
        }
        String drawableName = districtId.equals("") ? "marker_" + markerId.toLowerCase() : "marker_" + markerId.toLowerCase() + "_" + districtId.toLowerCase();
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getTypedMarkerIconRes(Context context, String markerId, String districtId) {
        return getTypedMarkerDrawableRes(context.getResources(), context.getPackageName(), markerId, districtId);
    }

    /**
     * Hyphens are stripped before normalizeLegacyId runs, the reverse of the order in
     * getTypedMarkerDrawableRes. Returns 0 for a null id or an unknown drawable name.
     */
    public static int getMarkerDrawableRes(Resources resources, String packageName, String markerId) {
        if (markerId == null) return 0;
        if (markerId.length() == 36) markerId = markerId.replaceAll("-", "");
        markerId = normalizeLegacyId(markerId);
        String drawableName = "marker_" + markerId.toLowerCase();
        return resources.getIdentifier(drawableName, "drawable", packageName);
    }

    /**
     * Builds "marker_<marker>_<district>" after both ids lose their hyphens; either id being null
     * returns 0 without a lookup.
     */
    public static int getTypedMarkerDrawableRes(Resources resources, String packageName, String markerId, String districtId) {
        if (markerId == null || districtId == null) return 0;
        markerId = normalizeLegacyId(markerId);
        if (markerId.length() == 36) markerId = markerId.replaceAll("-", "");
        if (districtId.length() == 36) districtId = districtId.replaceAll("-", "");
        String drawableName = "marker_" + markerId.toLowerCase() + "_" + districtId.toLowerCase();
        return resources.getIdentifier(drawableName, "drawable", packageName);
    }

    /**
     * Scales, rounds to the nearest long and scales back, so roundTo(3.14159, 2) computes 314.159,
     * rounds to 314 and returns 3.14. Negative places are rejected.
     */
    public static double roundTo(double n, int decimalPlaces) {
        if (decimalPlaces < 0) throw new IllegalArgumentException("Require >= 0 decimal places");
        double ten = 10;
        double p = Math.pow(ten, decimalPlaces);
        return Math.round(n * p) / p;
    }

    /**
     * Only exactly 1 takes the singular, so 0 and -1 both get the plural form.
     */
    public static String pluralChoose(long n, String singular, String plural) {
        if (n == 1) return singular;
        return plural;
    }

    public static String pluralSuffix(long n) {
        return pluralChoose(n, "", "s");
    }

    public static String pluralYOrIes(long n) {
        return pluralChoose(n, "y", "ies");
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, leaving out zero parts below the
     * leading unit. For 3725, minutes = 62 and seconds = 5, then hours = 1 and the remaining
     * minutes = 2, giving "1 hour 2 minutes 5 seconds". For 90000 the result is "1 day 1 hour".
     */
    public static String formatDuration(long duration) {
        if (duration < 0) return "-" + formatDuration(-duration);
        if (duration < 60) return duration + " second" + pluralSuffix(duration);
        long minutes = (long) Math.floor((double) duration / 60);
        long seconds = duration - minutes * 60;
        String secondsStr = seconds == 0 ? "" : " " + seconds + " second" + pluralSuffix(seconds);
        if (minutes < 60) return minutes + " minute" + pluralSuffix(minutes) + secondsStr;
        long hours = (long) Math.floor((double) minutes / 60);
        long _minutes = minutes - 60 * hours;
        String minutesStr = _minutes == 0 ? "" : " " + _minutes + " minute" + pluralSuffix(_minutes);
        if (hours < 24) return hours + " hour" + pluralSuffix(hours) + minutesStr + secondsStr;
        long days = (long) Math.floor((double) hours / 24);
        long _hours = hours - 24 * days;
        String hoursStr = _hours == 0 ? "" : " " + _hours + " hour" + pluralSuffix(_hours);
        return days + " day" + pluralSuffix(days) + hoursStr + minutesStr + secondsStr;
    }

    /**
     * Holds the most recent loading-view animation so the next call can cancel it, whichever
     * LoadingView it belongs to.
     */
    private static ViewPropertyAnimator animator;

    public static void animateLoadingView(final boolean show, final LoadingView loadingView) {
        // Cancelling first stops an earlier fade from finishing later and overriding the
        // visibility set here.
        if (animator != null) animator.cancel();
        float alpha = show ? 1f : 0f;
        // When the view already has the target alpha, no animation runs; only the visibility is
        // set directly.
        if (Float.compare(loadingView.getAlpha(), alpha) == 0) {
            if (!show) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The view must be visible during the fade so a fade-in can be seen; it is hidden only
        // when a fade-out ends.
        loadingView.setVisibility(View.VISIBLE);
        animator = loadingView.animate()
                .alpha(alpha)
                .setInterpolator(new LinearInterpolator())
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!show) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        animator.start();
    }

    /**
     * Takes a hex string of the form rrggbb with each character in the range 0-9 and A-F and returns
     * a new hex color (with a '#' prefix) where each hex digit is offset by the given value,
     * clamped to the range 0-f.
     * <p>
     * Format for hexString: #rrggbb - with rgb in 0-9 and A-F inclusive.
     */
    public static String shiftHexColour(String hexString, int offset) {
        if (hexString == null) throw new IllegalArgumentException("hexString can not be null");
        if (hexString.startsWith("#")) hexString = hexString.substring(1);
        if (hexString.length() != 6)
            throw new IllegalArgumentException("hexString: (" + hexString + ") invalid - should be of the form rrggbb");
        StringBuilder sb = new StringBuilder();
        // Each character is shifted separately, so a carry never passes from one digit to the
        // next.
        for (char c : hexString.toCharArray()) {
            int pos = "0123456789abcdef".indexOf(Character.toLowerCase(c));
            if (pos == -1)
                throw new IllegalArgumentException("Character " + c + " is not one of 0-9 A-F a-f inclusive");
            pos += offset;
            // Clamping keeps each digit between '0' and 'f', so shifting 'e' by +3 gives 'f' and
            // shifting '1' by -3 gives '0'.
            if (pos < 0) pos = 0;
            if (pos > "0123456789abcdef".length() - 1) pos = "0123456789abcdef".length() - 1;
            sb.append("0123456789abcdef".charAt(pos));
        }
        return "#" + sb.toString();
    }

    /**
     * Without a connection only a toast is shown and the listener is not called.
     */
    private static void downloadMediaIfOnline(Context context, MediaListener mediaListener, Media media) {
        boolean status = NetworkUtils.isConnected(context);
        if (!status) {
            Toast.makeText(context, "No internet connection, can not download media", Toast.LENGTH_SHORT).show();
        } else {
            mediaListener.onMediaSelected(media);
        }
    }

    /**
     * For two or more items, a single-choice list starts with index 0 selected and the chosen item
     * is downloaded. For exactly one item, a confirmation message names it. An empty list throws
     * at medias.get(0).
     */
    public static void showMediaDownloadDialog(final AppCompatActivity context, final MediaListener mediaListener, final ArrayList<Media> medias) {
        MessageDialog.MessageDialogBuilder builder;
        MessageDialog.ConfirmListener choiceListener;
        if (medias.size() > 1) {
            String[] mediasArray = new String[medias.size()];
            // Dialog rows follow list order, so the dialog's selected index maps back to medias
            // directly.
            for (int i = 0; i < medias.size(); i++) mediasArray[i] = medias.get(i).getMediaName();
            builder = new MessageDialog.MessageDialogBuilder()
                    .setTitle("Please choose one the following " + medias.size() + " media items to download")
                    .setSingleChoiceItems(0, mediasArray)
                    .setPositiveButton("Download");
            choiceListener = (dialog) -> downloadChosenMedia(context, mediaListener, medias, dialog);
        } else {
            Media media = medias.get(0);
            builder = new MessageDialog.MessageDialogBuilder()
                    .setTitle("Show media")
                    .setMessage("Would you like to download the following media item:" + "\n\n" + media.getMediaName())
                    .setPositiveButton("Download");
            choiceListener = (dialog) -> downloadSingleMedia(context, mediaListener, media, dialog);
        }
        MessageDialog.newInstance(builder.setOnPositiveClick(choiceListener).setNegativeButton("Cancel"))
                .show(context);
    }

    /**
     * The pattern is picked only by string length. For example, 16 characters means "yyyy-MM-dd
     * HH:mm" and 14 means "yyyyMMddHHmmss"; any unlisted length falls back to the ISO pattern
     * without a zone. Unparseable text is rethrown as IllegalArgumentException, and null returns
     * null.
     */
    public static Date parseDate(String date) {
        if (date == null) return null;
        SimpleDateFormat sdf;
        if (date.length() == 16) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        } else if (date.length() == 15) {
            sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
        } else if (date.length() == 14) {
            sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        } else if (date.length() == 12) {
            sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        } else if (date.length() == 13) {
            sdf = new SimpleDateFormat("yyyyMMdd HHmm", Locale.getDefault());
        } else if (date.length() == 24) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        }

        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unsupported date format " + date);
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    /**
     * Returns the trimmed string, or null when nothing remains; null input stays null.
     */
    public static String emptyToNull(String s) {
        if (s == null) return s;
        s = s.trim();
        if (s.isEmpty()) return null;
        return s;
    }

    /**
     * Matches only against the map's values, so the role names are labels only. The role id is
     * uppercased so any casing matches, and no loaded person means false.
     */
    public static boolean isAdminRole() {
        Map<String, String> adminRoles = new HashMap<>();
        adminRoles.put("SuperAdmin", "2F46A9B2-49FE-429E-BCD9-A3FA04BCCED7");
        adminRoles.put("CustomerAdmin", "577F38B2-8DFA-42AA-8E18-0946D067B9AE");
        boolean result = false;
        Person person = User2.loadPerson();
        if (person != null && Person.getRoleId() != null) {
            result = adminRoles.containsValue(Person.getRoleId().toUpperCase());
        }
        return result;
    }

    public static String sha256Base64(String value) {
        // getBytes uses the platform default charset, so the digest depends on that encoding.
        byte[] byteArray = value.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(byteArray);
            // java.util.Base64 is available only from API 26 (Android O); older devices use
            // android.util.Base64.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byte[] digest = md.digest();
                return java.util.Base64.getEncoder().encodeToString(digest);
            } else {
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null passes through unchanged, and a negative millis moves the date forward.
     */
    public static Date subtractMillis(Date date, long millis) {
        if (date == null) return date;
        long current = date.getTime();
        long updated = current - millis;
        return new Date(updated);
    }

    /**
     * Formats the date as wall-clock text in the device zone, then reads that text as GMT. The
     * instant moves by the zone offset: at UTC+2, 14:00 local becomes 14:00 GMT, two hours later.
     */
    public static Date toGmtDate(Date date) {
        String timeZoneFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(timeZoneFormat, Locale.getDefault());
        String utcTime = sdf.format(date);
        try {
            sdf = new SimpleDateFormat(timeZoneFormat, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = sdf.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
        return date;
    }

    /**
     * Uses the device zone and writes no offset.
     */
    public static String formatIsoDateTime(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Two nulls are equal, and a null is never equal to a non-null value.
     */
    public static boolean objectsEqual(Object a, Object b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    /**
     * Dial the phone number supplied in the {@code phoneNumber} argument. If the
     * phone number could not be called (failed) a toast is displayed and no
     * exception is thrown.
     */
    public static void dialPhoneNumber(Activity activity, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Spaces are stripped before the tel: URI is built. ACTION_DIAL opens the dialer with
            // the number filled in and does not place the call. A null number throws inside the
            // try and ends in the failure toast.
            intent.setData(Uri.parse("tel:" + phoneNumber.replace(" ", "")));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Failed to call " + phoneNumber, Toast.LENGTH_SHORT).show();
        }
    }

    public static String formatHexColour(int colour) {
        // The mask drops the alpha byte, so 0x80FF0000 formats as "#FF0000" with six uppercase
        // digits.
        return String.format("#%06X", (0xFFFFFF & colour));
    }

    /**
     * The two listed category ids return fixed colours before any Realm lookup. Otherwise the risk
     * id leads to a RiskLevelRecord, its colour id leads to a Colour2 row, and that row's RGB is
     * used. defaultColour is returned when any link is missing or Realm fails.
     */
    public static int getAlertColour(Context context, Alert alert, int defaultColour) {
        int colour = defaultColour;
        if (alert.getCategoryId() != null) {
            if (alert.getCategoryId().toUpperCase().equals("C3454266-171C-45CA-82F7-C1E7BF63966E")) {
                return ContextCompat.getColor(context, R.color.grayColour);
            } else if (alert.getCategoryId().toUpperCase().equals("7B44DA94-DEB5-42D9-A781-12A100E74BE8")) {
                return ContextCompat.getColor(context, R.color.purpleColour);
            }
        }
        if (alert.getRiskId() != null) {
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                RiskLevelRecord riskLevel = realm.where(RiskLevelRecord.class).equalTo("riskId", alert.getRiskId()).findFirst();
                if (riskLevel != null && riskLevel.getColourId() != null) {
                    Colour2 colour2 = realm.where(Colour2.class).equalTo("colourId", riskLevel.getColourId()).findFirst();
                    if (colour2 != null) {
                        colour = Color.rgb(colour2.getRed(), colour2.getGreen(), colour2.getBlue());
                    }
                }
            } catch (RealmException | RealmFileException e) {
                e.printStackTrace();
            }
        }
        return colour;
    }

    public static int newViewId() {
        return View.generateViewId();
    }

    /**
     * Builds "#AARRGGBB" after checking both parts are hex, so withAlpha("80", "#FF0000") returns
     * "#80FF0000".
     */
    public static String withAlpha(String alpha, String hexColour) {
        if (hexColour == null) throw new IllegalArgumentException("hexColour can not be null, require rrggbb");
        if (hexColour.startsWith("#")) hexColour = hexColour.substring(1);
        if (hexColour.length() != 6)
            throw new IllegalArgumentException("hexString: (" + hexColour + ") invalid - should be of the form rrggbb");
        if (alpha == null || alpha.length() != 2)
            throw new IllegalArgumentException("Alpha must be of the form: XY where XY are in 0-9 A-F inclusive");
        for (char c : (alpha + hexColour).toCharArray()) {
            if (!AppUtils.isHexDigit(c)) {
                throw new IllegalArgumentException("Character " + c + " is not one of 0-9 A-F a-f inclusive");
            }
        }
        return "#" + alpha + hexColour;
    }

    public static int parseHexColour(String hexColour) {
        // Lowers every hex digit by 2, which darkens the colour. For example "#3A7F0C" becomes
        // "#185d0a" (the 0 clamps at 0) before Color.parseColor.
        return Color.parseColor(shiftHexColour(hexColour, -2));
    }

    public static String formatDayMonthYear(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    public static String formatDateMinutes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    public static float dpToPxScaled(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.density);
    }

    /**
     * Uses the system display metrics rather than a Context, and the cast truncates rather than
     * rounds.
     */
    public static int dpToPxSystem(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getHotelMarkerRes(String status) {
        // "Active" and "Finished" have their own markers; any other status, including "Scheduled",
        // gets the scheduled marker. A null status throws.
        switch (status) {
            case "Active": return R.drawable.marker_hotel_active;
            case "Finished": return R.drawable.marker_hotel_finished;
            default: return R.drawable.marker_hotel_scheduled;
        }
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static int getOverlayRes(String overlayId) {
        // Lowercasing makes the match case-insensitive. Any unlisted id gets the first overlay.
        switch(overlayId.toLowerCase()) {
            case "22e1aefd-ead7-4f53-af41-d3533fbadc02": return R.drawable.overlay_22e1aefdead74f53af41d3533fbadc02;
            case "b72e7623-b284-4eed-b492-c68d046d96c7": return R.drawable.overlay_b72e7623b2844eedb492c68d046d96c7;
            default: return R.drawable.overlay_22e1aefdead74f53af41d3533fbadc02;
        }
    }

    public static int getItineraryTypeIconRes(String itineraryTypeId) {
        // Matching is case-sensitive on the lowercase hyphenated form. Unlisted ids get the first
        // type's icon.
        switch (itineraryTypeId) {
            case "4e958e0f-eef4-4d94-bb87-0335afe279ac": return R.drawable.ic_itinerary_type_4e958e0feef44d94bb870335afe279ac_dark;
            case "ecf6c6cd-de91-4466-88ac-0aee01147384": return R.drawable.ic_itinerary_type_ecf6c6cdde91446688ac0aee01147384_dark;
            case "49fbbe28-8bcf-4476-aa82-843d1fe1a58d": return R.drawable.ic_itinerary_type_49fbbe288bcf4476aa82843d1fe1a58d_dark;
            case "b2a5c2c4-7f45-44ee-8df0-884fe073b4ab": return R.drawable.ic_itinerary_type_b2a5c2c47f4544ee8df0884fe073b4ab_dark;
            case "29fca4b7-6ee2-4cf6-bceb-8ef6417d2a26": return R.drawable.ic_itinerary_type_29fca4b76ee24cf6bceb8ef6417d2a26_dark;
            case "91c4a281-c6ad-435d-b75c-ab8a005dbfda": return R.drawable.ic_itinerary_type_91c4a281c6ad435db75cab8a005dbfda_dark;
            default: return R.drawable.ic_itinerary_type_4e958e0feef44d94bb870335afe279ac_dark;
        }
    }

    /**
     * Matching is case-sensitive. A null risk throws NullPointerException. This reads the default
     * Realm rather than SolaceDB's config.
     */
    public static Colour getRiskColour(String risk) {
        // Only "low"/"1/3", "medium"/"2/3" and "high"/"3/3" select a colour id. When no Colour2
        // row matches, the fixed grey 80,80,80 is returned.
        String colourId = "";
        switch (risk) {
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
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            Colour2 realmColour2 = realm.where(Colour2.class).equalTo("colourId", colourId).findFirst();
            if (realmColour2 != null) {
                return new Colour(realmColour2);
            }
        }
        return new Colour(80, 80, 80);
    }

    /**
     * Returns "Scheduled" before departure and "Active" strictly between departure and arrival;
     * every other case gives "Finished".
     */
    public static String getItineraryStatus(ItineraryItem itineraryItem) {
        Date now = new Date();
        if (now.before(itineraryItem.getDepartureDateTime_local())) {
            return "Scheduled";
        } else if (now.after(itineraryItem.getDepartureDateTime_local()) && now.before(itineraryItem.getArrivalDateTime_local())) {
            return "Active";
        }
        return "Finished";
    }

    public static String getOrdinalSuffix(int n) {
        // Works on the absolute value. The 100 remainder treats 11, 12 and 13 (and 111, 112, 113)
        // as "th", while 21 gives "st" and 102 gives "nd".
        if (n < 0) return getOrdinalSuffix(-n);
        int e = n % 100;
        if (e == 11 || e == 12 || e == 13) return "th";
        switch (e % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static int dpToPxRounded(Context context, float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
        // plus 0.5 is 17.0, so 17 px.
        return (int) (dps * scale + 0.5f);
    }

    /**
     * The focused view's window token is needed to hide the keyboard, so nothing happens when no
     * view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // only when a view has focus:
        if (inputManager.isActive() && activity.getCurrentFocus() != null)
        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Uses the platform's built-in email pattern and requires the whole text to match.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
