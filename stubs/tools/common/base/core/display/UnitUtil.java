package tools.common.base.core.display;

import android.content.Context;

/**
 * Stand-in for the common tools' display units.
 */
public class UnitUtil
{
    public static int dpToPx(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
