// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview): a horizontal
// RecyclerView carousel that snaps one item to its centre and reports the item it settles on.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private SnapHelper snapHelper;
    private DiscreteScrollItemTransformer transformer;
    private int offscreenItems;
    private int transitionTimeMillis = 150;
    private int currentItem;
    private boolean notifyAfterLayout = true;

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context) {
        super(context);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Nothing in this stub stops a caller from replacing this layout manager through
        // setLayoutManager, whereas the library throws when a layout manager is set on the view.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
                // Lays out offscreenItems more items (about one view width each) on both sides.
                int space = offscreenItems * getWidth();
                // The extra space is offscreenItems times the whole view width, so items narrower
                // than the view lead to more items being laid out than were asked for; the library
                // counts items instead.
                extraLayoutSpace[0] = space;
                extraLayoutSpace[1] = space;
            }
        });
        setSlideOnFling(false);
    }

    /** How many items are kept laid out beyond each side of the visible ones. */
    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    /** false: a fling moves one item at most; true: a fling may slide past several. */
    public void setSlideOnFling(boolean slide) {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = slide ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    /** Time to scroll by one item for smoothScrollToPosition. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    /** The adapter position of the centred item. */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = 0;
        notifyAfterLayout = true;
    }

    /** Jumps to the item; once laid out it is centred and the listeners are told. */
    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        notifyAfterLayout = true;
        super.scrollToPosition(position);
    }

    /** Scrolls until the item is centred; the listeners are told when it settles. */
    @Override
    public void smoothScrollToPosition(int position) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                View first = DiscreteScrollView.this.getChildAt(0);
                int itemWidth = first != null ? first.getWidth() : DiscreteScrollView.this.getWidth();
                return (int) Math.ceil(Math.abs(dx) * (double) transitionTimeMillis / Math.max(1, itemWidth));
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (notifyAfterLayout && findViewHolderForAdapterPosition(currentItem) != null) {
            notifyAfterLayout = false;
            post(() -> {
                ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
                if (holder != null) {
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), holder.itemView);
                    if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                        scrollBy(distance[0], distance[1]);
                    }
                }
                notifyCurrentItem();
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        View centred = snapHelper.findSnapView(getLayoutManager());
        int position = centred != null ? getChildAdapterPosition(centred) : NO_POSITION;
        if (position != NO_POSITION && position != currentItem) {
            currentItem = position;
            notifyCurrentItem();
        }
    }

    private void notifyCurrentItem() {
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                float position = ((child.getLeft() + child.getRight()) / 2f - centre) / child.getWidth();
                transformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
            }
        }
    }
}
