/*
 * Shows a list of images as a swipeable slider and opens a photo pager on tap. The slider view is
 * built on the first getView() call and cached; recycling is turned off. Each slide stores its
 * image guid in its bundle, and onSliderClick uses it to pick the pager intent by the widget's
 * type. In offline mode, tapping an image that failed to load shows a download dialog instead.
 * With fewer than two images a cover view takes the touches and turns them into clicks.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import cz.eternal.widget.dynamics.DynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.PhotoPagerActivity;
import eu.zenrelia.R;
import eu.zenrelia.dialog.ForceDownloadImageDialog;
import eu.zenrelia.util.Res;

import java.util.List;

public class ImageSliderWidget extends DynamicWidget<ViewHolder> implements BaseSliderView.OnSliderClickListener {

    /**
     * Picks the pager intent in onSliderClick. Any other value makes a tap do nothing.
     */
    public final static int TYPE_PRODUCT = 1;
    public final static int TYPE_TRACK = 2;
    public final static int TYPE_POI = 3;

    /**
     * The bundle key under which getView stores each slide's guid as a string and onSliderClick
     * reads it back.
     */
    public static final String IMAGE_GUID_PARAM = "imageGuid";
    private final long guid;
    private final int type;

    private boolean ignoreOfflineMode;

    protected AppCompatActivity activity;

    /**
     * Filled on the first getView() and then always returned, so later changes to keys are not
     * shown.
     */
    private View convertView = null;

    protected List<SliderImage> keys;

    public ImageSliderWidget(long id, AppCompatActivity activity, long guid, int type, List<SliderImage> photos, boolean ignoreOfflineMode) {
        super(id);
        this.guid = guid;
        this.type = type;
        this.activity = activity;
        keys = photos;
        this.ignoreOfflineMode = ignoreOfflineMode;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Parses the string put in the bundle by getView.
        final long imgGuid = Long.valueOf(slider.getBundle().getString(IMAGE_GUID_PARAM));

        // Every slide added in getView is a SmartSliderView, so the cast holds.
        if (!(((SmartSliderView) slider).isSuccessfullyLoaded()) && ZenreLia.App.getPreferences().isOfflineMode()) {
            ForceDownloadImageDialog.show(activity.getSupportFragmentManager());
        } else {
            if (type == TYPE_PRODUCT) {
                activity.startActivity(PhotoPagerActivity.intentForProduct(activity, guid, imgGuid));
            } else if (type == TYPE_TRACK || type == TYPE_POI) {
                activity.startActivity(PhotoPagerActivity.intentForPage(activity, guid, imgGuid));
            }
        }
    }

    /**
     * The view is kept in convertView instead of being recycled.
     */
    @Override
    public boolean isRecycleView() {
        return false;
    }

    /**
     * Used only when there are fewer than two images. It turns touches on the cover into clicks on
     * the single slide.
     */
    private class SliderCover implements View.OnTouchListener, View.OnClickListener {

        private BaseSliderView sliderView;

        public SliderCover(BaseSliderView sliderView) {
            this.sliderView = sliderView;
        }

        @Override
        public void onClick(View v) {
            // The slide is null when keys is empty, since no slide was created; the tap is then
            // ignored.
            if (sliderView != null) {
                onSliderClick(sliderView);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event, so the cover consumes touches and a click fires only
            // on finger up.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater) {
        if (convertView == null) {

            convertView = inflate(inflater);
            final SliderLayout slider = (SliderLayout) convertView.findViewById(R.id.slider);
            SmartSliderView textSliderView = null;
            for (final SliderImage photo : keys) {
                // Passes the flag to each slide along with the context.
                textSliderView = new SmartSliderView(context, ignoreOfflineMode);
                // The same guid is also written under "extra". Only IMAGE_GUID_PARAM is read back
                // here.
                textSliderView.getBundle().putString(IMAGE_GUID_PARAM, photo.guid + "");
                textSliderView
                        .getBundle()
                        .putString("extra", photo.guid + "");
                textSliderView
                        .description((String) null)
                        .image(photo.imagePath)
                        .setOnSliderClickListener(this)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .errorDisappear(false)
                        .error(R.drawable.placeholder_butterfly_big)
                        .empty(R.drawable.placeholder_butterfly_big);
                slider.addSlider(textSliderView);
            }

            slider.setBackgroundColor(Res.getColor(R.color.placeholderBackground));
            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Auto-cycle interval of 20000 ms.
            slider.setDuration(20000);

            // With one image, textSliderView is that image's slide. Cycling and the indicator are
            // turned off and the cover forwards taps to it.
            if (keys.size() < 2) {
                slider.stopAutoCycle();
                slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                final View cover = convertView.findViewById(R.id.cover);
                cover.setVisibility(View.VISIBLE);
                final SliderCover sliderCover = new SliderCover(textSliderView);
                cover.setOnTouchListener(sliderCover);
                cover.setOnClickListener(sliderCover);
            }

            // The zoom view in the layout is always hidden.
            convertView.findViewById(R.id.zoom).setVisibility(View.GONE);
        }

        return convertView;
    }

    public int getViewLayoutId() {
        return R.layout.widget_image_slider;
    }

    /**
     * One slide: the guid passed to the pager and the path the slider loads.
     */
    public static class SliderImage {

        public long guid;
        public String imagePath;

        public SliderImage(long guid, String imagePath) {
            this.guid = guid;
            this.imagePath = imagePath;
        }
    }
}
