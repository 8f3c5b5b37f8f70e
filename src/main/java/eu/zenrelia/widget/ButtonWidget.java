/*
 * Binds a button's title, a left icon and a fixed right arrow icon to a holder built from the
 * button layout, and makes the widget itself the click handler. It can also tint the left icon
 * with a colour resource. onClick does nothing here, so subclasses give the button its action.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;
import eu.zenrelia.util.Res;

public class ButtonWidget extends NoIdDynamicWidget<ButtonWidget.ButtonViewHolder> implements View.OnClickListener {

    public String title;
    public int leftIconResourceId;
    /**
     * -1 means no tint, and any other value is read as a colour resource id.
     */
    public int iconTintRes = -1;

    public ButtonWidget(String title, int leftIconResourceId) {
        this.title = title;
        this.leftIconResourceId = leftIconResourceId;
    }

    @Override
    public void map(Context context, MapperContext ctx, ButtonViewHolder vh) {
        super.map(context, ctx, vh);

        mapButton(vh.button);
    }

    public void mapButton(Button btn) {
        btn.setText(title);
        // A zero id leaves the top and bottom drawable slots empty.
        btn.setCompoundDrawablesWithIntrinsicBounds(leftIconResourceId, 0, R.drawable.ico_button_arrow, 0);
        btn.setOnClickListener(this);
        setIconColor(btn);
    }

    private void setIconColor(Button btn) {
        if (iconTintRes != -1) {
            // Index 0 is the left drawable; SRC_IN keeps its shape and replaces its colours with
            // the tint.
            Drawable drawable = btn.getCompoundDrawables()[0];
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(iconTintRes), PorterDuff.Mode.SRC_IN));
            }
        }

    }

    @Override
    public ButtonViewHolder createViewHolder(View view) {
        ButtonViewHolder h = new ButtonViewHolder();
        h.button = (Button) view.findViewById(R.id.btnButton);
        return h;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_button;
    }

    public static class ButtonViewHolder extends ViewHolder {
        public Button button;
    }

    public void onClick(View v) {

    }
}
