/*
 * A three-button selector for walking, cycling or car travel in navigation. map makes this widget
 * the click listener of each button and checks the one that matches the current type. A tap maps
 * the button's id to a NavigationType, stores it, passes it to the page and re-checks all three
 * buttons so that only the tapped mode stays checked. The page must be a NavigationPage, because
 * the click path casts it.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.support.design.widget.CheckableImageButton;
import android.view.View;
import android.widget.LinearLayout;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;
import eu.zenrelia.enums.NavigationType;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.NavigationPage;

public class NavigationTypeWidget extends NoIdDynamicWidget<NavigationTypeWidget.ButtonViewHolder> implements View.OnClickListener {
    private final ListPage page;
    /**
     * Current mode, updated on each tap so that later map calls check the same button.
     */
    private NavigationType type;

    public NavigationTypeWidget(ListPage page, NavigationType type) {
        this.page = page;
        this.type = type;
    }

    @Override
    public void map(Context ctx, MapperContext mapperContext, ButtonViewHolder viewHolder) {
        super.map(ctx, mapperContext, viewHolder);
        mapButton(viewHolder.buttonWalk);
        mapButton(viewHolder.buttonBike);
        mapButton(viewHolder.buttonCar);
    }

    public void mapButton(CheckableImageButton button) {
        button.setOnClickListener(this);
        setupChecked(button);

    }

    @Override
    public ButtonViewHolder createViewHolder(View rootView) {
        ButtonViewHolder holder = new ButtonViewHolder();
        holder.buttonWalk = (CheckableImageButton) rootView.findViewById(R.id.btnWalk);
        holder.buttonBike = (CheckableImageButton) rootView.findViewById(R.id.btnBike);
        holder.buttonCar = (CheckableImageButton) rootView.findViewById(R.id.btnCar);

        return holder;
    }

    @Override
    public void onClick(View v) {
        type = resolveType(v);

        ((NavigationPage) page).setNavigationType(type);
        // The refresh reaches the buttons through the clicked button's parent rather than through
        // a holder. The three buttons must therefore be the first three children of a
        // LinearLayout, or the casts fail.
        LinearLayout ll = (LinearLayout) v.getParent();


        setupChecked((CheckableImageButton) (ll.getChildAt(0)));
        setupChecked((CheckableImageButton) (ll.getChildAt(1)));
        setupChecked((CheckableImageButton) (ll.getChildAt(2)));
    }

    private void setupChecked(CheckableImageButton button) {
        // Example: after a tap on the bike button, type is TRACK_CYCLE, so only the bike button
        // ends up checked.
        button.setChecked(type == resolveType(button));
    }

    private NavigationType resolveType(View src) {

        if (src.getId() == R.id.btnWalk) {
            return NavigationType.TRACK_WALK;
        }
        if (src.getId() == R.id.btnBike) {
            return NavigationType.TRACK_CYCLE;
        }
        if (src.getId() == R.id.btnCar) {
            return NavigationType.TRACK_CAR;
        }

        // Any other id maps to null.
        return null;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_navigation_type;
    }

    public static class ButtonViewHolder extends ViewHolder {
        public CheckableImageButton buttonWalk;
        public CheckableImageButton buttonBike;
        public CheckableImageButton buttonCar;
    }
}
