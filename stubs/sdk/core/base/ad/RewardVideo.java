package sdk.core.base.ad;

import android.app.Activity;

/**
 * Ad stand-in: the reward video is watched to the end at once. Only a test's own call to
 * setRefused makes it end without a reward.
 */
public class RewardVideo
{
    public interface Callback
    {
        void onClose(boolean rewarded);
    }

    private static boolean refused;

    public static void setRefused(boolean refused)
    {
        RewardVideo.refused = refused;
    }

    public static void play(Activity activity, Callback callback)
    {
        callback.onClose(!refused);
    }
}
