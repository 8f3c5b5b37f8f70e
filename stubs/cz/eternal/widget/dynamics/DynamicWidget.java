// Stand-in for the maker's cz.eternal library: one row of a DynamicWidgetListAdapter list. A widget
// names its layout, finds its views into a holder and binds its data into the holder on every
// (re)use of the row; a widget that is not recycled builds and keeps its own view instead.
package cz.eternal.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class DynamicWidget<VH extends ViewHolder> {

    private final long id;

    public DynamicWidget(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public abstract int getViewLayoutId();

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View root) {
        return (VH) new ViewHolder();
    }

    /** Binds the widget's data into the row; called each time the row is shown. */
    public void map(Context context, MapperContext mapperContext, VH holder) {
    }

    /** The row of a widget that is not recycled. */
    public View getView(Context context, LayoutInflater inflater) {
        View view = inflate(inflater);
        VH holder = createViewHolder(view);
        view.setTag(holder);
        map(context, null, holder);
        return view;
    }

    /** Inflates the layout; the root keeps the width and height the layout gives it. */
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(getViewLayoutId(), new FrameLayout(inflater.getContext()), false);
    }

    /** False when the widget keeps its own view, which the list must not hand to other rows. */
    public boolean isRecycleView() {
        return true;
    }

    /** Called when the widget leaves its list. */
    public void onRemove() {
    }
}
