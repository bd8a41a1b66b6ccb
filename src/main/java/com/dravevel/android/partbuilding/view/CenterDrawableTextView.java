/*
 * Shifts the drawing of a text view so a left compound drawable and its text sit together in the
 * middle instead of at the left edge. Without a left drawable, it draws as a normal TextView.
 */
package com.dravevel.android.partbuilding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** 左侧图标和文字一起居中显示的TextView */
public class CenterDrawableTextView extends TextView {

    public CenterDrawableTextView(Context context) {
        super(context);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float width = getPaint().measureText(getText().toString())
                    + getCompoundDrawablePadding() + left.getBounds().width();
            // Moves by half the spare width: a 300 pixel view with 100 of text, 10 of padding and
            // a 40 pixel icon uses 150, so it shifts 75.
            canvas.translate((getWidth() - width) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
