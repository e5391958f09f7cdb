/*
 * Shows one page per list item through a ViewPager. LoopAdapter maps each pager position to a list
 * index by modulo, and a looping banner starts in the middle of a long run of repeated rounds.
 * Each page selection redraws the dots. A Runnable posted on this view turns the pages on a timer;
 * touches hold it back, and it is posted again when the finger lifts. setPages and
 * setPageIndicator may come in either order, because both rebuild the dots from the current list.
 */
package com.alrovel.druler.widget.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrovel.druler.widget.convenientbanner.holder.CBViewHolderCreator;
import com.alrovel.druler.widget.convenientbanner.holder.Holder;

import java.util.Collections;
import java.util.List;

/**
 * Picture banner: a ViewPager over the caller's list
 * (read live; tell getViewPager().getAdapter() after changing it), endless when looping, with a row of
 * page dots and timed page turning.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Each value carries the RelativeLayout rule that setPageIndicatorAlign applies to the dot
     * row.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
        CENTER_HORIZONTAL(RelativeLayout.CENTER_HORIZONTAL);

        final int rule;

        PageIndicatorAlign(int rule) {
            this.rule = rule;
        }
    }

    /** Rounds of the list a looping banner offers; it starts in the middle so it can go both ways. */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final LoopAdapter adapter = new LoopAdapter();
    private List<T> data = Collections.emptyList();
    private CBViewHolderCreator<? extends Holder<T>> creator;
    /**
     * Null means no dots are drawn.
     */
    private int[] dots;
    private boolean canLoop = true;
    /**
     * While false, the turn Runnable stops posting itself and the touch handler does not post it
     * again.
     */
    private boolean turning;
    /**
     * In milliseconds; the same interval is used to resume after a touch.
     */
    private long turnInterval;

    /**
     * Moves forward one page with animation. After the last page it jumps without animation to
     * firstItem: with 3 looping items (3000 pages), page 2999 goes to 1500, which is index 0. It
     * posts itself again even when there is only one page.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) {
                    viewPager.setCurrentItem(next);
                } else {
                    viewPager.setCurrentItem(adapter.firstItem(), false);
                }
            }
            postDelayed(this, turnInterval);
        }
    };

    /**
     * The dot row sits at the bottom centre with a margin of 10 dp on every side, for example 20
     * px at density 2.
     */
    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    /**
     * The adapter is attached only on the first call; later calls only notify it, which also sends
     * the pager back to the first item.
     */
    public <H extends Holder<T>> void setPages(CBViewHolderCreator<H> creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /** dotDrawables: {selected, unselected}. */
    public void setPageIndicator(int[] dotDrawables) {
        dots = dotDrawables;
        buildDots();
    }

    /**
     * All three horizontal rules are removed first so that only the chosen one is left;
     * ALIGN_PARENT_BOTTOM stays in place.
     */
    public void setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(align.rule);
        indicator.setLayoutParams(params);
    }

    /**
     * The page count and the first item depend on canLoop, so the adapter is refreshed.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        adapter.notifyDataSetChanged();
    }

    /** Turns to the next page every ms milliseconds; a touch holds the turning until it ends. */
    public void startTurning(long ms) {
        turnInterval = ms;
        turning = true;
        removeCallbacks(turn);
        postDelayed(turn, ms);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Every event still goes to super, so the pager can be swiped by hand while the timer waits.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(turn);
            postDelayed(turn, turnInterval);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * There is one dot per list item, not per pager page, with 3 dp of padding on each side.
     */
    private void buildDots() {
        indicator.removeAllViews();
        if (dots == null) {
            return;
        }
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicator.addView(dot);
        }
        showDots();
    }

    /**
     * With 3 dots, pager item 1501 gives 1501 % 3 = 1, so the second dot is selected.
     */
    private void showDots() {
        int count = indicator.getChildCount();
        if (dots == null || count == 0) {
            return;
        }
        int selected = viewPager.getCurrentItem() % count;
        for (int i = 0; i < count; i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(i == selected ? dots[0] : dots[1]);
        }
    }

    /**
     * Loops only when canLoop is set and there are at least 2 items; one item gives a single page
     * that cannot be swiped.
     */
    private class LoopAdapter extends PagerAdapter {
        private boolean looping() {
            return canLoop && data.size() > 1;
        }

        int firstItem() {
            // With 4 items this is 4 × 500 = 2000, which is index 0, with 2000 pages on either
            // side.
            return looping() ? data.size() * (LOOP_ROUNDS / 2) : 0;
        }

        @Override
        public int getCount() {
            return looping() ? data.size() * LOOP_ROUNDS : data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % data.size();
            // A new holder and view are made for every page instantiation; the view is also the
            // key object that isViewFromObject compares.
            Holder<T> holder = creator.createHolder();
            View view = holder.createView(getContext());
            holder.bindData(getContext(), index, data.get(index));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt after every change, since the list may hold other items now. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /** Also starts again at the first item and redraws the dots. */
        @Override
        public void notifyDataSetChanged() {
            // super runs first so the pager reads the new count before setCurrentItem, which needs
            // a position within that count.
            super.notifyDataSetChanged();
            viewPager.setCurrentItem(firstItem(), false);
            buildDots();
        }
    }
}
