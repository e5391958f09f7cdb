/*
 * A long press on a non-null tile draws it into a translucent bitmap on the root overlay and hides
 * the real tile. The parent is told not to steal touches, so every move goes to onTouchEvent,
 * which moves the image. Near a screen edge it asks the PageListener for a page change, using
 * LauncherHelper's flags. On lift it finds the grid of the page now shown and reports a swap with
 * the page offset. The page and drag position live in LauncherHelper, and ScrollLayout keeps
 * currentPage up to date.
 */
package com.alrovel.druler.widget.milaucher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * One launcher page of tiles. A long press lifts a tile; it follows the finger (also onto other pages by
 * holding it at a screen edge) and is swapped with the tile it is dropped on.
 */
public class PagedGridView extends GridView {

    public interface PageListener {
        /** action 0: scroll to page (during a drag at a screen edge). */
        void onPageAction(int action, int page);
    }

    public interface ItemChangeListener {
        /** Swap fromIndex on page currentPage - pageOffset with toIndex on currentPage. */
        void onItemChange(int fromIndex, int toIndex, int pageOffset);
    }

    private PageListener pageListener;
    private ItemChangeListener itemChangeListener;
    private boolean dragging;
    /**
     * The page where the drag began; used to work out the page offset at the drop.
     */
    private int dragPage;
    private View dragView;
    private BitmapDrawable dragImage;
    /**
     * Scratch array that every location call overwrites.
     */
    private final int[] location = new int[2];

    public PagedGridView(Context context) {
        this(context, null);
    }

    public PagedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Empty cells cannot be lifted; returning false leaves the long press unused.
                if (getAdapter().getItem(position) == null) {
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void setOnItemChangeListener(ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    private void startDrag(View view, int position) {
        dragging = true;
        dragPage = LauncherHelper.currentPage;
        LauncherHelper.dragPosition = position;
        dragView = view;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps an enclosing ScrollLayout from taking the moves as a page swipe.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Bitmap.createBitmap rejects a zero size; without an image the drag still runs, but
        // nothing follows the finger.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            dragImage = new BitmapDrawable(getResources(), bitmap);
            dragImage.setAlpha(180);
            // The root overlay draws above every view, so the image can move outside this grid.
            getRootView().getOverlay().add(dragImage);
            getLocationInWindow(location);
            // The tile's centre in window coordinates: the grid's window position plus the tile's
            // offset inside the grid.
            moveDragImage(location[0] + view.getLeft() + view.getWidth() / 2f,
                    location[1] + view.getTop() + view.getHeight() / 2f);
        }
        view.setVisibility(View.INVISIBLE);
    }

    /** x, y in window coordinates: the centre of the lifted tile. */
    private void moveDragImage(float x, float y) {
        if (dragImage == null) {
            return;
        }
        // Overlay bounds are relative to the root view. With x 500, the root at 0 and width 200,
        // left is 400, which centres the image on the finger.
        getRootView().getLocationInWindow(location);
        int w = dragImage.getBitmap().getWidth();
        int h = dragImage.getBitmap().getHeight();
        int left = (int) x - location[0] - w / 2;
        int top = (int) y - location[1] - h / 2;
        dragImage.setBounds(left, top, left + w, top + h);
        dragImage.invalidateSelf();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Moves event coordinates from this grid into window coordinates.
        getLocationInWindow(location);
        float x = ev.getX() + location[0];
        float y = ev.getY() + location[1];
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragImage(x, y);
                flipAtEdge(ev.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                endDrag(ev.getRawX(), ev.getRawY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(0, 0, false);
                break;
        }
        return true;
    }

    /**
     * isPageChanging stops a second flip until the page listener clears it. The edge is 12 dp, so
     * at density 3 and width 1080 the right zone starts past X 1044.
     */
    private void flipAtEdge(float rawX) {
        if (pageListener == null || LauncherHelper.isPageChanging) {
            return;
        }
        int edge = (int) (12 * LauncherHelper.density);
        int width = LauncherHelper.screenWidth > 0 ? LauncherHelper.screenWidth : getRootView().getWidth();
        int page = LauncherHelper.currentPage;
        if (rawX < edge && page > 0) {
            page--;
        } else if (rawX > width - edge && page < LauncherHelper.pageCount - 1) {
            page++;
        } else {
            return;
        }
        LauncherHelper.isPageChanging = true;
        pageListener.onPageAction(0, page);
    }

    private void endDrag(float rawX, float rawY, boolean drop) {
        dragging = false;
        if (dragImage != null) {
            getRootView().getOverlay().remove(dragImage);
            dragImage = null;
        }
        dragView.setVisibility(View.VISIBLE);
        dragView = null;
        // A synthetic cancel ends the GridView's own press handling, which saw the down but none
        // of the later events.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (!drop || itemChangeListener == null) {
            return;
        }
        // After edge flips, the drop may land on a grid on another page.
        PagedGridView target = shownGrid();
        // Screen coordinates, because rawX and rawY are screen coordinates.
        target.getLocationOnScreen(location);
        int position = target.pointToPosition((int) rawX - location[0], (int) rawY - location[1]);
        // Dropping off the cells, or back on the tile's own cell, changes nothing.
        if (position == INVALID_POSITION || (target == this && position == LauncherHelper.dragPosition)) {
            return;
        }
        // A drag from page 0 dropped on page 2 gives offset 2, so the source page is 2 - 2 = 0.
        itemChangeListener.onItemChange(LauncherHelper.dragPosition, position, LauncherHelper.currentPage - dragPage);
    }

    /** The grid on the page the enclosing ScrollLayout shows now; this grid when there is none. */
    private PagedGridView shownGrid() {
        // Stops at the nearest ScrollLayout ancestor; a page index with no child gives null, and
        // findGrid(null) returns null.
        for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollLayout) {
                View page = ((ScrollLayout) p).getChildAt(LauncherHelper.currentPage);
                PagedGridView grid = findGrid(page);
                return grid != null ? grid : this;
            }
        }
        return this;
    }

    /**
     * Depth-first; the first grid found wins.
     */
    private static PagedGridView findGrid(View view) {
        if (view instanceof PagedGridView) {
            return (PagedGridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PagedGridView grid = findGrid(group.getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
