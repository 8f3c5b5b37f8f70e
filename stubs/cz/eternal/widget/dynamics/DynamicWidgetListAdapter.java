// Stand-in for the maker's cz.eternal library: a ListView adapter showing its model's widgets,
// recycling rows by the widget classes registered in its MapperContext.
package cz.eternal.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class DynamicWidgetListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final MapperContext mapper;
    private final DynamicWidgetListModel model = new DynamicWidgetListModel();

    /** Rows are inflated with this context, so give the Activity. */
    public DynamicWidgetListAdapter(Context context, MapperContext mapper) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mapper = mapper;
    }

    public DynamicWidgetListModel getModel() {
        return model;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public DynamicWidget<?> getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        return model.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mapper.getViewTypeCount());
    }

    /** Widgets that keep their own view, and classes not registered, are not recycled. */
    @Override
    public int getItemViewType(int position) {
        DynamicWidget<?> widget = model.get(position);
        int type = widget.isRecycleView() ? mapper.getViewType(widget.getClass()) : -1;
        return type >= 0 ? type : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicWidget widget = model.get(position);
        if (!widget.isRecycleView()) {
            return widget.getView(context, inflater);
        }
        View view = convertView;
        int layoutId = widget.getViewLayoutId();
        if (view == null || !(view.getTag() instanceof ViewHolder) || ((ViewHolder) view.getTag()).layoutId != layoutId) {
            view = widget.inflate(inflater);
            ViewHolder holder = widget.createViewHolder(view);
            holder.layoutId = layoutId;
            view.setTag(holder);
        }
        widget.map(context, mapper, (ViewHolder) view.getTag());
        return view;
    }
}
