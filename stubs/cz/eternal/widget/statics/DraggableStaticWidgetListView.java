// Stand-in for the maker's cz.eternal library: a vertical list of the rows of a
// StaticWidgetListAdapter, in which a row is dragged by its visible handle (the app's view id
// dragViewHandler) and swaps places with each row it passes.
package cz.eternal.widget.statics;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eu.zenrelia.R;

public class DraggableStaticWidgetListView extends LinearLayout {

    private StaticWidgetListAdapter adapter;
    private ScrollView scrollView;
    /** The row being dragged, or null. */
    private View dragged;

    public DraggableStaticWidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The scroll view around the list: it keeps still while a row is dragged and scrolls at its edges. */
    public void setContainerScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setAdapter(StaticWidgetListAdapter adapter) {
        this.adapter = adapter;
        adapter.setListView(this);
        removeAllViews();
        for (StaticWidget widget : adapter.getModel()) {
            addView(widget.view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && rowByHandle(ev) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = rowByHandle(ev);
                if (dragged == null) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                dragged.setAlpha(0.5f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    moveTo(ev.getY());
                    scrollAtEdge(ev.getRawY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setAlpha(1f);
                    dragged = null;
                }
                return true;
            default:
                return true;
        }
    }

    /** The row whose shown handle is under the touch, or null. */
    private View rowByHandle(MotionEvent ev) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View handle = getChildAt(i).findViewById(R.id.dragViewHandler);
            if (handle != null && handle.isShown()) {
                rect.set(0, 0, handle.getWidth(), handle.getHeight());
                offsetDescendantRectToMyCoords(handle, rect);
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    return getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Swaps the dragged row with its neighbour once the touch passes the neighbour's middle. Row
     * positions are summed from the heights, as the layout may not have caught up with a swap yet.
     */
    private void moveTo(float y) {
        int index = indexOfChild(dragged);
        if (index > 0 && y < middleOf(index - 1)) {
            swap(index, index - 1);
        } else if (index < getChildCount() - 1 && y > middleOf(index + 1)) {
            swap(index, index + 1);
        }
    }

    private float middleOf(int index) {
        int top = getPaddingTop();
        for (int i = 0; i < index; i++) {
            top += getChildAt(i).getHeight();
        }
        return top + getChildAt(index).getHeight() / 2f;
    }

    private void swap(int from, int to) {
        removeViewAt(from);
        addView(dragged, to);
        adapter.swap(from, to);
    }

    private void scrollAtEdge(float rawY) {
        if (scrollView == null) {
            return;
        }
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        int edge = scrollView.getHeight() / 6;
        if (rawY < location[1] + edge) {
            scrollView.scrollBy(0, -edge / 4);
        } else if (rawY > location[1] + scrollView.getHeight() - edge) {
            scrollView.scrollBy(0, edge / 4);
        }
    }
}
