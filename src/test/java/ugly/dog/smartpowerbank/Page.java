package ugly.dog.smartpowerbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app in Robolectric for the tests and the start command: the battery broadcast, the
 * launcher, the activity that a tap started, and the main thread while server replies arrive.
 */
public class Page
{
    public static ActivityController<MainActivity> start(int level, boolean plugged)
    {
        // Sent sticky before the activity is built, so the manager's first registration reads this
        // level at once.
        battery(level, plugged);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void battery(int level, boolean plugged)
    {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        // Idling delivers the broadcast now, so callers see the new state as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets up the activity that the last tap started, or answers null when none was started.
     */
    public static Activity next() throws ClassNotFoundException
    {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
        {
            return null;
        }
        // Loaded by name so that any activity type can be built with the intent and its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main thread until the condition holds, for five seconds at the most.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException
    {
        // Uses real time, not Robolectric time: server replies arrive on other threads, so the
        // loop sleeps 10 ms between idles and fails after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main thread for a while, so that replies that change nothing have come.
     */
    public static void settle() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }
}
