/*
 * Paints the view's background with a gradient of two or three colors, set from layout attributes
 * and later through updateGradient. The constructor copies the attributes into fields and then
 * calls updateGradient. That call stores the colors and builds a new GradientDrawable from all the
 * fields, so orientation and radius stay as read at inflation. The orientation arrives as an
 * integer id. fromId turns it into the private enum, and toGradientOrientation maps that enum to
 * the platform's orientation.
 */
package com.melsaro.app3arabilib.views.colorable;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.util.DisplayUtil;
import app.util.Identifiable;

public class A3GradientView extends View {

    private int startColor = 0;
    // null means no center color, as every int is a color (-1 is opaque white)
    private Integer centerColor = null;
    private int endColor = 0;

    // -1 means a linear gradient, otherwise a radial one sized by this percent of the screen
    private int radiusPercent = -1;

    private GradientOrientation orientation = GradientOrientation.TOP_BOTTOM;

    public A3GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // The TypedArray must be released once all reads are done, which the recycle call
            // after the last read does.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3GradientColor, 0, 0);
            // A missing start or end color gives 0, which as an ARGB int is fully transparent.
            startColor = typedArray.getColor(R.styleable.A3GradientColor_a3_startColor, 0);
            if (typedArray.hasValue(R.styleable.A3GradientColor_a3_centerColor)) {
                // Without this attribute, centerColor stays null and the gradient uses two colors.
                centerColor = typedArray.getColor(R.styleable.A3GradientColor_a3_centerColor, 0);
            }
            endColor = typedArray.getColor(R.styleable.A3GradientColor_a3_endColor, 0);
            // The hasValue check keeps the -1 default when the attribute is absent, so such views
            // stay linear.
            if (typedArray.hasValue(R.styleable.A3GradientColor_a3_radius_percent)) {
                radiusPercent = typedArray.getInt(R.styleable.A3GradientColor_a3_radius_percent, -1);
            }
            // A missing attribute gives TOP_BOTTOM's id of 6. An id that matches no constant falls
            // back to BL_TR inside fromId.
            orientation = GradientOrientation.fromId(
                typedArray.getInt(R.styleable.A3GradientColor_a3_orientation,
                    GradientOrientation.TOP_BOTTOM.getId())
            );
            typedArray.recycle();
        }
        // This runs even without attributes. The view then gets a linear gradient from 0 to 0,
        // which is transparent.
        updateGradient(startColor, centerColor, endColor);
    }

    /**
     * Each enum constant maps to the platform constant of the same name. The trailing return is
     * there because the compiler does not treat an enum switch as covering every case.
     */
    private GradientDrawable.Orientation toGradientOrientation(GradientOrientation orientation) {
        switch (orientation) {
            case BL_TR:
                return GradientDrawable.Orientation.BL_TR;
            case BOTTOM_TOP:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case BR_TL:
                return GradientDrawable.Orientation.BR_TL;
            case LEFT_RIGHT:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case RIGHT_LEFT:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case TL_BR:
                return GradientDrawable.Orientation.TL_BR;
            case TOP_BOTTOM:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case TR_BL:
                return GradientDrawable.Orientation.TR_BL;
        }
        return GradientDrawable.Orientation.BL_TR;
    }

    /**
     * Replaces the background each time. Passing null as centerColor selects the two-color form.
     */
    public void updateGradient(int startColor, Integer centerColor, int endColor) {
        this.startColor = startColor;
        this.centerColor = centerColor;
        this.endColor = endColor;

        GradientDrawable gradientDrawable;
        // The test reads the parameter, which equals the field just assigned, so passing null here
        // drops any center color read from the layout.
        if(centerColor != null) {
            gradientDrawable = new GradientDrawable(
                toGradientOrientation(orientation),
                new int[]{this.startColor, this.centerColor, this.endColor});
        } else {
            gradientDrawable = new GradientDrawable(
                toGradientOrientation(orientation),
                new int[]{this.startColor, this.endColor});
        }

        // The radius is taken from the field set at inflation, so callers of this method cannot
        // switch between linear and radial.
        if (this.radiusPercent != -1) {
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            int screenSize = DisplayUtil.getScreenWidth();
            // The percent and width are multiplied as ints before the float division. For example,
            // 50 percent and a width of 1080 give 54000 / 100f = 540.
            gradientDrawable.setGradientRadius(radiusPercent * screenSize / 100f);
        }

        setBackground(gradientDrawable);
    }

    /**
     * Each constant's id is the integer the orientation attribute holds and the value fromId
     * searches for.
     */
    private enum GradientOrientation implements Identifiable {
        BL_TR(0),
        BOTTOM_TOP(1),
        BR_TL(2),
        LEFT_RIGHT(3),
        RIGHT_LEFT(4),
        TL_BR(5),
        TOP_BOTTOM(6),
        TR_BL(7);

        int id;

        GradientOrientation(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * A linear scan over the eight constants. For example, 3 returns LEFT_RIGHT and 9 returns
         * BL_TR.
         */
        static GradientOrientation fromId(int id) {
            for (GradientOrientation o : GradientOrientation.values()) {
                if (o.id == id) {
                    return o;
                }
            }
            return BL_TR;
        }
    }
}
