// Stand-in for DiscreteScrollView's DiscreteScrollItemTransformer
// (com.yarolegovich:discrete-scrollview).
package com.yarolegovich.discretescrollview;

import android.view.View;

/**
 * Changes an item by its place: position is 0 for the centred item, -1 or 1 for an item one item
 * width (or more) to the left or right.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
