/*
 * Receives Firebase data messages and shows them as system notifications. onMessageReceived drops
 * a message when no login is found, parses its data map into the most specific notification type,
 * and routes it to one show method. Each show method builds a tap PendingIntent, styles a builder
 * through buildNotification and posts it through showNotification, which registers the channel on
 * Android O and later. Alerts take their accent colour from the risk level's colour record in
 * Realm and may get a large icon chosen by category and risk. onNewToken stores each new device
 * token and syncs it when a login id is available.
 */
package uk.co.obsania.solacelivetracking.firebase;

import app.geofence.AppUtils;
import app.geofence.DeviceTokenStore;
import app.geofence.GuidUtils;
import app.model.Colour2;
import app.model.LoginSessionSettings;
import app.model.RiskLevelRecord;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.Map;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.ActivityAlertDetail;
import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.ActivityIntelligenceReports;
import uk.co.obsania.solacelivetracking.ActivityMessageDetail;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.WordPressNotification;

public class SolaceFirebaseMessagingService extends FirebaseMessagingService {
    @DrawableRes
    private int getNotificationIconResId() {
        return R.drawable.solace_logo_white;
    }

    /**
     * On API 26 and later a notification needs a registered channel, so the channel is created on
     * every call before posting; creating one whose id already exists does not add a second
     * channel.
     */
    private void showNotification(int id, NotificationCompat.Builder builder, String channelId, String channelName, String channelDescription) {
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            manager.createNotificationChannel(channel);
        }

        manager.notify(id, builder.build());
    }

    private void showAlertNotification(AlertNotification notif) {
        // The millisecond clock cast to int keeps only its low 32 bits and can be negative; it
        // serves as both the notification id and the PendingIntent request code, so separate
        // alerts do not replace each other.
        final int mId = (int) System.currentTimeMillis();
        final Intent intent = new Intent(this, ActivityAlertDetail.class);
        intent.putExtra("com.solaceglobal.alertId", notif.alertId.toString());
        intent.putExtra("com.solaceglobal.sync", true);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addParentStack places the activity's declared parent chain below the detail screen, so
        // Back after a notification tap stays inside the app.
        stackBuilder.addParentStack(ActivityAlertDetail.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT lets a matching PendingIntent take the new extras; from Android 12
        // (S) a mutability flag is required, so FLAG_IMMUTABLE is added only there.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(mId, pendingFlags);
        // Both ids become upper-case compact strings for the colour and icon lookups; either
        // string is null when the payload omitted the id or formatting failed.
        final String categoryGuid = formatUuid(notif.categoryId), riskIdGuid = formatUuid(notif.riskId);
        final int riskColor = getRiskColor(riskIdGuid);
        NotificationCompat.Builder builder = buildNotification("com.solaceglobal.notificationChannel.alerts", notif, riskColor, resultPendingIntent);
        // The large icon is set only when both category and risk are present and a resource is
        // found; otherwise only the small icon shows.
        Bitmap logoBitmap = loadLogoBitmap(categoryGuid, riskIdGuid);
        if (logoBitmap != null) {
            builder.setLargeIcon(logoBitmap);
        }
        showNotification(mId, builder, "com.solaceglobal.notificationChannel.alerts", getString(R.string.app_name) + " Alerts", getString(R.string.app_name) + " alert notifications");
    }

    private void showPostNotification(PostNotification post) {
        final int mId = (int) System.currentTimeMillis();
        final Intent intent = new Intent(this, ActivityIntelligenceReports.class);
        // Post id and link reach ActivityIntelligenceReports together as a single
        // WordPressNotification extra.
        intent.putExtra("com.solaceglobal.post", new WordPressNotification(post.postId, post.postLink));

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ActivityIntelligenceReports.class);
        stackBuilder.addNextIntent(intent);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(mId, pendingFlags);
        final int accentColor = ContextCompat.getColor(this, R.color.blueDark);
        NotificationCompat.Builder builder = buildNotification("com.solaceglobal.notificationChannel.intelligence", post, accentColor, resultPendingIntent);
        showNotification(mId, builder, "com.solaceglobal.notificationChannel.intelligence", getString(R.string.app_name) + " Intelligence", getString(R.string.app_name) + " intelligence notifications");
    }

    private void showMessageNotification(MessageNotification messageNotification) {
        final int mId = (int) System.currentTimeMillis();
        final Intent intent = new Intent(this, ActivityMessageDetail.class);
        intent.putExtra("com.solaceglobal.messageId", messageNotification.messageId);
        intent.putExtra("com.solaceglobal.sync", true);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ActivityMessageDetail.class);
        stackBuilder.addNextIntent(intent);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(mId, pendingFlags);
        final int accentColor = ContextCompat.getColor(this, R.color.blueDark);
        final NotificationCompat.Builder builder = buildNotification("com.solaceglobal.notificationChannel.messaging", messageNotification, accentColor, resultPendingIntent);
        showNotification(mId, builder, "com.solaceglobal.notificationChannel.messaging", getString(R.string.app_name) + " Messages", getString(R.string.app_name) + " messaging notifications");
    }

    private void showDefaultNotification(BaseNotification notif) {
        final int mId = (int) System.currentTimeMillis();
        final Intent startActivity = new Intent(this, ActivityHome.class);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Unlike the other show methods, the request code here is a fixed 0, so every default
        // notification shares one PendingIntent to ActivityHome.
        final PendingIntent startActivityPendingIntent = PendingIntent.getActivity(this, 0, startActivity, pendingFlags);
        final int accentColor = ContextCompat.getColor(this, R.color.blueDark);
        NotificationCompat.Builder builder = buildNotification("com.solaceglobal.notificationChannel.default", notif, accentColor, startActivityPendingIntent);
        showNotification(mId, builder, "com.solaceglobal.notificationChannel.default", getString(R.string.app_name), getString(R.string.app_name) + " notifications");
    }

    /**
     * Tries the types from most to least specific and returns the first whose constructor
     * succeeds; any exception, including a failed number or UUID parse, just moves on to the next
     * type. Example: data with title, body and messageId "5" fails as a post (no postId) and as an
     * alert (no alertId), then becomes a MessageNotification. A payload that has both post and
     * alert keys is shown as a post. Null means title or body was missing.
     */
    private BaseNotification parseNotification(Map<String, String> data) {
        try {
            return new PostNotification(data);
        } catch (Exception ignored) {

        }

        try {
            return new AlertNotification(data);
        } catch (Exception ignored) {

        }

        try {
            return new MessageNotification(data);
        } catch (Exception ignored) {

        }

        try {
            return new BaseNotification(data);
        } catch (Exception ignored) {

        }

        return null;
    }

    /**
     * Returns null for a null id or when GuidUtils throws, and the callers treat that as an absent
     * id.
     */
    private String formatUuid(UUID guid) {
        if (guid == null) return null;
        try {
            return GuidUtils
                    .toCompactString(guid)
                    .toUpperCase();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by all four types: the full body shows through BigTextStyle, a tap dismisses the
     * notification, lights blink 2000 ms on and 2000 ms off in the accent colour, and the
     * vibration pattern is no delay, 1000 ms on, then a 1000 ms pause. On O and later the
     * channel's importance takes the place of priority.
     */
    private NotificationCompat.Builder buildNotification(String channelId, BaseNotification notification, int accentColor, PendingIntent content) {
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(getNotificationIconResId())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.body))
                .setOngoing(false)
                .setAutoCancel(true)
                .setColor(accentColor)
                .setLights(accentColor, 2000, 2000)
                .setVibrate(new long[]{0, 1000, 1000})
                .setSound(defaultSoundUri)
                .setContentIntent(content);
    }

    /**
     * Resource id 0 is never a valid Android resource, so it is treated as no icon for this
     * category and risk pair.
     */
    private Bitmap loadLogoBitmap(String categoryHex, String riskHex) {
        if (categoryHex == null || riskHex == null)
            return null;

        final int logoResId = AppUtils.getTypedMarkerIconRes(this, categoryHex, riskHex);
        if (logoResId != 0)
            return BitmapFactory.decodeResource(getResources(), logoResId);

        return null;
    }

    /**
     * Finds the risk level by id, then its colour record by colourId, and builds an opaque colour;
     * for example red 255, green 0, blue 0 gives 0xFFFF0000. A null id, a missing record or a
     * Realm error falls back to blueDark, and try-with-resources closes the Realm on every path.
     */
    private int getRiskColor(String riskHex) {
        if (riskHex != null) {
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                final RiskLevelRecord riskLevel = realm
                        .where(RiskLevelRecord.class)
                        .equalTo("riskId", riskHex)
                        .findFirst();

                if (riskLevel != null) {
                    final Colour2 pinColor = realm
                            .where(Colour2.class)
                            .equalTo("colourId", riskLevel.getColourId())
                            .findFirst();

                    if (pinColor != null) {
                        return Color.rgb(pinColor.getRed(), pinColor.getGreen(), pinColor.getBlue());
                    }
                }
            } catch (RealmException | RealmFileException ex) {
                ex.printStackTrace();
            }
        }

        return ContextCompat.getColor(this, R.color.blueDark);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // dump Firebase messages if the user is not logged in
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            if (realm.where(LoginSessionSettings.class).findFirst() == null) { // if the session is missing, fall back on the stored login id
                // A null fallback id means nobody is logged in, so the message is discarded;
                // returning here still closes the Realm.
                if (SolaceDB.migrateDB() == null) {
                    return;
                }
            }
        } catch (RealmException | RealmFileException ex) {
            // A Realm failure is only logged and handling continues, so messages still show when
            // the database cannot be opened.
            ex.printStackTrace();
        }

        // Only data payloads are handled; a message with an empty data map produces no
        // notification here.
        if (remoteMessage.getData().size() == 0)
            return;

        final BaseNotification data = parseNotification(remoteMessage.getData());
        if (data == null)
            return;

        if (data instanceof PostNotification)
            showPostNotification((PostNotification) data);
        else if (data instanceof AlertNotification)
            showAlertNotification((AlertNotification) data);
        else if (data instanceof MessageNotification)
            showMessageNotification((MessageNotification) data);
        else
            showDefaultNotification(data);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is stored before any sync so it is kept even when no login id exists yet; the
        // session uuid is preferred, with migrateDB as the fallback source.
        super.onNewToken(token);

        // save device token
        DeviceTokenStore.saveDeviceToken(this, token);

        // sync device token if user is logged in
        final UUID loginId = LoginSessionSettings.getSessionUuid() != null ? LoginSessionSettings.getSessionUuid() : SolaceDB.migrateDB();
        if (loginId != null)
            DeviceTokenStore.syncDeviceToken(this, loginId, token);
    }
}
