package vip.qqf.charging.money;

import android.app.Activity;

import org.json.JSONObject;

import power.lib.core.charging.ChargingManager;

import sdk.core.base.ad.RewardVideo;
import sdk.core.base.network.ApiRequest;

/**
 * 气泡对话框的基类：看完激励视频后领取气泡奖励
 */
public class BaseChargingPacketDialog extends Activity
{
    public interface Listener
    {
        void onGetCoin(int packet);
    }

    private static Listener listener;

    public static void setListener(Listener listener)
    {
        BaseChargingPacketDialog.listener = listener;
    }

    /**
     * Plays the reward video, then claims the 1-based bubble on the server. The listener hears of
     * the bubble only when the claim succeeds; an unfinished video claims nothing and keeps the
     * dialog open.
     */
    protected void loadRewardVideo(int packet)
    {
        RewardVideo.play(this, rewarded ->
        {
            if (!rewarded)
            {
                return;
            }

            ApiRequest request = ApiRequest.create();
            request.setToken(ChargingManager.getInstance().getToken());
            request.setPath("api/recharge/packet?packet=" + packet);
            request.execute(new ApiRequest.Callback<JSONObject>(JSONObject.class)
            {
                @Override
                public void onError(String error)
                {
                    super.onError(error);
                    finish();
                }

                @Override
                public void onSuccess(JSONObject result)
                {
                    super.onSuccess(result);
                    if (listener != null)
                    {
                        listener.onGetCoin(packet);
                    }
                    finish();
                }
            });
        });
    }
}
