/*
 * A static widget that shows one text value in a label. The value is given to create, written into
 * the view on each redraw, and kept across instance-state saves under the key "text".
 */
package eu.zenrelia.widget;

import android.os.Bundle;
import android.widget.TextView;

import cz.eternal.widget.statics.StaticWidget;

import eu.zenrelia.R;

public class StaticWidgetLabel extends StaticWidget {

    private String value;

    @Override
    public void redraw() {
        super.redraw();
        TextView label = (TextView)view.findViewById(R.id.label);
        label.setText(value);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.static_widget_label;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", value);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        this.value = inState.getString("text");
    }

    /**
     * The only way to set the value; it reaches the view at the next redraw.
     */
    public static StaticWidgetLabel create(String value) {
        StaticWidgetLabel widget = new StaticWidgetLabel();
        widget.value = value;
        return widget;
    }
}
