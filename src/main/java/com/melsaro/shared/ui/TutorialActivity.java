/*
 * Shows the pages from TutorialPage.pages in a horizontal carousel with a page counter and back,
 * previous and next buttons, all tinted with one control colour. onCreate marks the tutorial as
 * done and reads the levelId extra, then builds the views and styles them. Styling has to come
 * second because it uses the buttons and counter that initViews assigns. The inherited canBeClosed
 * flag picks the mode. When it is false, back and previous are hidden, and on the last page the
 * next button turns into a check that returns result code 3004 with levelId. When it is true, the
 * user can page both ways and leave with back.
 */
package com.melsaro.shared.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melsaro.app3arabilib.core.AppState;
import app.animation.BounceAnimator;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.A3TutorialActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.TutorialPage;
import com.melsaro.v1.ui.InitializerActivity;
import com.melsaro.v1.ui.LanguagePickActivity;
import com.melsaro.v1.ui.LevelsActivity;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.List;

public class TutorialActivity extends A3TutorialActivity {

    private ImageView logo;
    private DiscreteScrollView pager;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton backButton;

    private TextView pageIndexText;

    /**
     * Lets initViews run its setup at most once, so the adapter and listeners are not attached
     * twice.
     */
    private boolean viewsInitialized = false;

    // Set once the last page has been shown
    private boolean lastPageReached = false;
    /**
     * Stays 0 when the activity has no intent and becomes -1 when the intent lacks the levelId
     * extra; finishWithLevelResult sends it back unchanged.
     */
    private int levelId;

    /**
     * Needs the views from initViews; if called earlier, pageIndexText and the buttons are still
     * null and these calls throw.
     */
    private void styleControls() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        pageIndexText.setTypeface(typeface);
        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_tutorial_controls));

        TintUtils.tintImageButton(prevButton, getResources().getColor(R.color.app_tutorial_controls));
        TintUtils.tintImageButton(nextButton, getResources().getColor(R.color.app_tutorial_controls));
    }

    private void initViews() {
        if(viewsInitialized)
            return;

        logo = findViewById(R.id.a3_tutorial_logo);

        // Setup back button
        backButton = findViewById(R.id.app_tutorial_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the inherited isNavigationAllowed returns false, a click is dropped and no
                // sound plays.
                if(!isNavigationAllowed())
                    return;

                SoundManager.getInstance().playButtons();
                onBackPressed();
            }
        });

        // Setup tutorial images pager
        pager = findViewById(R.id.a3_tutorial_list_carousel);
        // Padding 0 leaves each page without side insets; the adapter shares the static page list
        // instead of a copy.
        pager.setAdapter(new PageAdapter(TutorialPage.pages, 0));
        pager.setOffscreenItems(1);
        // With slide on fling off, a fling moves at most one page.
        pager.setSlideOnFling(false);
        pager.scrollToPosition(0);

        pager.setItemTransitionTimeMillis(100);
        com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder transformerBuilder = new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder();
        // Minimum and maximum scale are both 1, so neighbouring pages are not shrunk while
        // sliding.
        transformerBuilder.setMaxScale(1.0f);
        transformerBuilder.setMinScale(1f);
        transformerBuilder.setPivotX(com.yarolegovich.discretescrollview.transform.Pivot.X.CENTER);
        transformerBuilder.setPivotY(com.yarolegovich.discretescrollview.transform.Pivot.Y.CENTER);
        pager.setItemTransformer(transformerBuilder.build());
        pager.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // The cast holds because PageAdapter only creates PageViewHolder instances.
                PageAdapter.PageViewHolder pageViewHolder = (PageAdapter.PageViewHolder)viewHolder;
                // The page id doubles as the 1-based number; for example, the third page has id 3
                // and is passed as 3 with a total of 7.
                updatePageIndex(pageViewHolder.getPage().getId(), TutorialPage.pages.size());

                if(!canBeClosed) {
                    // Id 7 equals the list size of 7, which marks the last page. Once
                    // lastPageReached is true, the check stays even if the user scrolls back.
                    if(lastPageReached || pageViewHolder.getPage().getId() == TutorialPage.pages.size()) {
                        nextButton.setImageDrawable(getResources().getDrawable(R.drawable.a3_check));
                        // The animation runs only the first time the last page is reached, because
                        // the flag is set right after it.
                        if(!lastPageReached) {
                            Animator anim = AnimatorInflater.loadAnimator(TutorialActivity.this, R.animator.app_tutorial_next_animation);
                            anim.setTarget(nextButton);
                            anim.start();
                        }

                        lastPageReached = true;
                    } else {
                        nextButton.setImageDrawable(getResources().getDrawable(R.drawable.a3_promo_next));
                    }
                } else {
                    // A closeable tutorial never shows the check, since next cannot finish it.
                    nextButton.setImageDrawable(getResources().getDrawable(R.drawable.a3_promo_next));
                }
            }
        });

        pageIndexText = findViewById(R.id.a3_tutorial_page_index);
        // Sets the counter to page 1 before any item-change callback has run.
        updatePageIndex(1, TutorialPage.pages.size());

        // Setup previous button
        prevButton = findViewById(R.id.a3_tutorial_prev_btn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNavigationAllowed())
                    return;

                goPrevious();
            }
        });

        // Setup next button
        nextButton = findViewById(R.id.a3_tutorial_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNavigationAllowed())
                    return;

                goNext();
            }
        });

        // Without close rights, back and previous are gone and next is the only control. When
        // closeable, the logo is made INVISIBLE, which keeps its space in the layout, and previous
        // is shown.
        if(!canBeClosed) {
            backButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }

        viewsInitialized = true;
    }

    /**
     * With 7 pages, index 6 is the last. In non-closeable mode, pressing next there, or on any
     * page after the last page has been seen, finishes with the level result. Otherwise the button
     * bounces and the carousel scrolls one page forward, or does nothing more if it is already on
     * the last page.
     */
    private void goNext() {
        SoundManager.getInstance().playButtons();

        int index = pager.getCurrentItem();
        if(!canBeClosed && (index >= TutorialPage.pages.size() - 1 || lastPageReached)) {
            finishWithLevelResult();
        } else {
            BounceAnimator.startBounce(nextButton);
            if(index >= 0 && index < TutorialPage.pages.size() - 1)
                pager.smoothScrollToPosition(index + 1);
        }
    }

    private void goPrevious() {
        SoundManager.getInstance().playButtons();
        BounceAnimator.startBounce(prevButton);

        int index = pager.getCurrentItem();
        // Sound and bounce still play on the first page, where this return skips the scroll.
        if(index <= 0)
            return;

        pager.smoothScrollToPosition(index - 1);
    }

    private void updatePageIndex(int index, int total) {
        // The string resource is a format with two integer slots, filled with the page number and
        // the total.
        pageIndexText.setText(String.format(getResources().getString(R.string.a3_tutorial_page_index), index, total));
    }

    /**
     * Returns result code 3004 with the levelId read in onCreate, then closes the screen.
     */
    protected void finishWithLevelResult() {
        Intent result = new Intent();
        result.putExtra("levelId", levelId);
        setResult(3004, result);
        finish();
    }

    @Override
    public Class<?> getLanguagePickClass() {
        return LanguagePickActivity.class;
    }

    @Override
    public Class<?> getInitializerClass() {
        return InitializerActivity.class;
    }

    @Override
    public Class<?> getTutorialClass() {
        return TutorialActivity.class;
    }

    @Override
    public Class<?> getMainClass() {
        return LevelsActivity.class;
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return A3Activity.TransitionType.FADE_IN_OUT;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.getInstance().trackScreen(this, "TutorialScreen");
        // Marked done as soon as the screen opens, before any page has been viewed.
        AppState.get().setTutorialDone(true);
        Intent intent = getIntent();
        if(intent != null)
            levelId = intent.getIntExtra("levelId", -1);

        initViews();
        styleControls();
    }

    @Override
    protected void  onDestroy() {
        super.onDestroy();

        // nextButton is only assigned in initViews, which is why the null check is needed.
        if(nextButton != null) {
            nextButton.clearAnimation();
        }
    }

    @Override
    public boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public boolean shouldShowLanguagePick() {
        return false;
    }

    @Override
    public boolean shouldShowInitializer() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    /**
     * An inner class, so its view holders read the adapter's padding; it keeps a reference to the
     * given list, not a copy.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        private List<TutorialPage> pages;
        private int padding;

        public PageAdapter(List<TutorialPage> pages, int padding) {
            this.pages = pages;
            this.padding = padding;
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tutorial_page, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            // Positions outside the list bind null, which leaves the holder's views as they were
            // and makes getPage return null.
            holder.bindPage((CollectionUtils.isEmpty(pages) || position < 0 || position >= pages.size()) ? null : pages.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero items when the list is empty, so the carousel shows nothing.
            return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
        }

        class PageViewHolder extends RecyclerView.ViewHolder {
            /**
             * Kept so the item-changed listener can read the shown page's id.
             */
            private TutorialPage page;

            private AppCompatTextView textView;
            private ImageView imageView;

            public PageViewHolder(View view) {
                super(view);

                Typeface typeface = AppCore.getInstance().getFonts().getTypeface(view.getContext());

                imageView = view.findViewById(R.id.app_tutorial_page_view_image);
                textView = view.findViewById(R.id.app_tutorial_page_view_text);
                textView.setTypeface(typeface);
                view.setPadding(padding, 0, padding, 0);
            }

            public TutorialPage getPage() {
                return this.page;
            }

            void bindPage(TutorialPage page) {
                this.page = page;

                if(this.page == null)
                    return;

                imageView.setImageDrawable(itemView.getContext().getResources().getDrawable(this.page.getImageRes()));
                textView.setText(itemView.getContext().getResources().getString(this.page.getTextRes()));
                // Runs after setText, so the size is fitted to the new page text.
                TextAutoSize.setAutoSizeFromText(textView);
            }
        }
    }
}
