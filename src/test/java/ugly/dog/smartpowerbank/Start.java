/*
 * Runs the Start test through JUnitCore so that Robolectric provides Android to the page. It
 * prints each failure's trace and exits 1 on failure, 0 on success. run takes the level and
 * plugged state from the first two arguments. Each later argument is either the id name of a view
 * to click on the top activity, or "restart". After every step it waits 300 ms and prints the top
 * activity, or the page's level, button picture and visible views.
 */
package ugly.dog.smartpowerbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import reward.server.RewardServer;

/**
 * The start command's host: starts the reward server stand-in, sends the battery broadcast with
 * the level and plugged state given, starts the launcher in Robolectric and prints what the page
 * shows. Further arguments tap the views of those ids in turn, or "restart" the page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    public static void main(String[] args)
    {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit passes no arguments to a test, so they travel joined by spaces in a system
        // property and are split back in run.
        System.setProperty("start.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        String[] args = System.getProperty("start.args").split(" ");
        RewardServer server = new RewardServer();
        System.setProperty("env.server", "http://localhost:" + server.start(0) + "/");
        ActivityController<MainActivity> page = Page.start(Integer.parseInt(args[0]), Boolean.parseBoolean(args[1]));
        Activity top = page.get();
        // The loop goes one past the last argument so the state after the final tap is printed
        // too. For "57 false bubble1 tv_get", i=2 prints the page and taps bubble1, i=3 prints the
        // dialog and taps tv_get, and i=4 prints and stops.
        for (int i = 2; i <= args.length; i++)
        {
            Page.settle();
            // Once a dialog has finished, printing and tapping go back to the page.
            top = top.isFinishing() ? page.get() : top;
            print(top);
            if (i == args.length)
            {
                break;
            }
            System.out.println("> " + args[i]);
            if (args[i].equals("restart"))
            {
                page.pause().stop().destroy();
                page = Robolectric.buildActivity(MainActivity.class).setup();
                top = page.get();
                continue;
            }
            // getIdentifier turns the id name into the app's resource id.
            top.findViewById(top.getResources().getIdentifier(args[i], "id", top.getPackageName())).performClick();
            Activity next = Page.next();
            // A tap that starts nothing keeps the same top activity.
            top = next != null ? next : top;
        }
        server.stop();
    }

    private static void print(Activity activity)
    {
        if (!(activity instanceof MainActivity))
        {
            // Any other activity prints its class name, plus the loaded URL when its content is a
            // WebView.
            View content = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println(activity.getClass().getSimpleName() + (content instanceof WebView ? " " + shadowOf((WebView)content).getLastLoadedUrl() : ""));
            return;
        }
        StringBuilder shown = new StringBuilder();
        for (String name : new String[] {"layout_tip_charging", "ring_view", "iv_hand", "tv_tip_not_charging", "bubble1", "bubble2", "bubble3", "bubble4"})
        {
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            // Visible views print their id name, or their quoted text for the tv_ ones; hidden
            // views print nothing.
            shown.append(view.getVisibility() != View.VISIBLE ? "" : name.startsWith("tv") ? " \"" + ((TextView)view).getText() + "\"" : " " + name);
        }
        // The button is named by the entry name of the resource its picture was made from.
        int button = shadowOf(((ImageView)activity.findViewById(R.id.iv_charging_status)).getDrawable()).getCreatedFromResId();
        System.out.println("level " + ((TextView)activity.findViewById(R.id.tv_battery_level)).getText()
                + ", button " + activity.getResources().getResourceEntryName(button) + ", shown:" + shown);
    }
}
