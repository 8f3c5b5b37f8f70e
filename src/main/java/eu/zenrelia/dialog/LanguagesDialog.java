/*
 * Lets the user order preferred languages by dragging them in a list split by a "not used" header.
 * Rows above the header are the used languages, and rows below are the rest. onCreateDialog fills
 * the adapter model from the preferences. Each swap reported by the adapter recomputes the row
 * state and saves the new order back to the preferences. Adapter state is carried across
 * recreation through the instance-state callbacks.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.eternal.widget.statics.DraggableStaticWidgetListView;
import cz.eternal.widget.statics.StaticWidget;
import cz.eternal.widget.statics.StaticWidgetListAdapter;
import cz.eternal.widget.statics.StaticWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.enums.Language;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.widget.StaticWidgetLabel;
import eu.zenrelia.widget.StaticWidgetLabelWithDragHandler;

import java.util.ArrayList;
import java.util.List;

public class LanguagesDialog extends DialogFragment implements StaticWidgetListAdapter.SwappedListener
{
	/**
	 * Created in onCreateDialog. The refresh, save and state callbacks all assume it already
	 * exists.
	 */
	StaticWidgetListAdapter adapter;
	/**
	 * The separator row; its position in the model divides used languages from unused ones.
	 */
	StaticWidgetLabel headerNotUsedLanguages;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.languagesChooseTitle);

		adapter = new StaticWidgetListAdapter(getActivity());
		adapter.setSwapListener(this);

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_languages_list, null);

		// The "used languages" heading is a fixed view in the layout, not a model row, so model
		// index 0 is the first used language.
		View firstItem = view.findViewById(R.id.firstItem);
		TextView label = (TextView) firstItem.findViewById(R.id.label);
		label.setText(getString(R.string.languagesUsedLanguages));

		DraggableStaticWidgetListView listView = (DraggableStaticWidgetListView) view.findViewById(R.id.widgetList);
		listView.setContainerScrollView((ScrollView) view.findViewById(R.id.scrollView));
		listView.setAdapter(adapter);

		StaticWidgetListModel model = adapter.getModel();
		List<Language> languages = ZenreLia.App.getPreferences().getLanguages();

		for (Language language : languages)
		{
			model.add(StaticWidgetLabelWithDragHandler.create(language.getStringCode(), getString(language.getResourceId())));
		}

		headerNotUsedLanguages = StaticWidgetLabel.create(getString(R.string.languagesNotUsedLanguages));

		model.add(headerNotUsedLanguages);

		// Languages missing from the saved list are appended below the header.
		for (Language language : Language.getRestLanguages(languages))
		{
			model.add(StaticWidgetLabelWithDragHandler.create(language.getStringCode(), getString(language.getResourceId())));
		}

		refreshWidgetsState();

		builder.setView(view);

		return builder.create();
	}

	private void refreshWidgetsState()
	{
		StaticWidgetListModel model = adapter.getModel();

		// Example: the model [en, de, header, fr] gives idx 2, so en and de are marked used and fr
		// is not.
		int i, idx = model.indexOf(headerNotUsedLanguages);

		for (i = 0; i < model.size(); ++i)
		{
			StaticWidget widget = model.get(i);

			if (widget instanceof StaticWidgetLabelWithDragHandler)
			{
				StaticWidgetLabelWithDragHandler label = (StaticWidgetLabelWithDragHandler) widget;
				// With a single used language (idx 1), the row at index 0 loses its drag handle;
				// every other row keeps one.
				label.setHandlerVisibility(!(idx == 1 && i == 0));
				label.setUsed(i < idx);
			}
		}
	}

	@Override
	public void onSwap()
	{
		refreshWidgetsState();

		saveLanguages();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// onCreateDialog runs earlier in the fragment lifecycle, so the adapter exists when its
		// saved state is applied here. On a fresh start there is nothing to restore.
		if (savedInstanceState != null)
		{
			adapter.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		adapter.onSaveInstanceState(outState);
	}

	private void saveLanguages()
	{
		List<Language> languages = new ArrayList<>();

		// Walks the model in display order and stops at the header, so the saved list follows the
		// order of the rows above it.
		for (StaticWidget widget : adapter.getModel())
		{
			if (widget == headerNotUsedLanguages)
			{
				break;
			}

			if (widget instanceof StaticWidgetLabel)
			{
				break;
			}

			StaticWidgetLabelWithDragHandler label = (StaticWidgetLabelWithDragHandler) widget;

			// A key that maps to no Language gives null and is skipped.
			Language language = Language.fromStringCode(label.getKey(), null);

			if (language != null)
			{
				languages.add(language);
			}
		}

		// The new order is logged to analytics before it is persisted.
		AnalyticsHelper.logChangePreferedLanguages(languages);

		ZenreLia.App.getPreferences().setLanguages(languages);
	}

	public static void show(FragmentManager manager)
	{
		LanguagesDialog dialog = new LanguagesDialog();
		dialog.show(manager, "LanguagesDialog");
	}
}
