/*
 * Shows an editable text field prefilled with a given text and hint; both values are fixed at
 * construction and copied into the field each time the widget is mapped.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;

public class EditWidget extends NoIdDynamicWidget<EditWidget.EditTextHolder> {

    public final String text;
    public final String hint;

    public EditWidget(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, EditWidget.EditTextHolder viewHolder) {
        super.map(context, mapperContext, viewHolder);
        // Each mapping overwrites whatever the field holds with the stored text.
        viewHolder.editValue.setText(text);
        viewHolder.editValue.setHint(hint);
    }

    @Override
    public EditTextHolder createViewHolder(View view) {
        EditWidget.EditTextHolder h = new EditWidget.EditTextHolder();
        // The holder keeps the field so map does not search the layout again.
        h.editValue = (EditText) view.findViewById(R.id.editValue);
        return h;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_edit;
    }

    public static class EditTextHolder extends ViewHolder {
        public EditText editValue;
    }
}
