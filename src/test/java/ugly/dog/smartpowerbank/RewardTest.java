/*
 * Robolectric tests of reward claims against a local RewardServer on a free port, found through
 * the env.server property. answer swaps in a JDK HttpServer that gives every request one canned
 * reply. The tests cover bubble claims and giving up, refused videos, the not-charging tip, the
 * daily charging-reward cap, and how the page's first reply sets the bubbles and button. tap
 * clicks a view and sets up whatever it started, so calls chain from page to dialog. Page.until
 * and Page.settle run the main thread while replies come back from the network.
 */
package ugly.dog.smartpowerbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ugly.dog.smartpowerbank.ChargingPageTest.picture;
import static ugly.dog.smartpowerbank.ChargingPageTest.text;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import reward.server.RewardServer;
import sdk.core.base.ad.RewardVideo;
import vip.qqf.charging.money.ChargingLoadingDialog;
import vip.qqf.charging.money.ChargingPacketDialog;
import vip.qqf.charging.money.NotChargingTipDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardTest
{
    private static final int[] BUBBLES = {R.id.bubble1, R.id.bubble2, R.id.bubble3, R.id.bubble4};
    private final RewardServer server = new RewardServer();
    private HttpServer canned;

    @Before
    public void startServer() throws Exception
    {
        // start(0) lets the system choose a port and returns it; the base URL ends with a slash so
        // request paths append directly.
        System.setProperty("env.server", "http://localhost:" + server.start(0) + "/");
    }

    @After
    public void stopServers()
    {
        server.stop();
        if (canned != null)
        {
            canned.stop(0);
        }
        // Resets the refusal so one test's refused videos do not carry into the next.
        RewardVideo.setRefused(false);
    }

    /**
     * Points the app at a server that gives every request this answer, and tells when it has.
     */
    private AtomicBoolean answer(int status, String body) throws Exception
    {
        if (canned != null)
        {
            // Only the newest canned server is reachable, so the earlier one is shut first.
            canned.stop(0);
        }
        AtomicBoolean answered = new AtomicBoolean();
        canned = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        canned.createContext("/", exchange ->
        {
            // A length of 0 makes the JDK server send the body chunked, of any size. answered is
            // set only after close, once the whole reply has been written.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body.getBytes("UTF-8"));
            exchange.close();
            answered.set(true);
        });
        canned.start();
        System.setProperty("env.server", "http://localhost:" + canned.getAddress().getPort() + "/");
        return answered;
    }

    private static Activity tap(Activity activity, int view) throws Exception
    {
        activity.findViewById(view).performClick();
        // Returns null when the click started no activity, which the cap test relies on.
        return Page.next();
    }

    @Test
    public void gotBubbleIsGoneAndStaysGoneAfterReopeningWhileGivingUpClaimsNothing() throws Exception
    {
        ActivityController<MainActivity> page = Page.start(57, false);
        Activity dialog = tap(page.get(), R.id.bubble1);
        assertTrue(dialog instanceof ChargingPacketDialog);
        tap(dialog, R.id.tv_give_up);
        // Giving up finishes the dialog at once, with no server call to wait for.
        assertTrue(dialog.isFinishing());

        dialog = tap(page.get(), R.id.bubble2);
        tap(dialog, R.id.tv_get);
        // A claim closes the dialog only after the server replies, so the test waits for that
        // before checking the bubble.
        Page.until(dialog::isFinishing);
        assertEquals(View.GONE, page.get().findViewById(R.id.bubble2).getVisibility());

        // A recreated view takes the server's flags and the claims.
        Fragment fragment = page.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        page.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detaching and attaching rebuilds the fragment's view while the activity stays. A bubble
        // claimed earlier then shows as INVISIBLE once the reply arrives, and one claimed in the
        // new view goes GONE.
        page.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals("57%", text(page.get(), R.id.tv_battery_level));
        Page.until(() -> page.get().findViewById(R.id.bubble2).getVisibility() == View.INVISIBLE);
        tap(tap(page.get(), R.id.bubble3), R.id.tv_get);
        Page.until(() -> page.get().findViewById(R.id.bubble3).getVisibility() == View.GONE);

        page.pause().stop().destroy();
        Activity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.until(() -> reopened.findViewById(R.id.bubble2).getVisibility() == View.INVISIBLE);
        // After a full restart bubble2 is again INVISIBLE, while bubble1, only given up, is still
        // VISIBLE, so giving up claimed nothing on the server.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.bubble1).getVisibility());
    }

    @Test
    public void refusedVideoClaimsNothingAndKeepsTheDialogsOpen() throws Exception
    {
        RewardVideo.setRefused(true);
        Activity page = Page.start(57, false).get();
        Activity dialog = tap(page, R.id.bubble1);
        tap(dialog, R.id.tv_get);
        Activity tip = tap(page, R.id.iv_charging_status);
        tap(tip, R.id.iv_try);
        // settle runs the main thread for 300 ms so any late reply would have arrived. Both
        // dialogs must still be open, and nothing is claimed.
        Page.settle();
        assertFalse(dialog.isFinishing() || tip.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bubble1).getVisibility());
        assertEquals(R.mipmap.ic_money_not_charging, picture(page, R.id.iv_charging_status));
    }

    @Test
    public void notChargingTipClaimsOneBubbleOrStartsVirtualCharging() throws Exception
    {
        Activity page = Page.start(57, false).get();
        Activity tip = tap(page, R.id.iv_charging_status);
        assertTrue(tip instanceof NotChargingTipDialog);
        tap(tip, R.id.iv_go);
        Page.until(tip::isFinishing);
        int gone = 0;
        for (int bubble : BUBBLES)
        {
            gone += page.findViewById(bubble).getVisibility() == View.GONE ? 1 : 0;
        }
        // The go button claims exactly one bubble, so one of the four must be GONE.
        assertEquals(1, gone);

        tip = tap(page, R.id.iv_charging_status);
        tap(tip, R.id.iv_try);
        // try closes the tip at once and starts the five-minute virtual charge. Idling five
        // minutes runs the delayed report, and the button goes back to not charging.
        assertTrue(tip.isFinishing());
        assertEquals(R.mipmap.ic_money_charging, picture(page, R.id.iv_charging_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(R.mipmap.ic_money_not_charging, picture(page, R.id.iv_charging_status));
    }

    @Test
    public void chargingRewardsAreClaimedUntilTheCapThenTheButtonIsFinished() throws Exception
    {
        ActivityController<MainActivity> page = Page.start(15, true);
        // Each round still shows the charging button until RewardServer.DAILY_REWARDS claims have
        // been made.
        for (int claim = 1; claim <= RewardServer.DAILY_REWARDS; claim++)
        {
            assertEquals(R.mipmap.ic_money_charging, picture(page.get(), R.id.iv_charging_status));
            Activity loading = tap(page.get(), R.id.iv_charging_status);
            assertTrue(loading instanceof ChargingLoadingDialog);
            Page.until(loading::isFinishing);
        }
        assertEquals(R.mipmap.ic_money_reward_finish, picture(page.get(), R.id.iv_charging_status));
        // Past the cap the button shows the finished picture, and tapping it opens nothing.
        assertNull(tap(page.get(), R.id.iv_charging_status));

        page.pause().stop().destroy();
        Activity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new page learns of the cap from the server and shows the come-back-tomorrow tip.
        Page.until(() -> text(reopened, R.id.tv_tip_not_charging).equals("请明日再来"));
        assertNull(tap(reopened, R.id.iv_charging_status));
    }

    @Test
    public void indexReplyHidesBubblesAndWithoutFourEntriesOrOnErrorChangesNothing() throws Exception
    {
        String hidden = "{\"isShow\":false}";
        // Four hidden entries with btn status 1: every bubble ends INVISIBLE (bubble4 is awaited
        // as the last), and the tip opens without its go button.
        answer(200, "{\"fourHongBao\":[" + String.join(",", hidden, hidden, hidden, hidden) + "],\"btn\":{\"status\":1}}");
        Activity page = Page.start(57, false).get();
        Page.until(() -> page.findViewById(R.id.bubble4).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, tap(page, R.id.iv_charging_status).findViewById(R.id.iv_go).getVisibility());

        String three = "{\"fourHongBao\":[" + String.join(",", hidden, hidden, hidden) + "],\"btn\":{\"status\":3}}";
        for (String reply : new String[] {"200" + three, "500server error"})
        {
            // Each reply string starts with its status code, for example "500server error" gives
            // 500 and the body "server error". Three entries or an error status must leave the
            // page's defaults as they were.
            AtomicBoolean answered = answer(Integer.parseInt(reply.substring(0, 3)), reply.substring(3));
            Activity unchanged = Page.start(57, false).get();
            Page.until(answered::get);
            Page.settle();
            assertEquals(View.VISIBLE, unchanged.findViewById(R.id.bubble1).getVisibility());
            assertEquals(R.mipmap.ic_money_not_charging, picture(unchanged, R.id.iv_charging_status));
        }
    }
}
