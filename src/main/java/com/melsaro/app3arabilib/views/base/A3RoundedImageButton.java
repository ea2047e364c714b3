/*
 * An image button whose background is a GradientDrawable rectangle built from fill color, corner
 * radius, stroke color and stroke width. The constructor reads these from XML attributes, each
 * defaulting to 0, and updateBackground rebuilds the drawable from all four fields on every
 * change.
 */
package com.melsaro.app3arabilib.views.base;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;


public class A3RoundedImageButton extends AppCompatImageButton {

    int solidColor = 0;
    int cornerRadius = 0;
    int strokeColor = 0;
    int strokeWidth = 0;

    public A3RoundedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3RoundedImageButton,0,0);

            solidColor = typedArray.getColor(R.styleable.A3RoundedImageButton_a3_color,0);
            typedArray.getInt(R.styleable.A3RoundedImageButton_a3_radius_v_percent,0);
            // The corner radius comes from a3_radius, read as an int and used as pixels by
            // setCornerRadius.
            cornerRadius = typedArray.getInt(R.styleable.A3RoundedImageButton_a3_radius,0);
            strokeColor = typedArray.getColor(R.styleable.A3RoundedImageButton_a3_stroke_color,0);
            strokeWidth = typedArray.getInt(R.styleable.A3RoundedImageButton_a3_stroke_size,0);

            typedArray.recycle();
        }
        updateBackground();
    }

    private void updateBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        // A solidColor of 0 is fully transparent, so without a3_color only the stroke, if any, is
        // drawn.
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
     * The only setter, so fill color and radius stay as read at construction.
     */
    public void setStrokeColor(int color){
        strokeColor = color;
        updateBackground();
    }

}
