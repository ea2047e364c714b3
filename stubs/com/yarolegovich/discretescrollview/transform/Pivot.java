// Stand-in for DiscreteScrollView's Pivot (com.yarolegovich.discretescrollview.transform).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Where an item is scaled around. */
public final class Pivot {
    private Pivot() {
    }

    public enum X {
        /**
         * The library also has LEFT and RIGHT.
         */
        CENTER;

        void setOn(View view) {
            view.setPivotX(view.getWidth() / 2f);
        }
    }

    public enum Y {
        CENTER;

        void setOn(View view) {
            view.setPivotY(view.getHeight() / 2f);
        }
    }
}
