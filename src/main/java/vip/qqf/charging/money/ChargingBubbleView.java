/*
 * A reward bubble that floats between its place and 6 dp lower, each way in one second.
 * startAnimation builds and starts the loop once, and later only resumes it. stopAnimation freezes
 * it where it is.
 */
package vip.qqf.charging.money;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tools.common.base.core.display.UnitUtil;

/**
 * 奖励气泡，startAnimation 让它上下浮动，stopAnimation 停在当前位置
 */
public class ChargingBubbleView extends TextView
{
    private ObjectAnimator floatAnimator;

    public ChargingBubbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void startAnimation()
    {
        // The animator is built once. Later calls resume the paused one.
        if (floatAnimator == null)
        {
            floatAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, UnitUtil.dpToPx(getContext(), 6.0f));
            floatAnimator.setDuration(1000);
            // INFINITE with REVERSE gives a two-second down-and-back cycle that never ends by
            // itself.
            floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
            floatAnimator.setRepeatMode(ValueAnimator.REVERSE);
            floatAnimator.start();
        }
        else
        {
            floatAnimator.resume();
        }
    }

    public void stopAnimation()
    {
        if (floatAnimator != null)
        {
            // pause keeps the current offset, so the next resume continues from it. Before the
            // first start there is nothing to pause.
            floatAnimator.pause();
        }
    }
}
