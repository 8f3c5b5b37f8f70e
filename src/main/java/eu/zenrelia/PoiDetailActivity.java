/*
 * Shows the detail screen for one stored page, chosen by the long extra "pageGuid". onCreate loads
 * the page from DB and sets up the action bar by PageType. It then fills in the caption, an HTML
 * text fragment, the image area (one image or a slider), contact rows and buttons, and the
 * distance from the device's last known location. The activity registers as a page-change listener
 * in onCreate and unregisters in onDestroy, so onPageChanged can reload the page and refresh the
 * title, caption, HTML and image whenever that page changes. Action-bar clicks flip the page's
 * imported type, persist it and fire that same notification.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.RequestCreator;

import cz.eternal.WebViewFragment;
import cz.eternal.location.Locator;
import cz.eternal.util.B;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.Intents;
import cz.eternal.util.ResourceUtils;
import cz.eternal.util.StringUtils;

import eu.zenrelia.dialog.ForceDownloadImageDialog;
import eu.zenrelia.dialog.MapPoiAddedDialog;
import eu.zenrelia.dialog.PoiDeleteDialog;
import eu.zenrelia.entity.Contact;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.ForceDownloadImageListener;
import eu.zenrelia.util.GuidGenarator;
import eu.zenrelia.util.Images;
import eu.zenrelia.util.Res;
import eu.zenrelia.widget.ImageSliderWidget;
import eu.zenrelia.widget.SmartSliderView;

import java.util.List;

public class PoiDetailActivity extends DialogOrActivity implements BaseSliderView.OnSliderClickListener,
		Listeners.PageChangeListener, View.OnClickListener, ForceDownloadImageListener {

	private TextView txtCaption;
	private TextView txtLocation;
    private ImageView singleImage;
    private SliderLayout slider;
    private View imageSliderWrapper;
    
    /**
     * Guid of the shown page, taken from the intent; every later reload through DB.loadPage uses
     * it.
     */
    private long pageGuid;
    
    /**
     * Bundle key for ignoreOfflineMode, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String IGNORE_OFFLINE_MODE = "IGNORE_OFFLINE_MODE";
	/**
	 * False on a fresh start; onForceImageDownload sets it to true, and updateImage hands it to
	 * every slide it builds afterwards.
	 */
	private boolean ignoreOfflineMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_poi_detail);
		Listeners.addPageChangeListeners(this);

		// Falls back to -1 when the extra is missing; intent() below is what normally sets it.
		pageGuid = B.getLong(getIntent(), "pageGuid", -1L);
		txtCaption = (TextView) findViewById(R.id.txtCaption);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		ignoreOfflineMode = B.getBoolean(savedInstanceState, IGNORE_OFFLINE_MODE, false);
		
		final Page page = DB.loadPage(pageGuid);
		actionBar.setTitle(page.getName());
		
		// Favouritable types get only image action 1, shown as an add or remove toggle. Custom
		// POIs get edit (action 1) and delete (action 2). Every other type only has its text
		// action disabled here.
		PageType pt = PageType.fromPage(page);
		if(pt.isFavouritable()) {
			actionBar.enableAction1Img(true);
			actionBar.enableAction2Img(false); // Disable delete button
			actionBar.enableAction1Text(false);
			
			// Non-imported types show the add icon and imported ones the remove icon; a
			// favouritable type outside these four keeps the default icon.
			if(PageType.MAP_POI_NON_IMPORTED == pt || PageType.STANDARD_POI == pt) {
				actionBar.setAction1Img(R.drawable.toolbar_add_poi);
			} else if(PageType.MAP_POI_IMPORTED == pt || PageType.STANDARD_POI_IMPORTED == pt) {
				actionBar.setAction1Img(R.drawable.toolbar_remove_poi);
			}
			
		} else if(pt.isCustomPoi()) {
			actionBar.enableAction1Text(false);
			actionBar.setAction1Text(R.string.edit);
			actionBar.enableAction1Img(true);
			actionBar.enableAction2Img(true);
			
			actionBar.setAction1Img(R.drawable.toolbar_edit);
			actionBar.setAction2Img(R.drawable.toolbar_delete);
		} else {
			actionBar.enableAction1Text(false);
		}
		
		txtCaption.setText(page.getName());
		// Only on first creation: after recreation the fragment manager restores the earlier
		// fragment itself, so replacing it again would rebuild the WebView for no reason.
		if (StringUtils.isNotEmpty(page.getText()) && savedInstanceState==null) {
			WebViewFragment webViewFragment = WebViewFragment.newInstance(page.getText(), 2);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, webViewFragment).commit();
		}

	    slider = (SliderLayout)findViewById(R.id.slider);
	    singleImage = (ImageView)findViewById(R.id.singleImage);
	    singleImage.setOnClickListener(this);
	    imageSliderWrapper = findViewById(R.id.imageSliderWrapper);
	    // Background colour shown behind the image area while the picture is missing or loading.
	    imageSliderWrapper.setBackgroundColor(Res.getColor(R.color.placeholderBackground));
	    updateImage(page);
		
		
        // Contact rows go into this list, each inserted just before its last child (see addView
        // and addDelim).
        LinearLayout list = (LinearLayout) findViewById(R.id.list);
		if (!EmptinessChecker.isEmpty(page.getContacts())) {
			for (Contact c : page.getContacts()) {
				// OSM map POIs list address, then text, then name; all other pages list name,
				// text, then address. An address adds two rows: an "address" caption and then the
				// address text.
				if (GuidGenarator.isOSMMapPOI(page)) {
					if (StringUtils.isNotEmpty(c.getAddress())) {
						addCaption(list, R.layout.poi_contact_caption, R.id.txtCaption, getString(R.string.address));
						addCaption(list, R.layout.poi_contact_text, R.id.txtParagraph, c.getAddress());
						addDelim(list);
					}
					if (StringUtils.isNotEmpty(c.getText())) {
						addCaption(list, R.layout.poi_contact_text, R.id.txtParagraph, c.getText());
						addDelim(list);
					}
					if (StringUtils.isNotEmpty(c.getName())) {
						addCaption(list, R.layout.poi_contact_caption, R.id.txtCaption, c.getName());
						addDelim(list);
					}
				} else {
					if (StringUtils.isNotEmpty(c.getName())) {
						addCaption(list, R.layout.poi_contact_caption, R.id.txtCaption, c.getName());
						addDelim(list);
					}
					if (StringUtils.isNotEmpty(c.getText())) {
						addCaption(list, R.layout.poi_contact_text, R.id.txtParagraph, c.getText());
						addDelim(list);
					}
					if (StringUtils.isNotEmpty(c.getAddress())) {
						addCaption(list, R.layout.poi_contact_caption, R.id.txtCaption, getString(R.string.address));
						addCaption(list, R.layout.poi_contact_text, R.id.txtParagraph, c.getAddress());
						addDelim(list);
					}
				}
				// Each non-empty phone, web or email field becomes a button whose tag holds the
				// Intent to start, followed by a delimiter.
				if (StringUtils.isNotEmpty(c.getTel1())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_phone, c.getTel1(), Intents.callPhoneNumber(c.getTel1()));
					addDelim(list);
				}
				if (StringUtils.isNotEmpty(c.getTel2())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_phone, c.getTel2(), Intents.callPhoneNumber(c.getTel2()));
					addDelim(list);
				}
				if (StringUtils.isNotEmpty(c.getWeb1())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_web, c.getWeb1(), Intents.browseURL(c.getWeb1()));
					addDelim(list);
				}
				if (StringUtils.isNotEmpty(c.getWeb2())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_web, c.getWeb2(), Intents.browseURL(c.getWeb2()));
					addDelim(list);
				}
				if (StringUtils.isNotEmpty(c.getEmail1())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_email, c.getEmail1(), Intents.sendEmail(c.getEmail1()));
					addDelim(list);
				}
				if (StringUtils.isNotEmpty(c.getEmail2())) {
					addButton(list, R.layout.poi_contact_button, R.id.btnButton, R.drawable.button_email, c.getEmail2(), Intents.sendEmail(c.getEmail2()));
					addDelim(list);
				}
			}
		}
		
		final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		
		// Runs asynchronously, so it reloads the page by pageGuid and checks the page and both
		// coordinates before use. Locator.location takes longitude before latitude.
		final OnSuccessListener<Location> onSuccessListener = new OnSuccessListener<Location>() {
	        @Override
	        public void onSuccess(Location location) {
	        	// Got last known location. In some rare situations this can be null.
	            if(location != null) {
	            	
					final Page page = DB.loadPage(pageGuid);
					if (page != null && page.getLongitude() != null && page.getLatitude() != null) {
						final String distanceStr = Locator.fmtDistance(Locator.distance(Locator.location(page.getLongitude(), page.getLatitude()), location));
		                txtLocation.setText(getString(R.string.distance) + ": " + distanceStr);
					}
	            }
	        }
	    };
		
		// Passing the activity scopes the listener to its lifecycle, so the Tasks API drops it
		// when the activity stops.
		fusedLocationClient.getLastLocation().addOnSuccessListener(this, onSuccessListener);
		
		AppUtil.checkAppRating(this);
	}
	
	/**
	 * Index getChildCount()-1 places the new view before the current last child. For example, with
	 * 3 children it lands at index 2, so the layout's final child stays last. With no children the
	 * index is -1, which ViewGroup treats as append.
	 */
	private void addDelim(final ViewGroup parent) {
		final View view = getLayoutInflater().inflate(R.layout.widget_delimiter, null);
		parent.addView(view, parent.getChildCount()-1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	@SuppressWarnings( "unchecked" )
	private <T extends View> T addView(final ViewGroup parent, final int viewLayoutId, final int viewId) {
		final View view = getLayoutInflater().inflate(viewLayoutId, null);
		parent.addView(view, parent.getChildCount()-1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return (T) view.findViewById(viewId);
	}
	
	/**
	 * The Intent is kept in the button's tag, where onClick reads it. The text stays on one
	 * ellipsized line, with the given icon on the left and an arrow on the right.
	 */
	private void addButton(final ViewGroup parent, final int viewLayoutId, final int viewId, final int iconResId, final String buttonText, final Intent intent) {
		final Button button = addView(parent, viewLayoutId, viewId);
		button.setOnClickListener(this); /* links view with onClick(View) method invocation */
		button.setTag(intent);
		button.setText(buttonText);
		button.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, R.drawable.ico_button_arrow, 0);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setMaxLines(1);
	}
	
	/**
	 * The view found by viewId must be a TextView.
	 */
	private void addCaption(final ViewGroup parent, final int viewLayoutId, final int viewId, final String text) {
		((TextView) addView(parent, viewLayoutId, viewId)).setText(text);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the user's force-download choice across recreation, so rebuilt slides still load
        // images.
        outState.putBoolean(IGNORE_OFFLINE_MODE, ignoreOfflineMode);
    }
	
	/**
	 * First hides every image view, then shows one of three things. Custom, non-map POIs get a
	 * single image or a placeholder; all other types get a slider. A custom POI without photos, or
	 * a slider with no images, leaves the whole area hidden.
	 */
	private void updateImage(Page page) {
	    imageSliderWrapper.setVisibility(View.GONE);
	    slider.setVisibility(View.GONE);
	    singleImage.setVisibility(View.GONE);
	    findViewById(R.id.cover).setVisibility(View.GONE);
        final PageType pageType = PageType.fromPage(page);
	    if (pageType.isCustomPoi() && !pageType.isMapPoi()) {
            if (!EmptinessChecker.isEmpty(page.getPhotos())) {
                // Only the first photo is used for custom POIs.
                Photo photo = page.getPhotos().get(0);
                String uri = null;
                if (photo != null && StringUtils.isNotEmpty(photo.getPath())) {
                    uri = ResourceUtils.resourceURI(this, photo.getPath());
                }
                if (StringUtils.isNotEmpty(uri)) {
                    singleImage.setVisibility(View.VISIBLE);
                    singleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    final RequestCreator req = ZenreLia.App.getPicasso().load(uri);
                    req.placeholder(R.drawable.placeholder_butterfly_big);
                    req.error(R.drawable.placeholder_butterfly_big);
                    // First attempt scales to the POI image size. onlyScaleDown leaves smaller
                    // images unenlarged, and centerInside keeps the aspect ratio.
                    req.resize(getResources().getDimensionPixelOffset(R.dimen.poi_image_width), getResources().getDimensionPixelOffset(R.dimen.poi_image_height));
                    req.onlyScaleDown();
                    req.centerInside();
		            final String finalUri = uri;
                    // Placeholders show CENTER_INSIDE; once the real image arrives it switches to
                    // CENTER_CROP to fill the view.
                    req.into(singleImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                            // retry without resizing
                            final RequestCreator req = ZenreLia.App.getPicasso().load(finalUri);
                            req.placeholder(R.drawable.placeholder_butterfly_big);
                            req.error(R.drawable.placeholder_butterfly_big);
                            req.into(singleImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }

                                @Override
                                public void onError() { }
                            });
                        }
                    });
                } else {
                    // A photo exists but has no usable path or URI, so a placeholder is shown
                    // instead.
                    singleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    singleImage.setVisibility(View.VISIBLE);
                    singleImage.setImageResource(R.drawable.placeholder_butterfly_big);
                    singleImage.setBackgroundColor(Res.getColor(R.color.placeholderBackground));
                }
            }
        } else {
            // updateImage runs again on page changes and forced downloads, so the old slides are
            // removed before new ones are added.
            slider.removeAllSliders();
            final List<ImageSliderWidget.SliderImage> images = Images.createImageSliderWidgetKeys2(this, page.getPhotos(), pageType.isMapPoi());
            if (!images.isEmpty()) {
                SmartSliderView textSliderView = null;
                for (ImageSliderWidget.SliderImage image : images) {
                    // Each slide gets the current ignoreOfflineMode and stores the photo guid as a
                    // string under "photoGuid", which onSliderClick parses back into a long.
                    textSliderView = new SmartSliderView(this, ignoreOfflineMode);
                    textSliderView.getBundle().putString("photoGuid", String.valueOf(image.guid));
                    textSliderView.getBundle().putString("extra", String.valueOf(image.guid));
                    textSliderView
                            .description(null)
                            .image(image.imagePath)
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(this)
                            .errorDisappear(false)
                            .error(R.drawable.placeholder_butterfly_big)
                            .empty(R.drawable.placeholder_butterfly_big);
                    slider.addSlider(textSliderView);
                }
                slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                // Each slide is shown for 20 000 ms before cycling.
                slider.setDuration(20_000);
		        // With one image, textSliderView holds that single slide; the cover view forwards
		        // taps to it in place of the slider's own handling.
		        if (images.size() < 2) {
		            // single image: no cycling, a cover view forwards clicks to the slide
		            slider.stopAutoCycle();
		            slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

                    final View cover = findViewById(R.id.cover);
                    cover.setVisibility(View.VISIBLE);
                    // The cover sits over the slider and takes every touch, so the lone slide
                    // can't be swiped. A finger lift becomes a click that opens the photo pager
                    // through onSliderClick.
                    final SliderCover sliderCover = new SliderCover(textSliderView);
                    cover.setOnTouchListener(sliderCover);
                    cover.setOnClickListener(sliderCover);
                } else {
                    slider.startAutoCycle();
                    slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                }
                // The zoom view stays hidden whenever the slider is shown.
                findViewById(R.id.zoom).setVisibility(View.GONE);
                imageSliderWrapper.setVisibility(View.VISIBLE);
                slider.setVisibility(View.VISIBLE);
            }
        }
    }
	
	/**
	 * Touch and click handler for the cover view, bound to the one slide it forwards to.
	 */
	private class SliderCover implements View.OnTouchListener, View.OnClickListener {
        
        private BaseSliderView textSliderView;

        public SliderCover(BaseSliderView textSliderView) {
            this.textSliderView = textSliderView;
        }
    
        @Override
        public void onClick(View v) {
            if (textSliderView != null)
                onSliderClick(textSliderView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event. Only ACTION_UP produces a click, which reaches
            // onClick above.
            if (event.getAction() == MotionEvent.ACTION_UP)
                v.performClick();
            return true;
        }
    
    }
	
	@Override
	public void onClick(final View v) {
		// Tapping the single image opens the photo pager at the page's first photo, the same photo
		// updateImage displayed.
		if (v.getId() == R.id.singleImage) {
			final Page page = DB.loadPage(pageGuid);
			startActivity(PhotoPagerActivity.intentForPage(this, pageGuid, page.getPhotos().get(0).getGuid()));
		}
		else if (v instanceof Button && v.getTag() != null && v.getTag() instanceof Intent) {
			Intents.startSafe(this, (Intent) v.getTag());
		}
		
		// After any click the page is reloaded and the title refreshed.
		final Page page = DB.loadPage(pageGuid);
		actionBar.setTitle(page.getName());
		PageType.fromPage(page);
	}
	
	@Override
	protected void onDestroy() {
		Listeners.removePageChangeListeners(this);
		super.onDestroy();
	}

	@Override
	public void onPageChanged(long guid) {
		// Notifications arrive for every page, so guids other than the shown one are ignored, as
		// are pages that no longer load.
		if (pageGuid == guid) {
			final Page page = DB.loadPage(guid);
			if (page != null) {
				actionBar.setTitle(page.getName());
				txtCaption.setText(page.getName());
				// The fragment exists only if the page had text when the screen was first created;
				// otherwise new text is not shown until the screen is recreated.
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
				if (f != null && f instanceof WebViewFragment) {
					((WebViewFragment) f).setWebViewHtml(page.getText());
				}
				updateImage(page);
			}
		}
	}
	
	@Override
	public void onActionClicked(View v) {
		super.onActionClicked(v);
		// Image action 1 toggles the imported state for favouritable types and opens the editor
		// for the rest; image action 2 is delete.
		if (v.getId() == R.id.actionbar_img1) {
			Page page = DB.loadPage(pageGuid);
			actionBar.setTitle(page.getName());
			
			PageType pt = PageType.fromPage(page);
			if(pt.isFavouritable()) {
				
				// MAP_POI_NON_IMPORTED becomes MAP_POI_IMPORTED and STANDARD_POI becomes
				// STANDARD_POI_IMPORTED, each with a confirmation dialog. MAP_POI_IMPORTED goes
				// back to MAP_POI_NON_IMPORTED, and any other favouritable type becomes
				// STANDARD_POI.
				if(PageType.MAP_POI_NON_IMPORTED == pt) {
					page.setType(PageType.MAP_POI_IMPORTED.getCode());
					actionBar.setAction1Img(R.drawable.toolbar_remove_poi);
					MapPoiAddedDialog.showDialog(getSupportFragmentManager(), page.getName());
				} else if(PageType.MAP_POI_IMPORTED == pt) {
					page.setType(PageType.MAP_POI_NON_IMPORTED.getCode());
					actionBar.setAction1Img(R.drawable.toolbar_add_poi);
				} else if(PageType.STANDARD_POI == pt) {
					page.setType(PageType.STANDARD_POI_IMPORTED.getCode());
					actionBar.setAction1Img(R.drawable.toolbar_remove_poi);
					MapPoiAddedDialog.showDialog(getSupportFragmentManager(), page.getName());
				}  else {
					page.setType(PageType.STANDARD_POI.getCode());
					actionBar.setAction1Img(R.drawable.toolbar_add_poi);
				}
				
				// The change is saved before the notification, so listeners such as onPageChanged
				// reload the updated type.
				page.update();
				Listeners.firePageChanged(pageGuid);
				
			} else {
				startActivity(PoiEditActivity.intent(this, pageGuid));
			}
        } else if (v.getId() == R.id.actionbar_img2) {
            // The dialog gets only the guid of the page to delete.
            PoiDeleteDialog.show(getSupportFragmentManager(), pageGuid);
        }
	}

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // The cast holds because updateImage adds only SmartSliderView slides.
        final boolean successfullyLoaded = ((SmartSliderView)slider).isSuccessfullyLoaded();

        // In offline mode a slide that failed to load offers a forced download, which leads to
        // onForceImageDownload. Otherwise the photo pager opens at the tapped photo.
        if (!successfullyLoaded && ZenreLia.App.getPreferences().isOfflineMode()) {
            ForceDownloadImageDialog.show(getSupportFragmentManager());
        } else {
            String photoGuid = slider.getBundle().getString("photoGuid");
            // Parses the guid string stored by updateImage; a missing or non-numeric value would
            // throw NumberFormatException.
            long selectedPhotoGuid = Long.valueOf(photoGuid);
            startActivity(PhotoPagerActivity.intentForPage(this, pageGuid, selectedPhotoGuid));
        }
    }

    @Override
    public void onForceImageDownload() {
        // The flag is set before the rebuild so the new SmartSliderViews are created with it as
        // true.
        ignoreOfflineMode = true;
        final Page page = DB.loadPage(pageGuid);
        if (page != null)
            updateImage(page);
    }
	
	/**
	 * Builds the launch intent carrying the "pageGuid" extra that onCreate reads.
	 */
	public static Intent intent(Context context, long pageGuid) {
		Intent intent = new Intent(context, PoiDetailActivity.class);
		intent.putExtra("pageGuid", pageGuid);
		return intent;
	}

}
