/*
 * Robolectric tests of the charging page opened through MainActivity. They cover the level text
 * and battery picture, the charging and not-charging views, pausing and resuming animations, the
 * ring's speed, the game-icon links and the statistics events. Page.start sends a sticky battery
 * broadcast before launching, and Page.battery sends a new one into the running page. The helpers
 * read back drawable resource ids, view text, and log lines, the last being where state reports
 * and statistics events are checked.
 */
package ugly.dog.smartpowerbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import vip.qqf.charging.money.ChargingMoneyFragment;
import vip.qqf.charging.money.ChargingRingView;
import vip.qqf.charging.web.ChargingWebActivity;
import web.module.core.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class ChargingPageTest
{
    static int picture(Activity activity, int view)
    {
        // getCreatedFromResId gives the resource the drawable was loaded from, so pictures are
        // compared as R.drawable or R.mipmap ids.
        return shadowOf(((ImageView)activity.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int view)
    {
        return ((TextView)activity.findViewById(view)).getText().toString();
    }

    private static List<String> logs(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    private static long events(String text)
    {
        // Counts log lines under the statistics tag that contain the text, for example every line
        // holding "act_title=抽碎片".
        return logs("QfqStatistics").stream().filter(log -> log.contains(text)).count();
    }

    // With frames paused, as here, Robolectric moves animations only as far as the clock goes.
    private static void advance(int millis)
    {
        // Idles in 15 ms slices, so each slice can run animation frames. 300 ms makes 20 slices
        // and 375 ms makes 25, while a length that isn't a multiple of 15 overshoots by up to 14
        // ms.
        for (int time = 0; time < millis; time += 15)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    @Test
    public void launcherShowsChargingPageWithLevel()
    {
        MainActivity activity = Page.start(57, false).get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ChargingMoneyFragment);
        assertEquals("57%", text(activity, R.id.tv_battery_level));
    }

    @Test
    public void batteryPictureFollowsLevelAndCharging()
    {
        Activity activity = Page.start(50, true).get();
        // Each row is {level, plugged as 1 or 0, expected picture}. The rows sit on each boundary:
        // unplugged, 20 is red, 21 to 50 yellow, 51 green3, 61 green4 and 81 green5. Charging, 19
        // is red, 20 to 49 yellow and 50 green.
        int[][] cases = {{20, 0, R.drawable.ic_money_battery_red1}, {21, 0, R.drawable.ic_money_battery_yellow2},
                {50, 0, R.drawable.ic_money_battery_yellow2}, {51, 0, R.drawable.ic_money_battery_green3},
                {61, 0, R.drawable.ic_money_battery_green4}, {81, 0, R.drawable.ic_money_battery_green5},
                {19, 1, R.drawable.anim_charging_money_red}, {20, 1, R.drawable.anim_charging_money_yellow},
                {49, 1, R.drawable.anim_charging_money_yellow}, {50, 1, R.drawable.anim_charging_money_green}};
        for (int[] c : cases)
        {
            // The same activity takes every broadcast, so the rows run in order without restarting
            // the page.
            Page.battery(c[0], c[1] == 1);
            assertEquals(c[0] + "%", text(activity, R.id.tv_battery_level));
            assertEquals(c[2], picture(activity, R.id.iv_battery));
        }
    }

    @Test
    public void pluggingInShowsChargingAndUnpluggingTurnsItOff()
    {
        Activity activity = Page.start(57, true).get();
        assertEquals(R.mipmap.ic_money_charging, picture(activity, R.id.iv_charging_status));
        for (int view : new int[] {R.id.ring_view, R.id.iv_hand, R.id.layout_tip_charging})
        {
            assertEquals(View.VISIBLE, activity.findViewById(view).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tip_not_charging).getVisibility());

        Page.battery(57, false);
        assertEquals(R.mipmap.ic_money_not_charging, picture(activity, R.id.iv_charging_status));
        assertEquals(View.GONE, activity.findViewById(R.id.ring_view).getVisibility());
        assertEquals("充电可自动赚现金", text(activity, R.id.tv_tip_not_charging));
        // ChargingManager.setCharging logs each state the page reports: once on start while
        // plugged, and once after unplugging.
        assertEquals(List.of("page charging=true showing=true", "page charging=false showing=true"), logs("ChargingManager"));
    }

    @Test
    public void pauseStopsAnimationsResumeRestartsThemAndDestroyStopsListening()
    {
        // With frames paused, advance alone decides how far the animators move, so positions can
        // be compared exactly.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> page = Page.start(57, true);
        View bubble = page.get().findViewById(R.id.bubble1);
        View hand = page.get().findViewById(R.id.iv_hand);
        advance(300);
        page.pause();
        float bubbleY = bubble.getTranslationY();
        float handX = hand.getTranslationX();
        advance(300);
        // Another 300 ms after pause leaves the bubble and the hand in place, which shows pause
        // stops both animations.
        assertEquals(bubbleY, bubble.getTranslationY(), 0f);
        assertEquals(handX, hand.getTranslationX(), 0f);

        page.resume();
        advance(300);
        assertNotEquals(bubbleY, bubble.getTranslationY(), 0f);
        assertNotEquals(handX, hand.getTranslationX(), 0f);

        TextView level = page.get().findViewById(R.id.tv_battery_level);
        page.pause().stop().destroy();
        // The second report is the one made on leaving the page, so it says neither charging nor
        // showing.
        assertEquals("page charging=false showing=false", logs("ChargingManager").get(1));
        Page.battery(80, true);
        // After destroy the page no longer hears battery broadcasts, so the text keeps the old 57%
        // rather than 80%.
        assertEquals("57%", level.getText().toString());
    }

    @Test
    public void ringArcTurnsOnceIn1500Ms()
    {
        ShadowChoreographer.setPaused(true);
        ChargingRingView ring = Page.start(57, true).get().findViewById(R.id.ring_view);
        float start = ring.progress;
        advance(375);
        // 375 ms is a quarter of 1500 ms, so progress must grow by 0.25, within 0.05.
        assertEquals(0.25f, ring.progress - start, 0.05f);
    }

    @Test
    public void gameIconsOpenTheirPagesAtTheBetaOrProductionAddress()
    {
        int[] icons = {R.id.iv_collect_chips, R.id.iv_word_game, R.id.iv_money_lottery, R.id.iv_money_checkered};
        String[] titles = {"抽碎片", "成语游戏", "幸运抽红包", "幸运大转盘"};
        String[] paths = {"raise/home", "game/idiom2/start", "game/lucky", "game/turntable"};
        for (String host : new String[] {"https://games.example/", "https://beta.games.example/"})
        {
            // env.beta picks the host: the production pass runs first, then the beta pass.
            System.setProperty("env.beta", String.valueOf(host.contains("beta")));
            Activity page = Page.start(57, false).get();
            for (int i = 0; i < icons.length; i++)
            {
                page.findViewById(icons[i]).performClick();
                Intent intent = shadowOf(page).getNextStartedActivity();
                // Only the first icon opens ChargingWebActivity; the other three open WebActivity
                // itself.
                assertEquals((i == 0 ? ChargingWebActivity.class : WebActivity.class).getName(), intent.getComponent().getClassName());
                assertEquals(host + paths[i], intent.getStringExtra(WebActivity.URL));
                // The log keeps the production pass's events, so the beta pass counts 2 for each
                // title, its own and the earlier one.
                assertEquals(host.contains("beta") ? 2 : 1, events("act_title=" + titles[i]));
            }
        }
        System.clearProperty("env.beta");

        Intent turntable = new Intent().putExtra(WebActivity.URL, "https://games.example/game/turntable");
        Activity web = Robolectric.buildActivity(WebActivity.class, turntable).setup().get();
        // WebActivity's WebView is the first child of the content view, and it must have loaded
        // the URL extra.
        WebView view = (WebView)((ViewGroup)web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://games.example/game/turntable", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageShownIsSentOnceAndBubbleTapsOnlyOnTap()
    {
        Activity page = Page.start(57, false).get();
        assertEquals(1, events("页面展示"));
        assertEquals(0, events("气泡点击"));
        page.findViewById(R.id.bubble3).performClick();
        assertEquals(1, events("气泡点击"));
        page.findViewById(R.id.iv_charging_status).performClick();
        // Tapping the status button while unplugged logs the plug-in prompt event once.
        assertEquals(1, events("请插上充电线"));
    }
}
