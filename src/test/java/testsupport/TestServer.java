package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.AppPreferences;
import com.squareup.picasso.PicassoProvider;
import com.jalverex.android.task.CallbackTask;
import stubserver.StubServer;
import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.UserApi;

/**
 * Test side of the server stand-in (stubs/server): starts it once per JVM on a free port and on
 * 443 (the fixed hosts in stubs/server/hosts), makes the JVM trust its certificate, points the
 * app's own host setting at it, creates Picasso's provider as a device does at start (its manifest;
 * Robolectric only on demand), drops the TokenManager kept from an earlier test's application (a
 * new process has none), and waits for the app's background work.
 */
public final class TestServer
{
	/** An access or refresh token whose expiry has passed, as the app reads it. */
	public static final String EXPIRED_TOKEN = "e30." + Base64.getEncoder().encodeToString("{\"exp\":1}".getBytes(StandardCharsets.UTF_8)) + ".x";

	private static StubServer.Running running;

	private TestServer()
	{
	}

	public static synchronized StubServer.Running start()
	{
		if (running == null)
		{
			try
			{
				running = StubServer.start(Paths.get("stubs/server/seed.json"), 0, 443);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			System.setProperty("javax.net.ssl.trustStore", running.truststore.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TRUSTSTORE_PASSWORD);
			retrofitAsOnDevice();
		}
		new AppPreferences(RuntimeEnvironment.getApplication()).setDomainId(running.host());
		Robolectric.setupContentProvider(PicassoProvider.class, "uk.co.obsania.solacelivetracking.com.squareup.picasso");
		ReflectionHelpers.setStaticField(TokenManager.class, "INSTANCE", null);
		return running;
	}

	/**
	 * On a device Retrofit hands its results to the main thread. It tells a device by the VM name,
	 * so its platform is chosen here under that name, before the app's first Retrofit call.
	 */
	private static void retrofitAsOnDevice()
	{
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try
		{
			Class.forName("retrofit2.Platform", true, TestServer.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			System.setProperty("java.vm.name", vm);
		}
	}

	/**
	 * Runs the main looper until the condition holds, while the app's threads work. Its clock moves
	 * on with the time waited, as a device's does, so that what they post with a delay comes due
	 * (Picasso hands loaded images to the main thread in batches, 200 ms apart). The condition is
	 * read under the stand-in's store lock, as its requests change the store under it.
	 */
	public static void await(BooleanSupplier condition)
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!holds(condition))
		{
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean holds(BooleanSupplier condition)
	{
		synchronized (running != null ? running.store : TestServer.class)
		{
			return condition.getAsBoolean();
		}
	}

	/** Logs a seeded user in through the app's own login call (UserApi, user/login). */
	public static void signIn(String username, String password) throws Exception
	{
		start();
		Context context = RuntimeEnvironment.getApplication();
		JSONObject body = new JSONObject();
		body.put("username", username);
		body.put("password", sha256Hex(password));
		body.put("legacyPassword256", sha256Hex(hex(MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8)))));
		run(new UserApi(context, body));
	}

	/** Runs one of the app's tasks, waits for its callback and throws the error it reports. */
	public static void run(CallbackTask task) throws Exception
	{
		Exception[] result = new Exception[1];
		boolean[] done = new boolean[1];
		task.setCallback((finished, exception) -> {
			result[0] = exception;
			done[0] = true;
		});
		task.execute();
		await(() -> done[0]);
		if (result[0] != null)
			throw result[0];
	}

	public static String sha256Hex(String text) throws Exception
	{
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] digest)
	{
		StringBuilder builder = new StringBuilder();
		for (byte b : digest)
			builder.append(String.format("%02x", b));
		return builder.toString();
	}
}
