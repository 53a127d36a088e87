/*
 * An activity shown as a dialog when the charging button is tapped while the phone is not
 * charging. open stores in the intent whether a bubble was available and which packet was chosen;
 * onCreate shows the claim button only in the first case. The try button asks VirtualChargeHelper
 * for a virtual charge under the reward code and, once it is claimed, tells ChargingManager and
 * closes; the claim button hands the packet number to loadRewardVideo from
 * BaseChargingPacketDialog. Both taps send a statistics event.
 */
package vip.qqf.charging.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import sdk.core.base.charge.VirtualChargeHelper;

import power.lib.core.charging.ChargingManager;
import power.lib.ui.dialog.DialogUtil;

import ugly.dog.smartpowerbank.R;

import vip.qqf.common.QfqStatistics;
import vip.qqf.common.utils.QfqFunctionUtil;

/**
 * 未充电时点击充电按钮弹出的提示框
 */
public class NotChargingTipDialog extends BaseChargingPacketDialog
{
    /**
     * 代码位
     */
    private static final String REWARD_CODE = "charge_pop_reward";

    /**
     * Intent extra keys, read back in onCreate and watchRewardVideo.
     */
    private static final String GET_RANDOM_PACKET = "GET_RANDOM_PACKET";
    private static final String PACKET_NUMBER = "PACKET_NUMBER";

    /**
     * packet is 0 when the fragment found no visible bubble, and getRandomPacket is then false.
     */
    public static void open(Context context, boolean getRandomPacket, int packet, Listener listener)
    {
        if (context == null)
        {
            return;
        }

        if (DialogUtil.isBlocked(context))
        {
            return;
        }

        Intent intent = new Intent(context, NotChargingTipDialog.class);
        intent.putExtra(GET_RANDOM_PACKET, getRandomPacket);
        intent.putExtra(PACKET_NUMBER, packet);
        if (!(context instanceof Activity))
        {
            //上下文不是Activity类型加上该标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        //去掉Activity跳入动画
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        setListener(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charging_tip_dialog);

        // iv_go is made visible only here; otherwise its visibility comes from the layout, though
        // its click handler is set either way.
        if (getIntent().getBooleanExtra(GET_RANDOM_PACKET, false))
        {
            findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        }

        QfqFunctionUtil.setClickEvent(findViewById(R.id.iv_try), this::virtualCharging);
        QfqFunctionUtil.setClickEvent(findViewById(R.id.iv_go), this::watchRewardVideo);
    }

    /**
     * 观看激励视频领取奖励
     */
    private void watchRewardVideo()
    {
        // Falls back to packet 1 when the extra is absent.
        loadRewardVideo(getIntent().getIntExtra(PACKET_NUMBER, 1));

        // 充电页面_功能点击
        QfqStatistics.create("charge_function")
                .params("is_charged", Boolean.FALSE)
                .params("charge_event", "马上领奖励")
                .send();
    }

    /**
     * 虚拟充电
     */
    private void virtualCharging()
    {
        // 充电页面_功能点击
        QfqStatistics.create("charge_function")
                .params("is_charged", Boolean.FALSE)
                .params("charge_event", "试试模拟充电5min")
                .send();

        VirtualChargeHelper.requestVirtualCharge(this, REWARD_CODE, this::onVirtualChargeResult);
    }

    private void onVirtualChargeResult(boolean claim, String message)
    {
        // When the charge is not claimed the dialog stays open, and message is not used.
        if (claim)
        {
            ChargingManager.getInstance().claimVirtualCharge();
            finish();
        }
    }
}
