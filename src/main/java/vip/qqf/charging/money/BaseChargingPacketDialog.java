package vip.qqf.charging.money;

import android.app.Activity;

import java.util.function.Consumer;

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

    /**
     * Static, so one listener serves every bubble dialog; a new setListener replaces the old one,
     * and with null no claim is reported.
     */
    private static Listener listener;

    public static void setListener(Listener listener)
    {
        BaseChargingPacketDialog.listener = listener;
    }

    /**
     * Plays the reward video, then claims the 1-based bubble. An unfinished video claims nothing
     * and keeps the dialog open.
     */
    protected void loadRewardVideo(int packet)
    {
        RewardVideo.play(this, rewarded ->
        {
            if (rewarded)
            {
                claim(this, "api/recharge/packet?packet=" + packet, result ->
                {
                    if (listener != null)
                    {
                        listener.onGetCoin(packet);
                    }
                });
            }
        });
    }

    /**
     * Claims a reward on the server for the signed-in user and closes the dialog. Only a claim
     * that succeeds reaches onClaimed.
     */
    static void claim(Activity dialog, String path, Consumer<JSONObject> onClaimed)
    {
        ApiRequest request = ApiRequest.create();
        request.setToken(ChargingManager.getInstance().getToken());
        request.setPath(path);
        request.execute(new ApiRequest.Callback<JSONObject>(JSONObject.class)
        {
            @Override
            public void onError(String error)
            {
                super.onError(error);
                // An error still closes the dialog, but onClaimed is not called, so the listener
                // hears nothing.
                dialog.finish();
            }

            @Override
            public void onSuccess(JSONObject result)
            {
                // onClaimed runs before finish, while the dialog is still alive.
                super.onSuccess(result);
                onClaimed.accept(result);
                dialog.finish();
            }
        });
    }
}
