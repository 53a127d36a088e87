package power.lib.ui.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the power library's dialog helper.
 */
public class DialogUtil
{
    /**
     * A dialog may not open from an activity that is finishing or destroyed.
     */
    public static boolean isBlocked(Context context)
    {
        return context instanceof Activity
                && (((Activity)context).isFinishing() || ((Activity)context).isDestroyed());
    }
}
