// Stand-in for the maker's cz.eternal library: one row of a StaticWidgetListAdapter list. Its view
// is inflated as soon as it is added to the list's model.
package cz.eternal.widget.statics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class StaticWidget {

    private Context context;

    /** The row, inflated from getViewLayoutId when the widget is added to a model. */
    protected View view;

    public abstract int getViewLayoutId();

    protected Context getContext() {
        return context;
    }

    /** Shows the widget's state in its view. */
    public void redraw() {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onRestoreInstanceState(Bundle inState) {
    }

    void attach(Context context) {
        this.context = context;
        // Inflated against a throwaway parent, so the root keeps the width and height the layout gives it.
        view = LayoutInflater.from(context).inflate(getViewLayoutId(), new FrameLayout(context), false);
        redraw();
    }
}
