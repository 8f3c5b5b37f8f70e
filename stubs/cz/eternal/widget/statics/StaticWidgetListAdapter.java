// Stand-in for the maker's cz.eternal library: the model of a DraggableStaticWidgetListView. It
// inflates each widget as it is added, swaps widgets the user drags past each other and keeps their
// state over a configuration change.
package cz.eternal.widget.statics;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;

public class StaticWidgetListAdapter {

    public interface SwappedListener {
        /** Called after each swap of two rows. */
        void onSwap();
    }

    private static final String STATE_KEY = "cz.eternal.StaticWidget.";

    private final Context context;
    private final StaticWidgetListModel model = new StaticWidgetListModel(this);
    private SwappedListener swapListener;
    private DraggableStaticWidgetListView listView;

    public StaticWidgetListAdapter(Context context) {
        this.context = context;
    }

    public void setSwapListener(SwappedListener listener) {
        swapListener = listener;
    }

    public StaticWidgetListModel getModel() {
        return model;
    }

    /** Each widget's state, by its position. */
    public void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < model.size(); i++) {
            Bundle state = new Bundle();
            model.get(i).onSaveInstanceState(state);
            outState.putBundle(STATE_KEY + i, state);
        }
    }

    /** Gives the saved states back to the widgets now in the model, by position, and redraws them. */
    public void onRestoreInstanceState(Bundle inState) {
        for (int i = 0; i < model.size(); i++) {
            Bundle state = inState.getBundle(STATE_KEY + i);
            if (state != null) {
                model.get(i).onRestoreInstanceState(state);
                model.get(i).redraw();
            }
        }
    }

    void setListView(DraggableStaticWidgetListView listView) {
        this.listView = listView;
    }

    void onAdded(StaticWidget widget) {
        widget.attach(context);
        if (listView != null) {
            listView.addView(widget.view);
        }
    }

    void swap(int from, int to) {
        Collections.swap(model, from, to);
        if (swapListener != null) {
            swapListener.onSwap();
        }
    }
}
