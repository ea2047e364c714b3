/*
 * A Button whose background is a GradientDrawable rectangle built from four int fields: fill
 * color, corner radius, stroke color and stroke width. The constructor reads them from XML
 * attributes, each defaulting to 0, and every setter changes a field and then rebuilds the whole
 * drawable through updateBackground, so the background always reflects all current fields.
 */
package com.melsaro.app3arabilib.views.base;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;


public class A3RoundedButton extends AppCompatButton {

    int solidColor = 0;
    int cornerRadius = 0;
    int strokeColor = 0;
    int strokeWidth = 0;

    public A3RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3RoundedButton,0,0);

            solidColor = typedArray.getColor(R.styleable.A3RoundedButton_a3_color,0);
            // The a3_radius_v_percent value is read as an int and used directly as the corner
            // radius in pixels, e.g. 12 gives 12px corners.
            cornerRadius = typedArray.getInt(R.styleable.A3RoundedButton_a3_radius_v_percent,0);
            strokeColor = typedArray.getColor(R.styleable.A3RoundedButton_a3_stroke_color,0);
            strokeWidth = typedArray.getInt(R.styleable.A3RoundedButton_a3_stroke_size,0);

            typedArray.recycle();
        }
        updateBackground();
    }

    private void updateBackground(){
        // A new drawable is built on each call rather than mutating the old one, so no state
        // carries over from earlier colors.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        // A solidColor of 0 is fully transparent, so a button with no a3_color attribute has no
        // fill.
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setStroke(strokeWidth,strokeColor);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Sets both colors before rebuilding once, instead of two rebuilds through the single-color
     * setters.
     */
    public void setColors(int solidColor, int strokeColor){
        this.solidColor = solidColor;
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setSolidColor(int color){
        solidColor = color;
        updateBackground();
    }

    public void setStrokeColor(int color){
        strokeColor = color;
        updateBackground();
    }
}
