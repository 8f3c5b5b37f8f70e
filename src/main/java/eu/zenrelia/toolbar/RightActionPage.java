/*
 * Builds a list page whose header has a right-hand action button. A click on that button calls
 * onRightAction, which is an empty hook that subclasses can override.
 */
package eu.zenrelia.toolbar;

import android.view.View;
import android.widget.ImageButton;

import eu.zenrelia.R;

public class RightActionPage extends ListPage {

    public ImageButton buttonRightAction;

    @Override
    protected View createHeaderView() {
        final View head = super.createHeaderView();
        // The button comes from the header layout named by getHeaderViewId.
        buttonRightAction = (ImageButton) head.findViewById(R.id.btnAction);
        buttonRightAction.setOnClickListener(this);
        return head;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The field is null before the header exists and after onDestroy, so clicks then only
        // reach super.
        if(buttonRightAction != null) {
            if(buttonRightAction.getId() == v.getId()) {
                onRightAction();
            }
        }
    }

    public void onRightAction() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(buttonRightAction != null) {
            buttonRightAction.setOnClickListener(null);
        }
        buttonRightAction = null;
    }

    @Override
    protected void updateDescriptiveIcon(View header) {
        // The button is looked up in the header passed in, not taken from the field.
        final ImageButton button = (ImageButton) header.findViewById(R.id.btnAction);

        if(isDescriptiveIconShowed()) {
            // An expanded list shows the map icon and a collapsed one shows the info icon; the
            // icon is left unchanged when the descriptive icon is hidden.
            button.setImageResource(listWrapperExpanded? R.drawable.toolbar_map_with_line : R.drawable.toolbar_info_with_line);
        }
    }

    @Override
    protected int getHeaderViewId() {
        return R.layout.toolbar_header_right_action;
    }
}
