/*
 * Shows one page of levels as a grid: a RecyclerView fills the layout, and an empty-state view
 * sits over it, hidden while there are levels. The owner calls setLevels to hand over a list,
 * which also sets the column count, and then refresh to redraw the cells and show or hide the
 * empty view. On a click, each cell's holder decides whether the level is locked, already won or
 * playable. Only a playable level reaches the activity's onLevelSelected.
 */
package com.melsaro.app3arabilib.views.activties.game.v2;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickGuard;
import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;

import java.util.List;

public abstract class LevelsGridView extends RelativeLayout {
    protected ClickGuard helper = new ClickGuard();

    /**
     * Subclasses draw a cell in updateViews from the bound level and react to locked or won
     * levels; the holder is its own click listener.
     */
    public abstract class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected A3GameLevelEntity level;

        public LevelViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        public void bindLevel(A3GameLevelEntity level) {
            this.level = level;
            updateViews();
        }

        protected abstract void updateViews();

        protected abstract void onLevelLocked();

        protected abstract void onLevelCompleted();

        @Override
        public void onClick(View v) {
            // The locked check comes first, so a level that is both locked and won counts as
            // locked.
            if (AppCore.getInstance().getGameManager().getProfileManager().isLocked(level)) {
                onLevelLocked();
                return;
            }

            if (AppCore.getInstance().getGameManager().getProfileManager().isLevelWon(level)) {
                onLevelCompleted();
                return;
            }

            if (activity != null) {
                activity.onLevelSelected(level);
            }
        }
    }

    protected abstract LevelViewHolder createViewHolder(View itemView);

    protected abstract int getItemLayoutId();

    protected abstract int getColumnCount();

    protected A3LevelsActivity activity;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected LevelsAdapter adapter;
    protected LayoutInflater inflater;
    protected View emptyView;

    protected boolean allCompleted;

    /**
     * allCompleted only picks the empty-state text. The grid is added first and the empty view
     * after it, so the empty view draws on top, as later RelativeLayout children draw above
     * earlier ones.
     */
    public LevelsGridView(A3LevelsActivity activity, boolean allCompleted) {
        super(activity);
        this.activity = activity;
        this.allCompleted = allCompleted;

        this.recyclerView = new RecyclerView(activity);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.recyclerView.setLayoutParams(params);
        addView(this.recyclerView);

        this.inflater = LayoutInflater.from(activity);

        layoutManager = createLayoutManager(activity);

        adapter = getViewAdapter();

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

        ensureEmptyView();
    }

    /**
     * While the screen's paging is off, a touch on the grid keeps the pager from taking it as a
     * swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null
                && activity instanceof A3CompletionStateLevelActivity
                && !((A3CompletionStateLevelActivity) activity).isPagingEnabled()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    protected LevelViewHolder inflateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the cell itself.
        return createViewHolder(inflater.inflate(getItemLayoutId(), parent, false));
    }

    /**
     * Reuses an existing manager; a new one lays cells out top to bottom in getColumnCount
     * columns.
     */
    protected GridLayoutManager createLayoutManager(Context context) {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(context, getColumnCount(), GridLayoutManager.VERTICAL, false);
        }

        return layoutManager;
    }

    /**
     * Inflated at most once; it starts hidden until updateEmptyView finds no levels.
     */
    protected void ensureEmptyView() {
        if (emptyView != null) {
            return;
        }

        emptyView = this.inflater.inflate(R.layout.a3_empty_grid_view, this, false);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);

        this.addView(emptyView);
        emptyView.setVisibility(GONE);
    }

    /**
     * Call after setLevels: notifyDataSetChanged rebinds the cells from the new list, and then the
     * empty view follows it.
     */
    public void refresh() {
        getViewAdapter().notifyDataSetChanged();

        updateEmptyView();
    }

    protected void updateEmptyView() {
        // Text and typeface are set again on each refresh. The message depends only on
        // allCompleted, and the view shows when the adapter's list is empty by
        // CollectionUtils.isEmpty.
        TextView textView = emptyView.findViewById(R.id.a3_empty_grid_view_text);

        if (allCompleted) {
            textView.setText(activity.getResources().getString(R.string.a3_empty_grid_view_text_all_levels_completed));
        } else {
            textView.setText(activity.getResources().getString(R.string.a3_empty_grid_view_text));
        }

        textView.setTypeface(AppCore.getInstance().getFonts().getTypeface(activity));

        if (CollectionUtils.isEmpty(getViewAdapter().levels)) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Holds the list given by setItems and binds one holder per entry; a list that isEmpty reports
     * zero items, so nothing is bound from it.
     */
    protected class LevelsAdapter extends RecyclerView.Adapter<LevelViewHolder> {
        private List<A3GameLevelEntity> levels;

        LevelsAdapter() {
        }

        @Override
        public int getItemCount() {
            if (CollectionUtils.isEmpty(levels)) {
                return 0;
            }

            return levels.size();
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            holder.bindLevel(levels.get(position));
        }

        void setItems(List<A3GameLevelEntity> levels) {
            this.levels = levels;
        }
    }

    protected LevelsAdapter getViewAdapter() {
        if (adapter == null) {
            adapter = new LevelsAdapter();
        }

        return adapter;
    }

    /**
     * Only stores the list and sets the columns; nothing is redrawn until refresh. For example,
     * with getColumnCount returning 4, a list of ten levels gives four columns and an empty list
     * gives one.
     */
    public void setLevels(List<A3GameLevelEntity> levels) {
        getViewAdapter().setItems(levels);

        // a single column spans the whole width for the empty state
        if (CollectionUtils.isEmpty(levels)) {
            layoutManager.setSpanCount(1);
        } else {
            layoutManager.setSpanCount(getColumnCount());
        }
    }
}
