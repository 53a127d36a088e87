/*
 * An activity shown as a dialog when a bubble is tapped: open starts it with the packet number in
 * the intent and passes the listener to setListener, and its two buttons either close it or hand
 * that number to loadRewardVideo from BaseChargingPacketDialog.
 */
package vip.qqf.charging.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import power.lib.ui.dialog.DialogUtil;

import ugly.dog.smartpowerbank.R;

import vip.qqf.common.utils.QfqFunctionUtil;

/**
 * 点击气泡弹出的对话框
 */
public class ChargingPacketDialog extends BaseChargingPacketDialog
{
    private static final String PACKET_NUMBER = "PACKET_NUMBER";

    public static void open(Context context, int packet, Listener listener)
    {
        if (context == null)
        {
            return;
        }

        // A null context, or a block reported by DialogUtil, returns before the listener is set.
        if (DialogUtil.isBlocked(context))
        {
            return;
        }

        Intent intent = new Intent(context, ChargingPacketDialog.class);
        intent.putExtra(PACKET_NUMBER, packet);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // activity.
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
        setContentView(R.layout.activity_charging_packet_dialog);
        QfqFunctionUtil.setClickEvent(findViewById(R.id.tv_give_up), this::finish);
        QfqFunctionUtil.setClickEvent(findViewById(R.id.tv_get), this::claimPacketReward);
    }

    /**
     * 领取气泡奖励
     */
    private void claimPacketReward()
    {
        // A missing extra falls back to packet 1.
        loadRewardVideo(getIntent().getIntExtra(PACKET_NUMBER, 1));
    }
}
