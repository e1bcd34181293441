import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.Launcher;

/**
 * The README's start command (not a test: surefire's default patterns leave it out). Starts the
 * server stand-in, points the app at it, starts the app from its launcher activity, follows the
 * screens it starts until one stays, draws that screen into target/<activity name>.png and prints
 * its class name. -Dstart.user=... -Dstart.password=... sign in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        TestServer.start();
        String user = System.getProperty("start.user");
        if (user != null)
        {
            TestServer.signIn(user, System.getProperty("start.password"));
        }

        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next;
        // A request of the system's (a permission dialog) is no screen of the app: the app's stays.
        while ((next = settle(activity)) != null && next.getComponent() != null)
        {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = "target/" + activity.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.getClass().getName() + " (" + png + ")");
    }

    /**
     * Lets the screen work (its background tasks against the server) for up to ten seconds and
     * returns the next screen it started, or null when none and it stays.
     */
    private static Intent settle(Activity activity) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
