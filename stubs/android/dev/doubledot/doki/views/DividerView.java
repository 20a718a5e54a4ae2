package dev.doubledot.doki.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Stand-in for DividerView of the doki library (dev.doubledot.doki), which the Maven registry does
 * not serve. A plain view written from the app's layouts: it draws a thin grey horizontal line across
 * its width, centred vertically, and is one line tall when its height wraps its content.
 */
public class DividerView extends View {

    private final Paint paint = new Paint();
    private float lineHeight;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineHeight = Math.max(1f, getResources().getDisplayMetrics().density);
        paint.setColor(0x1F000000);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(lineHeight);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - lineHeight) / 2f;
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + lineHeight, paint);
    }
}
