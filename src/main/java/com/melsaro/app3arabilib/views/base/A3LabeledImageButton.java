/*
 * A compound control that stacks an image button, a title text and a separate Button that receives
 * clicks, all inflated from a3_labeled_image_button. The constructor reads the XML attributes into
 * fields, inflates the children, then calls applyStyle to set the icon, background and colors and
 * setTitle to show the text. setTitle and setTypeFace both rerun auto-sizing with the stored
 * textSize, so that field has to be read before either runs.
 */
package com.melsaro.app3arabilib.views.base;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;

public class A3LabeledImageButton extends ConstraintLayout {

    private ImageButton imageButton;
    private Button button;
    private AppCompatTextView titleView;

    private int tintColor = 0;
    private int textColor = 0;
    private int backgroundRes;
    private int iconRes;
    private String title;
    private int textSize;

    public A3LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept only when attrs is null; otherwise it is replaced by the a3_color attribute, which
        // defaults to 0.
        tintColor = R.color.a3_main_color;
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3LabeledImageButton,0,0);
            tintColor = typedArray.getColor(R.styleable.A3LabeledImageButton_a3_color,0);
            // 0 means no text color was given, and applyStyle then falls back to tintColor.
            textColor = typedArray.getColor(R.styleable.A3LabeledImageButton_a3_text_color,0);
            backgroundRes = typedArray.getResourceId(R.styleable.A3LabeledImageButton_a3_background,0);
            iconRes = typedArray.getResourceId(R.styleable.A3LabeledImageButton_a3_src,0);
            title = typedArray.getString(R.styleable.A3LabeledImageButton_a3_title);
            // Read as a plain int with a default of 18 and handed to TextAutoSize as the size for
            // the auto-size steps.
            textSize = typedArray.getInt(R.styleable.A3LabeledImageButton_a3_text_size,18);

            // The TypedArray must not be used after recycle, so every attribute is copied into a
            // field first.
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a3_labeled_image_button, this, true);
        imageButton = view.findViewById(R.id.a3_labeled_image_button_image);
        titleView = view.findViewById(R.id.a3_labeled_image_button_title);
        button = view.findViewById(R.id.a3_labeled_image_button_button);

        // Runs after the findViewById calls because it writes to the child views; setTitle follows
        // so the title is sized with the final typeface and textSize.
        applyStyle(context);
        setTitle(title);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the inner Button rather than this layout, so clicks are reported
        // with that Button as the view.
        button.setOnClickListener(listener);
    }

    public void setTitle(String title){
        this.title = title;
        titleView.setText(title);
        // Auto-size is recomputed because the new text may need a different size to fit.
        TextAutoSize.setAutoSizeSteps(titleView,textSize);
    }

    public void setTypeFace(Typeface typeFace){
        titleView.setTypeface(typeFace);
        // A new typeface changes glyph widths, so the auto-size steps are recomputed.
        TextAutoSize.setAutoSizeSteps(titleView,textSize);
    }

    protected void applyStyle(Context context) {
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A backgroundRes or iconRes of 0 means the attribute was absent: no drawable is set.
            imageButton.setBackground(backgroundRes == 0 ? null : context.getResources().getDrawable(backgroundRes));
        } else {
            imageButton.setBackgroundDrawable(backgroundRes == 0 ? null : context.getResources().getDrawable(backgroundRes));
        }
        imageButton.setImageDrawable(iconRes == 0 ? null : context.getResources().getDrawable(iconRes));
        // Tinting runs after the icon drawable is set, so the tint applies to the new icon.
        TintUtils.tintImageButton(imageButton,tintColor);
        if(textColor == 0){
            titleView.setTextColor(tintColor);
        }else{
            titleView.setTextColor(textColor);
        }
    }
}
