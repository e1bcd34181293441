package testsupport;

import androidx.startup.AppInitializer;
import androidx.startup.Initializer;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts an androidx.startup component for this test's application, as the manifest's startup
 * provider does when the app starts. androidx.startup keeps one AppInitializer for the JVM, bound
 * to the application of the test that first asked for it, so that one is dropped first.
 */
public final class Startup
{
	private Startup()
	{
	}

	public static <T> T initialize(Class<? extends Initializer<T>> component)
	{
		try
		{
			Field instance = AppInitializer.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(component);
	}
}
