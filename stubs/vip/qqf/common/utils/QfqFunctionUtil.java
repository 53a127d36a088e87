package vip.qqf.common.utils;

import android.view.View;

/**
 * Stand-in for the common library's click helper: runs the action on each click.
 */
public class QfqFunctionUtil
{
    public static void setClickEvent(View view, Runnable action)
    {
        view.setOnClickListener(v -> action.run());
    }
}
