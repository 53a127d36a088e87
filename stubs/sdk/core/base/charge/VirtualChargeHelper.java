package sdk.core.base.charge;

import android.app.Activity;

import sdk.core.base.ad.RewardVideo;

/**
 * Ad stand-in: virtual charging is granted once the reward video of the given code is watched.
 */
public class VirtualChargeHelper
{
    public interface Callback
    {
        void onResult(boolean claim, String message);
    }

    public static void requestVirtualCharge(Activity activity, String code, Callback callback)
    {
        RewardVideo.play(activity, rewarded -> callback.onResult(rewarded, rewarded ? "granted" : "refused"));
    }
}
