/*
 * Keeps a stack of toolbar pages for the main activity and shows the head page's header and
 * content in two placeholders. Pages are pushed by nextPage, from intents or at map attach, and
 * removed by previousPage, which hands a result bundle back to the page below. Map clicks, back
 * presses, purchase changes and lifecycle events are all forwarded to the head page. Changes of
 * page are animated on the headers, and the outgoing header is removed only when its animation
 * ends.
 */
package eu.zenrelia.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.util.B;

import eu.zenrelia.MainActivity;
import eu.zenrelia.R;
import eu.zenrelia.billing.PurchaseStatus;
import eu.zenrelia.entity.Page;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.map.Map;
import eu.zenrelia.util.DB;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;

@SuppressWarnings("WeakerAccess")
public class Toolbar implements View.OnClickListener {

	private static final String TAG = Toolbar.class.getSimpleName();
	
	protected boolean isDestroyed;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INSTANCES
	private ToolbarPages pages = null;
	private View toolbarView = null;
	private ImageButton buttonBack;
	private ImageButton buttonMenu;
	private ImageView imageOfflineIndicator;
	private FrameLayout headerPlaceholder, contentPlaceholder;
	private MainActivity activity;

	public Toolbar(MainActivity activity, Bundle inState) {
		this.activity = activity;
		pages = new ToolbarPages(this, activity.getMap());

		toolbarView = activity.findViewById(R.id.toolbar);

		buttonBack = toolbarView.findViewById(R.id.buttonBack);
		buttonMenu = toolbarView.findViewById(R.id.buttonMenu);
		headerPlaceholder = toolbarView.findViewById(R.id.headerPlaceholder);
		contentPlaceholder = toolbarView.findViewById(R.id.contentPlaceholder);
		buttonBack.setOnClickListener(this);
		buttonMenu.setOnClickListener(this);

        // Restores the page stack saved by onSaveInstanceState when the activity is being
        // recreated.
        if (inState != null) {
            pages.onRestoreInstanceState(inState);
        }
	}

	public void handleIntent(Intent intent, Map map) {
		ToolbarPage newPage = checkIntent(intent, map);
		// A page equal to the current head is not pushed again, so a repeated intent does not
		// stack duplicates.
		if (newPage != null && !newPage.isSamePage(pages.head())) {
			nextPage(newPage);
		}
	}

	/**
	 * for final checking intent data. intent check is complete when some {@link ToolbarPage} is returned (in other cases, other procedure which called Toolbar should takes care)
	 */
	private ToolbarPage checkIntent(Intent intent, Map map) {
		Log.i(TAG, "Checking intent " + intent);
		ToolbarPage page = null;

		if (intent != null) {
            // Keys are checked in a fixed order, productGuid then trackGuid then actionRecording,
            // and only the first one present picks the page.
            if (B.getLONG(intent, "productGuid") != null) {
                Long productGuid = B.getLONG(intent, "productGuid");
                Log.i(TAG, "Otevirani produktu " + productGuid);
                page = GuidePage.create(productGuid);
            } else if (B.getLONG(intent, "trackGuid") != null) {
                Long trackGuid = B.getLONG(intent, "trackGuid");
                Log.i(TAG, "Otevirani tracku " + trackGuid);
                Page track = DB.loadPage(trackGuid);
                // A track key whose stored page cannot be loaded yields null, so no page is
                // opened.
                if (track != null) {
                    page = TrackPage.create(track);
                }
            } else if (B.getBoolean(intent, "actionRecording", false)) {
                Log.i(TAG, "Otevirani recording");
                page = RecordingPage.create(null);
            }

            if (page != null) {
                page.onInit(this, map);
            }
        }

        return page;
	}

	public void onMapAttached(Intent intent, Map map) {
		ToolbarPage head = pages.head();
		Log.i(TAG, "Pages HEAD " + head);
		// Makes sure a map page sits at the bottom of the stack before any intent page is placed
		// above it.
		if (head == null) {
			head = MapPage.create(this);
			head.onInit(this, map);
			pages.push(head);
		}

		ToolbarPage intentPage = checkIntent(intent, map);

		if (intentPage != null && !intentPage.isSamePage(pages.head())) {
			Log.i(TAG, "Pages INTENT " + intentPage);
			// Pushed straight onto the stack, without nextPage's deactivation and animation, since
			// nothing is on screen yet.
			pages.push(intentPage);
			head = intentPage;
		}

		setActivePage(head);
	}

	 public void setFullScreenMode(boolean fullscreen) {
        if (fullscreen) {
		 	// Moves the toolbar up by its own height, placing it just above the screen edge.
		 	ViewPropertyObjectAnimator.animate(toolbarView).y(-toolbarView.getHeight()).start();
        } else {
			ViewPropertyObjectAnimator.animate(toolbarView).y(0).start();
        }
    }

	public boolean onMapClick(LatLng latLng) {
		ToolbarPage head = pages.head();
		if (head != null) {
			return head.onMapClick(latLng);
		} else {
			return false;
		}
	}

	public void onCirculation(boolean next) {
		ToolbarPage head = pages.head();
		if (head != null) {
			head.onCirculation(next);
		}
	}

	public void onPurchaseStatusChanged(PurchaseStatus newPurchaseStatus) {
		ToolbarPage head = pages.head();
		if (head != null) {
			head.onPurchaseStatusChanged(newPurchaseStatus);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		pages.onSaveInstanceState(outState);
	}

	public void adjustBackIcon() {
		// On the first page the menu button is shown and the drawer enabled; deeper in the stack,
		// the back button replaces it and the drawer is disabled.
		ImageButton out = pages.isFirstPage() ? buttonBack : buttonMenu;
		ImageButton in = pages.isFirstPage() ? buttonMenu : buttonBack;
		out.setVisibility(View.GONE);
		in.setVisibility(View.VISIBLE);
		getActivity().enableDrawer(pages.isFirstPage());
	}

	public boolean outsideTouch() {
		ToolbarPage head = pages.head();
		if (head != null) {
			return head.onOutsideTouch();
		} else {
			return false;
		}
	}

	public void nextPage(ToolbarPage newPage) {
		// old head
		ToolbarPage oldHead = pages.head();

		// add new page to pages
		pages.push(newPage);
		newPage.onInit(this, activity.getMap());

		// notify old head for deactivation
		if (oldHead != null) {
			oldHead.onDeactive();
		}

        View newPageHeader = newPage.getHeaderView();
		// The new header starts one placeholder width to the right, just off screen, and slides in
		// to x=0.
		newPageHeader.setX(headerPlaceholder.getWidth());
		setActivePage(newPage);

		// animated transition
		if (pages.size() > 1) {
			// remove content view
			contentPlaceholder.removeViewAt(0);

            final View oldPageHeader = oldHead.getHeaderView();
			final ObjectAnimator xNew = ViewPropertyObjectAnimator.animate(newPageHeader).x(0).get();
			final ObjectAnimator alphaOld = ViewPropertyObjectAnimator.animate(oldPageHeader).alpha(0).get();
			final ObjectAnimator scalesOld = ViewPropertyObjectAnimator.animate(oldPageHeader).scales(0).get();
			// The old header fades out, shrinks and moves left by half the width, with all four
			// animations running together for 350 ms.
			final ObjectAnimator xOld = ViewPropertyObjectAnimator.animate(oldPageHeader).x(-headerPlaceholder.getWidth()/2).get();


			AnimatorSet set = new AnimatorSet();
			set.play(xNew).with(alphaOld).with(scalesOld).with(xOld);
			set.setDuration(350);

			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// remove headerOld
					oldPageHeader.setAlpha(1);
					// The old header's alpha, position and scale are reset so it displays
					// correctly when previousPage shows it again.
					oldPageHeader.setX(0);
					oldPageHeader.setScaleX(1);
					oldPageHeader.setScaleY(1);
					newPageHeader.setX(0);
					// Index 0 is the old header, since the new one was appended after it.
					headerPlaceholder.removeViewAt(0);
				}
			});

			set.start();
		}
	}

	public void previousPage(Bundle result) {
		// remove page from list
		ToolbarPage closedPage = pages.pop();
		ToolbarPage newPage = pages.head();

		View newPageHeader = newPage.getHeaderView();
        View closedPageHeader = closedPage.getHeaderView();

		// The closed page's content is removed before setActivePage appends the new page's
		// content; this needs at least two pages, which finish and doBack check.
		if (contentPlaceholder.getChildCount() > 0) {
			contentPlaceholder.removeViewAt(0);
		}
		closedPage.onDeactive();
		setActivePage(newPage);
		// notify result
		newPage.onResultFromCalledPage(result);

		// animated classPage remove
		int w = headerPlaceholder.getWidth();
		newPageHeader.setAlpha(0);
		// For width 1080, the returning header starts at x=-540, hidden and at zero scale, which
		// reverses the push animation.
		newPageHeader.setX(-w/2);
		newPageHeader.setScaleX(0);
		newPageHeader.setScaleY(0);

		final ObjectAnimator xClosed = ViewPropertyObjectAnimator.animate(closedPageHeader)
				.x(w).get();

		final ObjectAnimator alphaNew = ViewPropertyObjectAnimator.animate(newPageHeader).alpha(1).get();
		final ObjectAnimator scalesNew = ViewPropertyObjectAnimator.animate(newPageHeader).scales(1).get();
		final ObjectAnimator xNew = ViewPropertyObjectAnimator.animate(newPageHeader).x(0).get();

		AnimatorSet set = new AnimatorSet();
		set.play(xClosed).with(alphaNew).with(scalesNew).with(xNew);
		set.setDuration(350);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				headerPlaceholder.removeViewAt(0);
				// The closed page is destroyed only after its header has slid out, so the view
				// stays intact during the animation.
				closedPage.onDestroy();
			}
		});
		set.start();
	}

	public ToolbarPage getActivePage() {
		return pages.head();
	}

	public GuidePage findLastGuidePage() {
		return pages.findLastGuidePage();
	}

	private void setActivePage(ToolbarPage newPage) {
		adjustBackIcon();

		View viewHeader = newPage.getHeaderView();
		// Detaches the views from any earlier FrameLayout parent, because Android refuses to add a
		// view that already has a parent.
		if (viewHeader.getParent() != null && viewHeader.getParent() instanceof FrameLayout) {
			((FrameLayout)viewHeader.getParent()).removeView(viewHeader);
		}

		View viewContent = newPage.getContentView();
		if (viewContent.getParent() != null && viewContent.getParent() instanceof FrameLayout) {
			((FrameLayout)viewContent.getParent()).removeView(viewContent);
		}

		// The header fills the placeholder, and the content takes its own height.
		headerPlaceholder.addView(newPage.getHeaderView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		contentPlaceholder.addView(newPage.getContentView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		newPage.onActive();

		// Listeners are told only after onActive, so they see the new page already active.
		Listeners.fireRecordingStateListenerChanged();
		Listeners.firePageActivatedListenerChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonBack) {
			doBack(true);
		} else if (v.getId() == R.id.buttonMenu) {
			activity.openDrawer();
		}
	}

	public boolean doBack(boolean real) {
		final ToolbarPage head = pages.head();

		if (!pages.isFirstPage() && head != null) {
			// A real press from the back button pops at once; otherwise the head page's doBack
			// handles it first, and the page is popped only if that returns false.
			if (real || !head.doBack()) {
				previousPage(null);
			}
			// Returns true whenever the back press was dealt with here and false on the first
			// page, leaving it to the caller.
			return true;
		} else {
			return false;
		}
	}

	public void finish(Bundle result) {
		// Ignored on the first page, so the root page can never be removed.
		if (!pages.isFirstPage()) {
			previousPage(result);
		}
	}

	public void onDestroy() {
		isDestroyed = true;
		pages.onDestroy();
	}

	public void onStart() {
        ToolbarPage head = pages.head();
		// A page is reactivated only if its map is already attached.
		if (head != null && head.isMapAttached()) {
			head.onActive();
		}
	}

	public void onStop() {
		ToolbarPage head = pages.head();
		if (head != null) {
			head.onDeactive();
		}
	}

	public MainActivity getActivity() {
		return activity;
	}
}
