/*
 * Keeps the selection as currentItem plus a pixel scrollingOffset of less than one item height,
 * and draws a window of adapter views around it. Touches go through a GestureDetector. Drags call
 * doScroll directly, while flings and settles run on a Scroller whose positions computeScroll
 * passes to doScroll as deltas from lastScrollY. doScroll turns each whole item height of offset
 * into a change of currentItem. buildItems refills the item layout whenever that change moves the
 * first drawn index. itemHeight is only known once items are built and measured; until then
 * scrolling and settling do nothing.
 */
package uk.co.cytarix.android.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import uk.co.cytarix.android.kankan.wheel.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel. The adapter's item views are stacked and drawn with the current item
 * between two lines in the middle. Dragging or flinging spins the wheel, and on release it settles
 * on the nearest item.
 */
public class WheelView extends View {

    /**
     * With an odd count the current item sits in the middle with equal items above and below; with
     * 5, the centre line is two item heights from the top.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    /**
     * Duration of the settling and animated scrolls, in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;

    private static final int LINE_COLOR = 0xFF808080;

    private WheelViewAdapter viewAdapter;
    /**
     * setCurrentItem and doScroll set it only to indexes within the items; resetItems leaves it
     * unchanged.
     */
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    /**
     * Height of one item, taken from the first item view once measured. 0 until then.
     */
    private int itemHeight = 0;

    /**
     * Pixels the items are moved from their rest position. Positive moves them down, towards the
     * earlier items. It stays within one item height; whole items move the current item instead.
     */
    private int scrollingOffset = 0;

    /**
     * Holds the views of the items drawn, from firstItem down. It is never attached to a window;
     * onDraw draws it directly.
     */
    private LinearLayout itemsLayout;
    /**
     * Index of the item drawn first in itemsLayout; it can be negative or beyond the last item,
     * and those slots hold empty items or, on a cyclic wheel, wrapped ones.
     */
    private int firstItem;
    /**
     * Freed item views are kept by kind, so each one goes back only to the adapter call that made
     * it.
     */
    private final List<View> recycledItems = new LinkedList<View>();
    private final List<View> recycledEmptyItems = new LinkedList<View>();

    private final Scroller scroller;
    /**
     * The Scroller's position at the previous computeScroll, so each step passes doScroll only the
     * change; it is set to 0 whenever a new fling or scroll starts from 0.
     */
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any spin in progress.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the old position less the new, so a drag down gives a positive delta.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Vertical velocity only; a downward fling is positive, the same sign doScroll uses
            // for moving items down. The wide bounds leave friction as the only thing that stops
            // the fling.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            // invalidate triggers the redraws whose computeScroll calls move the fling along.
            invalidate();
            return true;
        }
    };

    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // gestureListener is already set here, because field initialisers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // resetItems drops views made by the old adapter, so none of them are offered to the new
        // one.
        resetItems();
    }

    /**
     * Sets how many items are shown; the wheel is that many items high.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        // The count changes both the window built and the measured height, so the layout is
        // requested again through resetItems.
        resetItems();
    }

    /**
     * A cyclic wheel runs on from the last item to the first and back.
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        resetItems();
    }

    /**
     * Sets the same padding on the left and right of the items.
     */
    public void setPadding(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise. When
     * animated, the wheel spins to the item.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no items nothing changes, not even an animation in progress.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // On a cyclic wheel of 10 items, -1 wraps to 9 and 23 wraps to 3.
            index = wrap(index, count);
        }
        // Any running fling or settle is stopped, so it cannot move the wheel after this call.
        scroller.forceFinished(true);
        if (animated) {
            lastScrollY = 0;
            // Pixels from the current place to the target: with items 40 high, going from item 2
            // to item 5 at offset 0 scrolls -120, moving the items up by three; computeScroll
            // applies it through doScroll.
            scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, SCROLL_DURATION);
        } else {
            // The offset is cleared so the new item rests between the lines at once.
            scrollingOffset = 0;
            currentItem = index;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no items the view uses the default View measure.
        if (getItemsCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Items are built first, so there is a layout to measure and an itemHeight to size by.
        buildItems();
        // Measured at its natural width first, to find the width the items want.
        layoutItems(0);
        int width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Example: items 40 high, 5 visible and no padding give a wanted height of 200, which the
        // spec may then override.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (itemsLayout != null) {
            // Once the real width is known, the items are laid out again at exactly the content
            // width, so centred text is centred in the wheel.
            layoutItems(right - left - getPaddingLeft() - getPaddingRight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        // buildItems refills only when currentItem has moved the window since the last fill.
        buildItems();
        // Top of the current item when the wheel is at rest.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        // Example: height 200, itemHeight 40, currentItem 5, firstItem 2, offset 10 give centerTop
        // 80 and a shift of 80 + 10 - 120 = -30, so the fourth child, at y 120, lands at 90, 10
        // below rest.
        canvas.translate(getPaddingLeft(), centerTop + scrollingOffset - (currentItem - firstItem) * itemHeight);
        itemsLayout.draw(canvas);
        canvas.restore();
        // The lines are drawn after the items, so they lie over them.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when disabled or empty, so they do nothing rather than pass
        // through.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // A release that did not fling settles the wheel on the nearest item.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has ended, so this block runs only
        // while a fling or settle is in progress.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // A finished fling settles on the nearest item. A finished settle leaves nothing to do.
            if (scroller.isFinished()) {
                justify();
            }
            // Each invalidate brings another draw and with it another computeScroll call, until
            // the Scroller finishes.
            invalidate();
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend: -1 % 10 is -1, and adding the count gives 9.
        int result = index % count;
        return result < 0 ? result + count : result;
    }

    private boolean isValidItemIndex(int index) {
        // On a cyclic wheel every index counts, because buildItems wraps it into range.
        return isCyclic || (index >= 0 && index < getItemsCount());
    }

    /**
     * Moves the items by delta pixels. Each whole item height moved changes the current item. A
     * wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        if (itemHeight == 0) {
            return;
        }
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero: with items 40 high, an offset of 95 moves 2
        // items and leaves 15, and -95 moves -2 and leaves -15.
        int itemsMoved = scrollingOffset / itemHeight;
        int pos = currentItem - itemsMoved;
        if (isCyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0) {
            itemsMoved = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsMoved = currentItem - count + 1;
            pos = count - 1;
        }
        // This keeps the offset's size under one item height.
        scrollingOffset -= itemsMoved * itemHeight;
        // At the first or last item the wheel cannot be pulled further, so the offset is dropped
        // and any fling or settle is stopped.
        if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        currentItem = pos;
        invalidate();
    }

    /**
     * Spins to the nearest item. For example, with items 40 high an offset of 25 moves on a further
     * 15 to the previous item, and an offset of 15 moves back to 0.
     */
    private void justify() {
        if (itemHeight == 0) {
            return;
        }
        // By default it moves back to rest; for example, an offset of -25 with items 40 high is
        // past -20, so the wheel moves -15 to the next item.
        int distance = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            distance = -itemHeight - scrollingOffset;
        }
        // A zero distance starts no scroll, which ends the chain from computeScroll back to
        // justify.
        if (distance != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Drops the item views, so they are asked of the adapter again at the next measure.
     */
    private void resetItems() {
        // A null layout makes the next buildItems create a new one and skip its same-window check.
        itemsLayout = null;
        recycledItems.clear();
        recycledEmptyItems.clear();
        // currentItem is kept, so the wheel shows the same index once rebuilt.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Fills the items layout with the current item and, above and below it, half the visible items
     * plus one more for the item scrolling in. Positions before the first or after the last item
     * of a wheel that is not cyclic get the adapter's empty item. Views are reused from the last
     * fill.
     */
    private void buildItems() {
        // Example: 5 visible gives half 3, and the loop below builds 7 views, from currentItem - 3
        // to currentItem + 3.
        int half = visibleItems / 2 + 1;
        int first = currentItem - half;
        // The same first index means the same window, so the existing views are kept.
        if (itemsLayout != null && first == firstItem) {
            return;
        }
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            // Views are sorted by the old firstItem before it is replaced, so each one goes to the
            // list of the kind that made it.
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                (isValidItemIndex(firstItem + i) ? recycledItems : recycledEmptyItems).add(itemsLayout.getChildAt(i));
            }
            itemsLayout.removeAllViews();
        }
        firstItem = first;
        int count = getItemsCount();
        for (int i = first; i <= currentItem + half; i++) {
            View view;
            if (isValidItemIndex(i)) {
                // wrap maps cyclic indexes into range and leaves valid indexes of a non-cyclic
                // wheel as they are; recycled views are taken from the front.
                view = viewAdapter.getItem(wrap(i, count), recycledItems.isEmpty() ? null : recycledItems.remove(0), itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(recycledEmptyItems.isEmpty() ? null : recycledEmptyItems.remove(0), itemsLayout);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Before the first layout the width is 0 or less, and layoutItems then measures at the
        // natural width.
        layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Measures and lays out the items at the given width, or at their natural width when it is not
     * positive, and takes the item height from the first item.
     */
    private void layoutItems(int width) {
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The unspecified height lets the stack take the full height of all its items.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        // The height is taken from the first child only, and that child may be an empty item, so
        // all items must be the same height.
        itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
    }
}
