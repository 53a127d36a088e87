/*
 * Draws a progress ring: a full green circle with a yellow arc over it that grows clockwise from
 * the top as progress goes from 0 to 1, redrawn after each setProgress call.
 */
package vip.qqf.charging.money;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import tools.common.base.core.display.UnitUtil;

public class ChargingRingView extends View
{

    public final Paint paint = new Paint();
    /**
     * Stroke width in pixels, 3 dp converted when the view is built.
     */
    public int strokeWidth;
    public float progress;

    public ChargingRingView(Context context)
    {
        super(context);
        initPaint(context);
    }

    public ChargingRingView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initPaint(context);
    }

    public ChargingRingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context)
    {
        strokeWidth = UnitUtil.dpToPx(context, 3.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        paint.setColor(Color.parseColor("#5BBC0f"));
        // Only the width sets the center and radius, so the ring fits a square view; the
        // half-stroke inset keeps the stroke inside the bounds. For a width of 100 px and a stroke
        // of 9 px the radius is 45.5 px.
        canvas.drawCircle(getWidth() * 0.5f, getWidth() * 0.5f, (getWidth() - strokeWidth) * 0.5f, paint);

        paint.setColor(Color.parseColor("#FFF001"));
        // The sweep starts at -90 degrees, twelve o'clock; progress 0.25 sweeps 90 degrees to
        // three o'clock.
        canvas.drawArc(strokeWidth * 0.5f, strokeWidth * 0.5f, getWidth() - strokeWidth * 0.5f, getWidth() - strokeWidth * 0.5f, -90.0f, progress * 360, false, paint);
    }

    public void setProgress(float progress)
    {
        // The fragment's ObjectAnimator on "progress" calls this setter, and invalidate schedules
        // the redraw.
        this.progress = progress;
        invalidate();
    }
}
