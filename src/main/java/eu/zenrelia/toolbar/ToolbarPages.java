package eu.zenrelia.toolbar;

import android.os.Bundle;
import android.util.Log;

import cz.eternal.util.B;

import eu.zenrelia.map.Map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of toolbar pages. The last element is the head, and only the head can be active.
 */
public class ToolbarPages {

	private static final String TAG = ToolbarPages.class.getSimpleName();

	/** reference on toolbar, needed for restoring instance */
	private Toolbar toolbar;

	/** reference on map, needed for restoring instance */
	private Map map;

	/* list of pages */
	private List<ToolbarPage> pages = new ArrayList<ToolbarPage>();

	/**
	 * Constructor, initialize toolbar
	 * 
	 * @param toolbar
	 * @param map
	 */
	public ToolbarPages(Toolbar toolbar, Map map) {
		this.toolbar = toolbar;
		this.map = map;
	}

	/**
	 * Add page to head
	 * 
	 * @param page
	 */
	public void push(final ToolbarPage page) {
		pages.add(page);
	}

	/**
	 * Remove page from head
	 * 
	 * @return
	 */
	public ToolbarPage pop() {
		// Does not deactivate or destroy the page; the caller handles its lifecycle. On an empty
		// stack ArrayList throws IndexOutOfBoundsException, unlike head.
		return pages.remove(pages.size() - 1);
	}

	/**
	 * Return head page
	 * 
	 * @return
	 */
	public ToolbarPage head() {
		if (pages.size() == 0) {
			return null;
		}
		return pages.get(pages.size() - 1);
	}

	/**
	 * Find last guide page
	 * 
	 * @return
	 */
	public GuidePage findLastGuidePage() {
		// Searches from the head down, so the nearest GuidePage wins.
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i) instanceof GuidePage) {
				return (GuidePage) pages.get(i);
			}
		}
		return null;
	}

	public boolean isFirstPage() {
		// Exactly one page. An empty stack gives false.
		return pages.size() == 1;
	}

	/**
	 * True if pages is empty
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return pages.isEmpty();
	}

	/**
	 * Size of all pages
	 * 
	 * @return
	 */
	public int size() {
		return pages.size();
	}

	/**
	 * Call onDestroy to all pages, and release all necessary resources
	 */
	public void onDestroy() {
		/* deactive only active page, parent pages are already deactived */
		ToolbarPage page = head();
		if (page != null && page.active) {
			page.onDeactive();
		}
		/* call onDestroy method for all pages */
		for (ToolbarPage p : pages) {
			// Every page is destroyed, including inactive ones below the head.
			p.onDestroy();
		}
	}

	/**
	 * Save instance state for toolbar pages.
	 * 
	 * @param outState
	 */
	protected void onSaveInstanceState(Bundle outState) {
		/* all toolbar pages */
		for (int i = 0; i < pages.size(); i++) {
			ToolbarPage page = pages.get(i);
			Bundle inBundle = new Bundle();
			// The class name lets restore recreate the page by reflection. Each page class
			// therefore needs a public no-argument constructor.
			inBundle.putString("pageClassName", page.getClass().getName());
			page.saveInstance(inBundle);
			// Three pages give keys toolbarPages0 to toolbarPages2 and a count of 3.
			outState.putBundle("toolbarPages" + i, inBundle);
		}
		outState.putInt("toolbarPagesCount", pages.size());
	}

	/**
	 * Restore instance state for toolbar pages. Each page is instantiated by its class name, restored from its bundle
	 * and initialized.
	 * 
	 * @param inState
	 */
	protected void onRestoreInstanceState(Bundle inState) {
		// Without a saved count nothing is restored.
		int count = B.getInt(inState, "toolbarPagesCount", 0);

		for (int i = 0; i < count; i++) {
			Bundle inBundle = inState.getBundle("toolbarPages" + i);
			String className = B.getString(inBundle, "pageClassName");
			try {
				// A page class that cannot be loaded or instantiated is logged and skipped. The
				// remaining pages keep their order.
				ToolbarPage page = (ToolbarPage) Class.forName(className).newInstance();
				page.restoreInstance(inBundle);
				// toolbar and map are not saved, so they are attached after restoring. No page is
				// activated here.
				page.onInit(toolbar, map);
				push(page);
			} catch (ClassNotFoundException cnfe) {
				Log.e(TAG, "Class " + className + " restoring problem", cnfe);
			} catch (IllegalAccessException iae) {
				Log.e(TAG, "Class " + className + " restoring problem", iae);
			} catch (InstantiationException ie) {
				Log.e(TAG, "Class " + className + " restoring problem", ie);
			}
		}
	}
}
