/*
 * Checks how the push-messaging service handles incoming messages and new tokens. Incoming data
 * becomes a notification only while a session settings row exists in Realm. Its data keys decide
 * the channel and the screen the notification opens. A message with none of those keys goes to the
 * default channel and the home screen. A new token is stored on the device and registered on the
 * test server for the signed-in user.
 */
package uk.co.obsania.solacelivetracking.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geofence.DeviceTokenStore;
import app.model.LoginSessionSettings;
import io.realm.Realm;
import stubserver.Store;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.ActivityAlertDetail;
import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.ActivityIntelligenceReports;
import uk.co.obsania.solacelivetracking.ActivityMessageDetail;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.WordPressNotification;

@RunWith(RobolectricTestRunner.class)
public class SolaceFirebaseMessagingServiceTest
{
	/**
	 * Shared prefix of the channel ids and intent extra keys.
	 */
	private static final String P = "com.solaceglobal.";

	/**
	 * Every message carries a title and body; further arguments are read as alternating key and
	 * value, so they must come in pairs.
	 */
	private static RemoteMessage message(String... keysAndValues)
	{
		RemoteMessage.Builder builder = new RemoteMessage.Builder("app").addData("title", "Title").addData("body", "Body");
		for (int i = 0; i < keysAndValues.length; i += 2)
			builder.addData(keysAndValues[i], keysAndValues[i + 1]);
		return builder.build();
	}

	/** The intent a notification opens, by its channel. */
	private static Map<String, Intent> openedByChannel(NotificationManager manager)
	{
		Map<String, Intent> opened = new HashMap<>();
		// A channel with more than one notification keeps only the last one seen, so the count of
		// four below needs four distinct channels.
		for (Notification n : shadowOf(manager).getAllNotifications())
		{
			// A content intent can wrap a stack of intents, and the last one is the screen that
			// opens on top.
			Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
			opened.put(n.getChannelId(), intents[intents.length - 1]);
		}
		return opened;
	}

	@Test
	public void pushMessagesBecomeNotificationsOnTheirChannelsOnlyWhileSomeoneIsSignedIn()
	{
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// With every session row removed nobody is signed in, so the first message must
			// produce no notification.
			realm.executeTransaction(r -> r.delete(LoginSessionSettings.class));
		}
		SolaceFirebaseMessagingService service = Robolectric.setupService(SolaceFirebaseMessagingService.class);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		service.onMessageReceived(message("messageId", "101"));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			LoginSessionSettings settings = new LoginSessionSettings();
			settings.setSessionId("6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b");
			realm.executeTransaction(r -> r.insertOrUpdate(settings));
		}
		for (RemoteMessage m : List.of(
				message("postId", "4101", "postLink", "https://www.blog-site.example/2024/lagos-port"),
				message("alertId", "2292fd11-a635-582f-9f55-7a60242f49a8", "riskId", "849beaeb-d95d-46d7-90dd-5a7c9da29c86"),
				message("messageId", "101"),
				message()))
		{
			service.onMessageReceived(m);
			// Advances the clock between messages so each is handled at a distinct time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}

		Map<String, Intent> opened = openedByChannel(manager);
		// Four messages on four channels: post, alert, message and the plain one.
		assertEquals(4, opened.size());
		Intent post = opened.get(P + "notificationChannel.intelligence");
		assertEquals(ActivityIntelligenceReports.class.getName(), post.getComponent().getClassName());
		assertEquals("https://www.blog-site.example/2024/lagos-port", ((WordPressNotification) post.getParcelableExtra(P + "post")).getPostLink());
		Intent alert = opened.get(P + "notificationChannel.alerts");
		assertEquals(ActivityAlertDetail.class.getName(), alert.getComponent().getClassName());
		assertEquals("2292fd11-a635-582f-9f55-7a60242f49a8", alert.getStringExtra(P + "alertId"));
		// Alert notifications also ask the detail screen to sync.
		assertTrue(alert.getBooleanExtra(P + "sync", false));
		Intent message = opened.get(P + "notificationChannel.messaging");
		assertEquals(ActivityMessageDetail.class.getName(), message.getComponent().getClassName());
		// The message id, sent as the string 101, is passed on as an int extra.
		assertEquals(101, message.getIntExtra(P + "messageId", -1));
		assertEquals(ActivityHome.class.getName(), opened.get(P + "notificationChannel.default").getComponent().getClassName());
	}

	@Test
	public void aNewPushTokenIsKeptAndRegisteredForTheSignedInUser() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		SolaceFirebaseMessagingService service = Robolectric.setupService(SolaceFirebaseMessagingService.class);
		// The local copy can be read at once, while the server registration happens asynchronously
		// and is awaited below.
		service.onNewToken("fcm-token-1");

		assertEquals("fcm-token-1", DeviceTokenStore.getDeviceToken(service));
		Store store = TestServer.start().store;
		TestServer.await(() -> !store.where("deviceTokens", "token", "fcm-token-1").isEmpty());
		JsonObject token = store.where("deviceTokens", "token", "fcm-token-1").get(0);
		// The token is tied to the signed-in user's id and to the Android platform.
		assertEquals("6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b", token.get("userId").getAsString());
		assertEquals("Android", token.get("platformName").getAsString());
	}
}
