/*
 * A static label row with a drag handle, identified by a key and showing a text value. create sets
 * both, and redraw writes the value into the label. Both are kept in the saved instance state
 * under "text" and "key". Callers can hide the drag handle and switch the label colour between
 * used and unused.
 */
package eu.zenrelia.widget;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cz.eternal.widget.statics.StaticWidget;

import eu.zenrelia.R;

public class StaticWidgetLabelWithDragHandler extends StaticWidget {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    /**
     * Works on the inflated view directly, so the view must already exist when this is called.
     */
    public void setHandlerVisibility(boolean visible) {
        view.findViewById(R.id.dragViewHandler).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Used labels get the normal text colour and unused ones light gray; the view must already be
     * inflated.
     */
    public void setUsed(boolean used) {
        TextView label = (TextView)view.findViewById(R.id.label);
        label.setTextColor(ContextCompat.getColor(getContext(), used ? R.color.textColor : R.color.gray_light));
    }

    @Override
    public void redraw() {
        super.redraw();
        TextView label = (TextView)view.findViewById(R.id.label);
        label.setText(value);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.static_widget_label_with_drag_handler;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", value);
        outState.putString("key", key);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        this.value = inState.getString("text");
        this.key = inState.getString("key");
    }

    /**
     * The key identifies the row to callers through getKey, while the value is the text the label
     * shows.
     */
    public static StaticWidgetLabelWithDragHandler create(String key, String value) {
        StaticWidgetLabelWithDragHandler widget = new StaticWidgetLabelWithDragHandler();
        widget.value = value;
        widget.key = key;
        return widget;
    }
}
