/*
 * Fills the view with one solid background color, taken from a layout attribute at inflation or
 * set later through setColor.
 */
package com.melsaro.app3arabilib.views.colorable;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;


public class A3SolidView extends View {

    private int color = 0;

    public A3SolidView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3SolidColor, 0, 0);
            // Without the attribute the color stays 0, a fully transparent background.
            color = typedArray.getColor(R.styleable.A3SolidColor_a3_color, 0);
            typedArray.recycle();
        }

        setBackgroundColor(color);
    }

    /**
     * Stores the color and repaints the background at once.
     */
    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
    }
}
