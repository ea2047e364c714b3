/*
 * A RelativeLayout that shows a list of Achievement levels in a vertical RecyclerView grid, with
 * an empty-state view stacked over the grid. Callers set a list with setLevels and then call
 * refresh, which notifies the adapter and shows or hides the empty view; setLevels alone changes
 * nothing on screen. Each cell is a subclass's LevelViewHolder, inflated from getLayoutId. On
 * click it checks the level manager and either reports a locked or completed level or passes the
 * level to the owning A3LevelsActivity.
 */
package com.melsaro.app3arabilib.views.activties.game.v1;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.task.Achievement;
import app.util.ClickGuard;
import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;

import java.util.List;

public abstract class LevelGridView extends RelativeLayout {

    protected abstract int getLayoutId();
    protected abstract int getColumnCount();
    protected abstract LevelViewHolder newViewHolder(View itemView);



    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected LevelAdapter adapter;
    protected LayoutInflater inflater;
    protected A3LevelsActivity levelsActivity;
    protected ClickGuard layoutHelper = new ClickGuard();
    protected View emptyView;
    /**
     * Chooses the empty-state text: the all-completed message when true, the plain empty message
     * otherwise.
     */
    protected boolean allLevelsCompleted;

    /**
     * Builds the grid during construction, so the abstract getColumnCount is called before a
     * subclass's field initialisers have run and must not rely on them. The empty view is added
     * last so it sits above the grid.
     */
    public LevelGridView(A3LevelsActivity context, boolean allLevelsCompleted) {

        super(context);

        levelsActivity = context;
        this.allLevelsCompleted = allLevelsCompleted;
        // create the recycler view.
        recyclerView = new RecyclerView(context);

        // set layout params.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);

        // add the recycler view to this view
        addView(recyclerView);

        // create the inflater.
        inflater = LayoutInflater.from(context);

        // create the layout manager.
        layoutManager = createLayoutManager(context);

        // create the view adapter.
        adapter = getViewAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // add the empty view.
        addEmptyView();
    }

    protected LevelViewHolder createViewHolder(ViewGroup parent) {

        View itemView = inflater.inflate(getLayoutId(), parent, false);

        return newViewHolder(itemView);
    }

    protected GridLayoutManager createLayoutManager(Context context) {

        // Lazy, so repeated calls return the same manager, whose span count setLevels later
        // changes.
        if (layoutManager == null)
            layoutManager = new GridLayoutManager(context, getColumnCount(), GridLayoutManager.VERTICAL, false);
        return layoutManager;
    }

    protected void addEmptyView() {


        // A second call adds nothing, so the layout holds only one empty view.
        if (emptyView != null)return;

        emptyView = inflater.inflate(R.layout.a3_empty_grid_view, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        addView(emptyView);
        // Starts hidden; only updateEmptyView shows it.
        emptyView.setVisibility(GONE);
    }

    public void refresh() {

        getViewAdapter().notifyDataSetChanged();

        updateEmptyView();
    }

    protected void updateEmptyView() {

        TextView textView = emptyView.findViewById(R.id.a3_empty_grid_view_text);
        if(allLevelsCompleted){
            textView.setText(levelsActivity.getResources().getString(R.string.a3_empty_grid_view_text_all_levels_completed));
        }else{
            textView.setText(levelsActivity.getResources().getString(R.string.a3_empty_grid_view_text));
        }
        textView.setTypeface(AppCore.getInstance().getFonts().getTypeface(levelsActivity));

        LevelAdapter adapter = getViewAdapter();

        // Reads the adapter's own list, so it reflects the last setLevels; a null list counts as
        // empty and shows the view.
        if (CollectionUtils.isEmpty(adapter.levels)) {

            emptyView.setVisibility(VISIBLE);

        }else{

            emptyView.setVisibility(GONE);
        }
    }

    protected LevelAdapter getViewAdapter() {

        if (adapter == null) adapter = new LevelAdapter();

        return adapter;
    }

    public void setLevels(List<Achievement> levels) {

        // Only stores the list; the caller must call refresh to redraw the cells and the empty
        // view.
        getViewAdapter().setLevels(levels);

        if (CollectionUtils.isEmpty(levels)) {
            // Example: with getColumnCount returning 4, twelve levels give 4 spans, while an empty
            // or null list gives 1.
            layoutManager.setSpanCount(1);

        } else {
            layoutManager.setSpanCount(getColumnCount());
        }
    }

    public abstract class LevelViewHolder extends RecyclerView.ViewHolder
            implements OnClickListener{

        protected abstract void updateState();
        protected abstract void onLevelLocked();
        protected abstract void onLevelCompleted();

        protected Achievement level;

        public LevelViewHolder(View itemView){
            super(itemView);

            itemView.setOnClickListener(this);

        }

        public void bind(Achievement level){
            this.level = level;
            // updateState runs after level is set, so subclasses can read the level there.
            updateState();
        }

        @Override
        public void onClick(View v) {

            // Order matters: a locked level never reaches the completed check, and only a level
            // that is neither locked nor completed is passed to onLevelSelected.
            if(AppCore.getInstance().getGameManager().getLevelManager().isLocked(level)){
                onLevelLocked();
                return;
            }
            if(AppCore.getInstance().getGameManager().getLevelManager().isCompleted(level)){
                onLevelCompleted();
                return;
            }
            if(levelsActivity!=null){
                levelsActivity.onLevelSelected(level);
            }
        }

    }
    /**
     * Holds the list passed to setLevels by reference, so later changes by the caller show on the
     * next refresh.
     */
    protected class LevelAdapter extends RecyclerView.Adapter<LevelViewHolder>{

        private List<Achievement> levels;

        LevelAdapter(){
        }

        void setLevels(List<Achievement> levels){
            this.levels = levels;
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LevelGridView.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            holder.bind(levels.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 items, so onBindViewHolder is never asked to index a null list.
            if(CollectionUtils.isEmpty(levels)){
                return 0;
            }

            return levels.size();
        }

    }

}
