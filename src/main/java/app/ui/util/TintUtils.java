/*
 * Bitmap and view helpers: stacking one bitmap over another, scaling a bitmap to a set size, and
 * recoloring buttons and image views.
 */
package app.ui.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

public class TintUtils {

    public static Bitmap overlay(Bitmap vector, Bitmap fill) {
        // The result takes the vector's size and config; fill is drawn over it from the top-left
        // corner and is cut off where it is larger.
        Bitmap result = Bitmap.createBitmap(vector.getWidth(), vector.getHeight(), vector.getConfig());
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(vector, new Matrix(), null);
        canvas.drawBitmap(fill, 0, 0, new Paint());

        return result;
    }

    /**
     * Height comes before width. For example, a 100x50 bitmap asked for width 200 and height 100
     * is scaled by 2 on both axes, without filtering.
     */
    public static Bitmap scale(Bitmap srcBmp, float height, float width) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();

        Matrix m = new Matrix();
        m.postScale(width / w, height / h);
        return Bitmap.createBitmap(srcBmp, 0, 0, w, h, m, false);
    }

    // can edit with PorterDuff.Mode
    public static void tintButton(Button button, int color) {
        Drawable original = button.getBackground();

        Drawable wrapped = DrawableCompat.wrap(original);
        DrawableCompat.setTint(wrapped, color);
        // SRC_IN keeps the background's shape and alpha but replaces its colors with the tint.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);

        button.setBackground(wrapped);
    }

    public static void tintImageButton(ImageButton button, int color) {
        button.setColorFilter(color);
    }

    public static void tintImageView(ImageView view, int color) {
        // From API 21 a tint list is set; older versions fall back to a color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
        } else {
            view.setColorFilter(color);
        }
    }
}
