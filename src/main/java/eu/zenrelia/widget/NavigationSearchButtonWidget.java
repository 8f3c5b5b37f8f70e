/*
 * A button labelled with the navigation search string and using the search-route icon; tapping it
 * asks the given navigation page to run its search.
 */
package eu.zenrelia.widget;

import android.view.View;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.toolbar.NavigationPage;

public class NavigationSearchButtonWidget extends ButtonWidget {
    public NavigationPage page;

    public NavigationSearchButtonWidget(NavigationPage page) {
        super(ZenreLia.App.getContext().getString(R.string.navigation_search), R.drawable.button_search_route);
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.search();
    }
}
