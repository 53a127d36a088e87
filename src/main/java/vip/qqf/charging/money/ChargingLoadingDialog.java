/*
 * A loading activity showing a spinner that claims the charging reward from the server as soon as
 * it is created. It passes the reply's "finish" flag to the listener set by open and then closes.
 * open does nothing for a null context or one DialogUtil.isBlocked reports.
 */
package vip.qqf.charging.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import power.lib.ui.dialog.DialogUtil;

/**
 * 充电中点击充电按钮弹出的加载框，领取充电奖励
 */
public class ChargingLoadingDialog extends Activity
{
    public interface Listener
    {
        void isRewardFinish(boolean isRewardFinish);
    }

    /**
     * A static field, so the latest open call's listener stays in place for every dialog instance
     * until the next open replaces it.
     */
    private static Listener listener;

    public static void open(Context context, Listener listener)
    {
        if (context == null || DialogUtil.isBlocked(context))
        {
            return;
        }

        Intent intent = new Intent(context, ChargingLoadingDialog.class);
        if (!(context instanceof Activity))
        {
            //上下文不是Activity类型加上该标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        // The listener is read only in the claim's success callback, after a server reply.
        ChargingLoadingDialog.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        // The server answers whether today's charging rewards are used up. An error closes the
        // dialog and leaves the page as it is.
        BaseChargingPacketDialog.claim(this, "api/recharge/reward", result ->
        {
            if (listener != null)
            {
                // optBoolean yields false when "finish" is absent, so such a reply counts as
                // rewards not yet finished.
                listener.isRewardFinish(result.optBoolean("finish"));
            }
        });
    }
}
