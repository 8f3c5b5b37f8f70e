/*
 * Lists map legend icons with their labels in a widget list, choosing the legend set from the map
 * type stored in preferences. onCreate sets up the list view and adapter and then fills the
 * adapter's model in loadData. The protected hooks let subclasses change the adapter, the mapper
 * or the list styling.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import cz.eternal.widget.dynamics.DynamicWidgetListAdapter;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.enums.MapType;
import eu.zenrelia.util.Legend;
import eu.zenrelia.util.Res;
import eu.zenrelia.widget.DelimiterPurpleWidget;
import eu.zenrelia.widget.LegendTextWidget;
import eu.zenrelia.widget.LegendWidget;

public class LegendActivity extends DialogOrActivity {

    protected ListView listView;
    protected DynamicWidgetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_legend);
        actionBar.setTitle(R.string.activity_title_legend);

        listView = findViewById(R.id.listView);

        hideDelimiters();
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);

        adapter = createAdapter();
        listView.setAdapter(adapter);

        loadData();
    }

    protected void loadData() {
        DynamicWidgetListModel model = adapter.getModel();

        Resources resources = Res.getResources();

        int[] items = resources.getIntArray(R.array.walk);
        // CYKLO and SHOCART share the bike set, SNOW uses ski, AUTO uses auto and MTB uses mtb;
        // any other type keeps walk.
        if (ZenreLia.App.getPreferences().getMapType() == MapType.CYKLO || ZenreLia.App.getPreferences().getMapType() == MapType.SHOCART) {
            items = resources.getIntArray(R.array.bike);
        } else if (ZenreLia.App.getPreferences().getMapType() == MapType.SNOW) {
            items = resources.getIntArray(R.array.ski);
        } else if (ZenreLia.App.getPreferences().getMapType() == MapType.AUTO) {
            items = resources.getIntArray(R.array.auto);
        } else if (ZenreLia.App.getPreferences().getMapType() == MapType.MTB) {
            items = resources.getIntArray(R.array.mtb);
        }

        model.add(new LegendTextWidget(getString(R.string.legend_title1)));
        model.add(new DelimiterPurpleWidget());

        // For example, items {100, 205, 310, 320} give title1, delimiter, 100, 205, title2,
        // delimiter, 310, 320. The second heading is added once, before the first item of 300 or
        // more in array order.
        boolean separatorShown = false;
        for (int i = 0; i < items.length; i++) {
            if (!separatorShown && items[i] >= 300) {
                model.add(new LegendTextWidget(getString(R.string.legend_title2)));
                model.add(new DelimiterPurpleWidget());

                separatorShown = true;
            }

            int icon = Legend.getIcon(items[i]);
            int text = Legend.getLabel(items[i]);
            // Items for which Legend has no icon or no label are skipped.
            if (icon != 0 && text != 0) {
                model.add(new LegendWidget(icon, resources.getString(text)));
            }
        }

        adapter.notifyDataSetChanged();
    }

    public static Intent intent(Context context) {
        return new Intent(context, LegendActivity.class);
    }

    // region Hooks

    protected DynamicWidgetListAdapter createAdapter() {
        // Every widget type added in loadData must be registered here for the adapter to render
        // it.
        MapperContext context = createMapper();

        context.register(LegendWidget.class);
        context.register(DelimiterPurpleWidget.class);
        context.register(LegendTextWidget.class);

        return new DynamicWidgetListAdapter(this, context);
    }

    protected MapperContext createMapper() {
        return new MapperContext();
    }

    protected void hideDelimiters() {
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.background);
        listView.setBackgroundResource(R.drawable.background);
    }

    // endregion
}
