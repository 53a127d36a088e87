/*
 * Shows the battery level and charging state reported through ChargingManager.Listener, and turns
 * them, plus the server's reward status, into a battery image, four reward bubbles and a charging
 * button with three states: reward finished, charging, or not charging. onCreateView must run
 * first, since it binds the views that every callback and update writes to, registers the listener
 * and requests the reward status. The fields isCharging, batteryLevel and isRewardFinish are
 * shared by all updates; updateChargingButton reads them to choose visibilities and to resume or
 * pause three lazily built looping animators. Taps open packet dialogs, a loading dialog, a tip
 * dialog or web games, and each tap sends a statistics event.
 */
package vip.qqf.charging.money;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sdk.core.base.network.ApiRequest;
import sdk.core.base.config.EnvConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.module.core.navigation.ActivityNavigator;
import web.module.core.model.params.WebParams;

import power.lib.core.charging.ChargingManager;

import tools.common.base.core.display.UnitUtil;

import ugly.dog.smartpowerbank.R;

import vip.qqf.charging.web.ChargingWebActivity;
import vip.qqf.common.QfqStatistics;
import vip.qqf.common.utils.QfqFunctionUtil;

public class ChargingMoneyFragment extends Fragment implements
        ChargingManager.Listener,
        BaseChargingPacketDialog.Listener,
        ChargingLoadingDialog.Listener
{

    /**
     * 是否已注册充电监听
     */
    private boolean hasRegistered;

    /**
     * 是否已领取充电奖励
     */
    private boolean isRewardFinish;

    /**
     * 是否正在充电
     */
    private boolean isCharging;

    /**
     * 电池电量
     */
    private int batteryLevel;

    private TextView tvBatteryLevel;
    private ImageView ivBattery;
    private ImageView ivHand;
    private ViewGroup layoutTipCharging;
    private TextView tvTipNotCharging;
    private ImageView ivChargingStatus;
    private ChargingRingView ringView;
    private ArrayList<ChargingBubbleView> bubbleViews = new ArrayList<>();
    private AnimatorSet coinAnimator;
    private AnimatorSet handAnimator;
    private ObjectAnimator progressAnimator;

    @Override
    public void onBatteryLevelChanged(int batteryLevel)
    {
        // The hasRegistered test lets the first report through even when it equals the stored
        // value, for example level 0 before any report, so the text and image get their first
        // update; after registration only real changes redraw.
        if (!hasRegistered || this.batteryLevel != batteryLevel)
        {
            this.batteryLevel = batteryLevel;
            tvBatteryLevel.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
            updateBatteryStatus();
        }
    }

    @Override
    public void onChargingStateChanged(boolean isCharging)
    {
        if (!hasRegistered || this.isCharging != isCharging)
        {
            this.isCharging = isCharging;
            // The new state is passed back to ChargingManager with true as the second argument;
            // onDestroy later sends false with false.
            ChargingManager.getInstance().setCharging(this.isCharging, true);

            updateBatteryStatus();
            updateChargingButton();
        }
    }

    /**
     * Charging mode has no effect on this screen.
     */
    @Override
    public void onChargingModeChanged(int chargingMode)
    {
    }

    @Override
    public void isRewardFinish(boolean isRewardFinish)
    {
        // There is no first-update check here, unlike the two battery callbacks, so a first report
        // of false, equal to the field's default, changes nothing.
        if (this.isRewardFinish != isRewardFinish)
        {
            this.isRewardFinish = isRewardFinish;
            updateChargingButton();
        }
    }

    /**
     * 获取充电奖励状态
     */
    private void refreshChargingReward()
    {
        // The request carries the token held by ChargingManager; on error the callback only defers
        // to its parent class, so the bubbles and button keep their current state.
        ApiRequest request = ApiRequest.create();
        request.setToken(ChargingManager.getInstance().getToken());
        request.setPath("api/recharge/index");
        request.execute(new ApiRequest.Callback<JSONObject>(JSONObject.class)
        {
            @Override
            public void onError(String error)
            {
                super.onError(error);
            }

            @Override
            public void onSuccess(JSONObject result)
            {
                super.onSuccess(result);
                try
                {
                    // The array must hold exactly four items, one per bubble view in order; any
                    // other length leaves the screen as it was. A missing key or field makes
                    // org.json throw JSONException, which is caught below.
                    JSONArray array = result.getJSONArray("fourHongBao");
                    if (array.length() != 4)
                    {
                        //服务返回数据错误
                        return;
                    }

                    boolean[] showFlags = new boolean[4];
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject json = array.getJSONObject(i);
                        showFlags[i] = json.getBoolean("isShow");
                    }

                    JSONObject btnObj = result.getJSONObject("btn");
                    int status = btnObj.getInt("status");

                    onGetChargingRewardStatus(showFlags, status);
                }
                catch (JSONException e)
                {
                    // Parse failures are only printed, so the screen keeps its previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取充电奖励状态
     *
     * @param showFlags 气泡展示标志
     * @param status    充电奖励领取状态，3表示今日奖励已领完
     */
    public void onGetChargingRewardStatus(boolean[] showFlags, int status)
    {
        // Flag i drives bubbleViews index i, so showFlags must not be longer than the four bubbles
        // bound in onCreateView.
        for (int i = 0; i < showFlags.length; i++)
        {
            if (showFlags[i])
            {
                bubbleViews.get(i).setVisibility(View.VISIBLE);
                bubbleViews.get(i).startAnimation();
            }
            else
            {
                // INVISIBLE hides the bubble but keeps its space in the layout; either way
                // clickChargingStatusBtn stops counting it, since it only counts VISIBLE bubbles.
                bubbleViews.get(i).setVisibility(View.INVISIBLE);
                bubbleViews.get(i).stopAnimation();
            }
        }

        // Set directly and followed by a redraw every time, unlike isRewardFinish(boolean), which
        // redraws only on a change.
        isRewardFinish = status == 3;
        updateChargingButton();
    }

    /**
     * 更新电池状态
     */
    private void updateBatteryStatus()
    {
        // The old drawable's frame animation is stopped before the image is replaced.
        if (ivBattery.getDrawable() instanceof AnimationDrawable)
        {
            ((AnimationDrawable)ivBattery.getDrawable()).stop();
        }

        // Each of the three anim_charging_money drawables is cast to AnimationDrawable and
        // started, so each must be a frame animation.
        if (isCharging)
        {
            // Charging uses strict bounds: below 20 is red, 20 to 49 yellow, 50 and up green. At
            // level 20 this gives yellow, while the idle branch below gives red.
            if (batteryLevel < 20)
            {
                ivBattery.setImageResource(R.drawable.anim_charging_money_red);
            }
            else if (batteryLevel < 50)
            {
                ivBattery.setImageResource(R.drawable.anim_charging_money_yellow);
            }
            else
            {
                ivBattery.setImageResource(R.drawable.anim_charging_money_green);
            }

            ((AnimationDrawable)ivBattery.getDrawable()).start();
        }
        else
        {
            // Idle bounds are inclusive: 0 to 20 red, 21 to 50 yellow, 51 to 60 green3, 61 to 80
            // green4, above 80 green5; level 55 shows green3.
            if (batteryLevel <= 20)
            {
                ivBattery.setImageResource(R.drawable.ic_money_battery_red1);
            }
            else if (batteryLevel <= 50)
            {
                ivBattery.setImageResource(R.drawable.ic_money_battery_yellow2);
            }
            else if (batteryLevel <= 60)
            {
                ivBattery.setImageResource(R.drawable.ic_money_battery_green3);
            }
            else if (batteryLevel <= 80)
            {
                ivBattery.setImageResource(R.drawable.ic_money_battery_green4);
            }
            else
            {
                ivBattery.setImageResource(R.drawable.ic_money_battery_green5);
            }
        }
    }

    /**
     * 更新充电按钮状态
     */
    private void updateChargingButton()
    {
        // A finished reward wins over the charging state, so a phone that is charging still shows
        // the finished button with its animations paused.
        if (isRewardFinish)
        {
            //明日再来
            ivChargingStatus.setImageResource(R.mipmap.ic_money_reward_finish);
            layoutTipCharging.setVisibility(View.GONE);
            ringView.setVisibility(View.GONE);
            ivHand.setVisibility(View.GONE);
            tvTipNotCharging.setVisibility(View.VISIBLE);
            tvTipNotCharging.setText("请明日再来");

            // These only pause animators that already exist; ones never built stay null.
            stopCoinAnimation();
            stopHandAnimation();
            stopProgressAnimation();
        }
        else
        {
            if (isCharging)
            {
                //充电中，可领取收益
                ivChargingStatus.setImageResource(R.mipmap.ic_money_charging);
                layoutTipCharging.setVisibility(View.VISIBLE);
                ringView.setVisibility(View.VISIBLE);
                ivHand.setVisibility(View.VISIBLE);
                tvTipNotCharging.setVisibility(View.GONE);

                // Each start builds its animator on first use and resumes it afterwards, keeping
                // its place in the loop.
                startCoinAnimation();
                startHandAnimation();
                startProgressAnimation();
            }
            else
            {
                //充电可自动赚现金
                ivChargingStatus.setImageResource(R.mipmap.ic_money_not_charging);
                layoutTipCharging.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                ivHand.setVisibility(View.GONE);
                tvTipNotCharging.setVisibility(View.VISIBLE);
                tvTipNotCharging.setText("充电可自动赚现金");

                stopCoinAnimation();
                stopHandAnimation();
                stopProgressAnimation();
            }
        }
    }

    /**
     * 点击不同状态下的充电按钮
     */
    private void clickChargingStatusBtn()
    {
        if (isRewardFinish)
        {
            //不做任何处理
            return;
        }

        // While charging, a tap only opens the loading dialog; the early return keeps the bubble
        // search and the tip dialog out of this path.
        if (isCharging)
        {
            ChargingLoadingDialog.open(getContext(), this);

            // 充电页面_功能点击
            QfqStatistics.create("charge_function")
                    .params("is_charged", isCharging)
                    .params("charge_event", "点击领取收益")
                    .send();
            return;
        }

        // Packet numbers are one-based: bubble index i becomes packet i + 1, as in the bubble
        // click handlers and onGetCoin.
        List<Integer> validPackets = new ArrayList<>();
        for (int i = 0; i < bubbleViews.size(); i++)
        {
            if (bubbleViews.get(i).getVisibility() == View.VISIBLE)
            {
                //可领取的气泡
                validPackets.add(i + 1);
            }
        }

        //随机获取一个可领取的气泡
        final int packet;
        // For example, if only the second and fourth bubbles are visible the list is [2, 4] and
        // one of them is picked at random; with none visible, packet is 0.
        if (validPackets.size() > 0)
        {
            int index = new Random().nextInt(validPackets.size());
            packet = validPackets.get(index);
        }
        else
        {
            packet = 0;
        }

        // The boolean tells the tip dialog whether to show its button for claiming the chosen
        // packet.
        NotChargingTipDialog.open(getContext(), validPackets.size() > 0, packet, this);
        // 充电页面_功能点击
        QfqStatistics.create("charge_function")
                .params("is_charged", isCharging)
                .params("charge_event", "请插上充电线")
                .send();
    }

    @Override
    public void onGetCoin(int packet)
    {
        // Turns the one-based packet number back into a list index; packet 0, sent when no bubble
        // was free, or any number outside 1 to 4 is ignored.
        int index = packet - 1;
        if (index >= 0 && index < bubbleViews.size())
        {
            // GONE keeps the bubble out of later random picks until onGetChargingRewardStatus
            // shows it again.
            bubbleViews.get(index).setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_charging_money, container, false);

        // A recreated view drops the old bubbles and animators, and takes a first full update.
        bubbleViews.clear();
        stopCoinAnimation();
        stopHandAnimation();
        stopProgressAnimation();
        coinAnimator = null;
        handAnimator = null;
        progressAnimator = null;
        hasRegistered = false;

        // Insertion order fixes each index, so bubble1 to bubble4 become indexes 0 to 3, matching
        // the order of the server's flag array.
        bubbleViews.add(layout.findViewById(R.id.bubble1));
        bubbleViews.add(layout.findViewById(R.id.bubble2));
        bubbleViews.add(layout.findViewById(R.id.bubble3));
        bubbleViews.add(layout.findViewById(R.id.bubble4));

        tvBatteryLevel = layout.findViewById(R.id.tv_battery_level);
        ivBattery = layout.findViewById(R.id.iv_battery);
        ivHand = layout.findViewById(R.id.iv_hand);
        layoutTipCharging = layout.findViewById(R.id.layout_tip_charging);
        ringView = layout.findViewById(R.id.ring_view);
        tvTipNotCharging = layout.findViewById(R.id.tv_tip_not_charging);
        ivChargingStatus = layout.findViewById(R.id.iv_charging_status);

        //气泡点击
        for (int i = 0; i < bubbleViews.size(); i++)
        {
            // A fresh local on each pass lets each lambda keep its own packet number, 1 to 4.
            int packet = i + 1;
            QfqFunctionUtil.setClickEvent(bubbleViews.get(i), () -> openPacketDialog(packet));
        }

        //充电按钮点击
        QfqFunctionUtil.setClickEvent(ivChargingStatus, this::clickChargingStatusBtn);
        //抽碎片
        QfqFunctionUtil.setClickEvent(layout.findViewById(R.id.iv_collect_chips), this::openCollectChips);
        //成语游戏
        QfqFunctionUtil.setClickEvent(layout.findViewById(R.id.iv_word_game), this::openIdiomGame);
        //幸运抽红包
        QfqFunctionUtil.setClickEvent(layout.findViewById(R.id.iv_money_lottery), this::openLuckyGame);
        //幸运大转盘
        QfqFunctionUtil.setClickEvent(layout.findViewById(R.id.iv_money_checkered), this::openTurntable);

        // hasRegistered is set only after addListener, so callbacks fired during registration
        // still pass the first-update check. The listener is added once, however often the view
        // is made.
        ChargingManager.getInstance().removeListener(this);
        ChargingManager.getInstance().addListener(this);
        hasRegistered = true;

        // Requested after the views are bound, so the response can set the bubbles and the button.
        refreshChargingReward();

        // 充电页面_页面展示
        QfqStatistics.create("charge_function")
                .params("is_charged", isCharging)
                .params("charge_event", "页面展示")
                .send();

        return layout;
    }

    private void openPacketDialog(int packet)
    {
        ChargingPacketDialog.open(getContext(), packet, this);

        // 充电页面_功能点击
        QfqStatistics.create("charge_function")
                .params("is_charged", isCharging)
                .params("charge_event", "气泡点击")
                .send();
    }

    private void openLuckyGame()
    {
        WebParams params = new WebParams();
        String url;
        // The beta environment picks the test address and any other environment the live one; the
        // other three launchers follow the same pattern.
        if (EnvConfig.getInstance().getEnvironment().isBeta())
        {
            url = "https://beta.games.example/game/lucky"; //测试环境
        }
        else
        {
            url = "https://games.example/game/lucky"; //线上地址
        }
        params.setUrl(url);
        ActivityNavigator.start(getContext(), params);

        // 充电页面_推荐活动图标点击
        QfqStatistics.create("recommend_activity")
                .params("act_event", "按钮点击")
                .params("act_title", "幸运抽红包")
                .send();
    }

    private void openTurntable()
    {
        WebParams params = new WebParams();
        String url;
        if (EnvConfig.getInstance().getEnvironment().isBeta())
        {
            url = "https://beta.games.example/game/turntable"; //测试环境
        }
        else
        {
            url = "https://games.example/game/turntable"; //线上地址
        }
        params.setUrl(url);
        ActivityNavigator.start(getContext(), params);

        // 充电页面_推荐活动图标点击
        QfqStatistics.create("recommend_activity")
                .params("act_event", "按钮点击")
                .params("act_title", "幸运大转盘")
                .send();
    }

    private void openCollectChips()
    {
        WebParams params = new WebParams();
        // Only this launcher names a target activity; the other three leave WebParams without one.
        params.setTargetClass(ChargingWebActivity.class);
        String url;
        if (EnvConfig.getInstance().getEnvironment().isBeta())
        {
            url = "https://beta.games.example/raise/home"; //测试环境
        }
        else
        {
            url = "https://games.example/raise/home"; //线上地址
        }
        params.setUrl(url);
        ActivityNavigator.start(getContext(), params);

        // 充电页面_推荐活动图标点击
        QfqStatistics.create("recommend_activity")
                .params("act_event", "按钮点击")
                .params("act_title", "抽碎片")
                .send();
    }

    private void openIdiomGame()
    {
        WebParams params = new WebParams();
        String url;
        if (EnvConfig.getInstance().getEnvironment().isBeta())
        {
            url = "https://beta.games.example/game/idiom2/start"; //测试环境
        }
        else
        {
            url = "https://games.example/game/idiom2/start"; //线上地址
        }
        params.setUrl(url);
        ActivityNavigator.start(getContext(), params);

        // 充电页面_推荐活动图标点击
        QfqStatistics.create("recommend_activity")
                .params("act_event", "按钮点击")
                .params("act_title", "成语游戏")
                .send();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Bubble animations restart on every resume whatever their visibility; the charging
        // animators resume only while charging, which matches the button state.
        for (ChargingBubbleView bubbleView : bubbleViews)
        {
            bubbleView.startAnimation();
        }

        if (isCharging)
        {
            startHandAnimation();
            startCoinAnimation();
            startProgressAnimation();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (ChargingBubbleView bubbleView : bubbleViews)
        {
            bubbleView.stopAnimation();
        }

        // When not charging, updateChargingButton has already paused these, so only the charging
        // case needs pausing here.
        if (isCharging)
        {
            stopHandAnimation();
            stopCoinAnimation();
            stopProgressAnimation();
        }
    }

    @Override
    public void onDestroy()
    {
        // On destroy the manager is told that charging is off, with false as the second argument,
        // and this fragment stops receiving its callbacks.
        ChargingManager.getInstance().setCharging(false, false);
        ChargingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void startCoinAnimation()
    {
        // Without a context dpToPx cannot convert the offsets, so the animation is skipped until a
        // later call.
        if (getContext() == null)
        {
            return;
        }

        // Built once per view; later calls resume the paused set, so the loop continues where it
        // stopped.
        if (coinAnimator == null)
        {
            // Each cycle fades the tip in and out while moving it from 50 dp below its place to 50
            // dp above it; setDuration on the set gives every child 2000 ms, with a linear pace.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(layoutTipCharging, "alpha", 0f, 1f, 0f);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(layoutTipCharging, "translationY", UnitUtil.dpToPx(getContext(), 50.0f), 0f, UnitUtil.dpToPx(getContext(), -50.0f));
            translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);

            coinAnimator = new AnimatorSet();
            coinAnimator.play(alphaAnimator).with(translationYAnimator);
            coinAnimator.setDuration(2000);
            coinAnimator.setInterpolator(new LinearInterpolator());
            coinAnimator.start();
        }
        else
        {
            coinAnimator.resume();
        }
    }

    private void startHandAnimation()
    {
        if (getContext() == null)
        {
            return;
        }

        if (handAnimator == null)
        {
            // The hand slides 8 dp right and 8 dp down together, then back because of REVERSE;
            // each direction takes the 600 ms set duration.
            ObjectAnimator moveAnimatorX = ObjectAnimator.ofFloat(ivHand, "translationX", 0f, UnitUtil.dpToPx(getContext(), 8.0f));
            moveAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
            moveAnimatorX.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator moveAnimatorY = ObjectAnimator.ofFloat(ivHand, "translationY", 0f, UnitUtil.dpToPx(getContext(), 8.0f));
            moveAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
            moveAnimatorY.setRepeatMode(ValueAnimator.REVERSE);

            handAnimator = new AnimatorSet();
            handAnimator.play(moveAnimatorX).with(moveAnimatorY);
            handAnimator.setDuration(600);
            handAnimator.start();
        }
        else
        {
            handAnimator.resume();
        }
    }

    @Keep
    private void startProgressAnimation()
    {
        // No context is needed, since the range 0 to 1 has no dp units; ObjectAnimator writes each
        // value through ChargingRingView.setProgress, one full sweep every 1500 ms.
        if (progressAnimator == null)
        {
            progressAnimator = ObjectAnimator.ofFloat(ringView, "progress", 0.0f, 1.0f);
            progressAnimator.setDuration(1500);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.start();
        }
        else
        {
            progressAnimator.resume();
        }
    }

    private void stopCoinAnimation()
    {
        // Pausing rather than cancelling lets the start methods resume the same animator; the
        // fields return to null only in onCreateView.
        if (coinAnimator != null)
        {
            coinAnimator.pause();
        }
    }

    private void stopHandAnimation()
    {
        if (handAnimator != null)
        {
            handAnimator.pause();
        }
    }

    private void stopProgressAnimation()
    {
        if (progressAnimator != null)
        {
            progressAnimator.pause();
        }
    }
}
