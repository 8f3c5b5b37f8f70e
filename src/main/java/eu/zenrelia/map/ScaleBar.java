/*
 * Draws a map scale bar of alternating translucent white and black stripes, with distance labels
 * at the stripe borders. init builds the labels, the blank spacers and the stripes once, from
 * mBoxCount. refresh measures the meters per pixel across the visible map at the chosen latitude
 * row and passes that to adaptNewPosition. adaptNewPosition picks a round total length from a
 * halving sequence of steps, fills in the labels, and shows three or two stripes. It then resizes
 * the widget so the bar covers exactly that length. refresh must run after init has created the
 * child views.
 */
package eu.zenrelia.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import cz.eternal.util.ScreenUtils;

import eu.zenrelia.R;

import java.text.DecimalFormat;

public class ScaleBar extends RelativeLayout {

    /**
     * Totals above this many meters are labelled in kilometres. A total of exactly 2400 still
     * shows meters.
     */
    private static final int KM_TO_M_CHANGE_LIMIT = 2400;
    /**
     * Largest scale step in meters. The halving sequence in getMaxIntervalNumber starts here.
     */
    private static final int MAX_SCALE_LIMIT = 38400000;
    private static final int MAX_WIDGET_WIDTH_DP = 320;
    private static final LatPosition DEFAULT_LAT_POSITION = LatPosition.CENTER;

    /**
     * Widest the bar may get, in pixels, after both side margins are removed.
     */
    private int mMaxWidgetWidthPx;
    /**
     * Number of stripes built in init. There is one more label than stripes, so 4 labels here.
     */
    private int mBoxCount = 3;
    /**
     * When the available length is more than this factor times the chosen step, the bar drops to
     * one stripe fewer with longer intervals.
     */
    private double mBoxCountChangeCoef = 1.5;
    private LatPosition mLatPosition;

    private LinearLayout textViewsContainer;
    private LinearLayout rectanglesContainer;
    private TextView measureUnit;

    public ScaleBar(Context context) {
        super(context);
        init(context);
    }

    public ScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context) {
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.mapbox_scalebar_margin);
        float defaultMaxWidth = ScreenUtils.convertDpToPixel(MAX_WIDGET_WIDTH_DP);
        // The 320 dp default loses one margin on each side. The labels need that space at the
        // ends.
        mMaxWidgetWidthPx = (int) (defaultMaxWidth - 2 * margin);
        mLatPosition = DEFAULT_LAT_POSITION;

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MapboxScalebar, 0, 0);

            try {
                // The latPosition attribute defaults to 1 (center). 0 selects the top row, and any
                // value other than 0 or 1 selects the bottom row.
                int latPositionValue = typedArray.getInteger(R.styleable.MapboxScalebar_scalebar_latPosition, 1);
                if (latPositionValue == 0) mLatPosition = LatPosition.TOP;
                else if (latPositionValue == 1) mLatPosition = LatPosition.CENTER;
                else mLatPosition = LatPosition.BOTTOM;

                mMaxWidgetWidthPx = (int) (typedArray.getDimension(R.styleable.MapboxScalebar_scalebar_maxWidth, defaultMaxWidth) - 2 * margin);
            } finally {
                typedArray.recycle();
            }
        }

        // A maximum width no larger than two margins leaves no room for the bar, so init stops
        // here.
        if (mMaxWidgetWidthPx < 1) {
            throw new RuntimeException("Value of scalebar:maxWidth must be higher nez 2 * R.dimen.mapbox_scalebar_margin!");
        }

        inflate(getContext(), R.layout.scalebar, this);

        textViewsContainer = (LinearLayout) findViewById(R.id.textViewsContainer);
        rectanglesContainer = (LinearLayout) findViewById(R.id.rectanglesContainer);
        int strokeSize = (int) ScreenUtils.convertDpToPixel(1);

        // textViewsContainer ends up holding label, blank, label, blank, label, blank, label.
        // Labels sit at the even indices 0, 2, 4 and 6, and blanks at 1, 3 and 5. adaptNewPosition
        // relies on this layout when it reads getChildAt(i * 2).
        for (int i = 0; i < mBoxCount + 1; i++) {
            TextView valueTextView = getStyledTextView(context);
            valueTextView.setLayoutParams(new LinearLayout.LayoutParams(2 * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
            textViewsContainer.addView(valueTextView);

            if (i != mBoxCount) {
                View viewBlank = new View(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                viewBlank.setLayoutParams(layoutParams);
                textViewsContainer.addView(viewBlank);

                View stripe = new View(context);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.setMargins(strokeSize, strokeSize, strokeSize, strokeSize);
                stripe.setLayoutParams(layoutParams);
                // Even stripes are translucent white and odd stripes translucent black, both at
                // alpha 140.
                stripe.setBackgroundColor((i % 2) == 0 ? Color.argb(140, 0xff, 0xff, 0xff) : Color.argb(140, 0x00, 0x00, 0x00));
                rectanglesContainer.addView(stripe);
            }
        }

        measureUnit = (TextView) findViewById(R.id.measureUnit);
    }

    /**
     * Picks a left and a right point on the same row of the visible region: the far edge for TOP,
     * the near edge for BOTTOM, or the middle of the two for CENTER. The distance between those
     * points, divided by the map width in pixels, gives meters per pixel.
     */
    public void refresh(LatLng farLeft, LatLng nearLeft, LatLng farRight, LatLng nearRight, float width) {
        double comLeftLat;
        double comLeftLng;
        double comRightLat;
        double comRightLng;
        switch (mLatPosition) {
            case TOP:
                comLeftLat = farLeft.getLatitude();
                comLeftLng = farLeft.getLongitude();
                comRightLat = farRight.getLatitude();
                comRightLng = farRight.getLongitude();
                break;
            case BOTTOM:
                comLeftLat = nearLeft.getLatitude();
                comLeftLng = nearLeft.getLongitude();
                comRightLat = nearRight.getLatitude();
                comRightLng = nearRight.getLongitude();
                break;
            case CENTER:
            default:
                // CENTER uses the midpoint of the near and far corners on each side. This gives a
                // row halfway up the visible area.
                comLeftLat = (nearLeft.getLatitude() + farLeft.getLatitude()) / 2;
                comLeftLng = (nearLeft.getLongitude() + farLeft.getLongitude()) / 2;
                comRightLat = (nearRight.getLatitude() + farRight.getLatitude()) / 2;
                comRightLng = (nearRight.getLongitude() + farRight.getLongitude()) / 2;
                break;
        }

        float[] distance = new float[1];
        Location.distanceBetween(comLeftLat, comLeftLng, comRightLat, comRightLng, distance);

        adaptNewPosition(distance[0] / width);
    }

    /**
     * Does nothing when no map is given.
     */
    public void refresh(MapboxMap mapboxMap) {
        if (mapboxMap != null) {
            VisibleRegion region = mapboxMap.getProjection().getVisibleRegion();
            refresh(region.farLeft, region.nearLeft, region.farRight, region.nearRight, mapboxMap.getWidth());
        }
    }

    private void adaptNewPosition(double metersInPixel) {
        Context context = getContext();
        // The available length in meters is meters per pixel times the maximum width. For example,
        // 1.25 m/px times 800 px gives 1000 m, and the largest step not above that is 600.
        double maxIntervalNumber = getMaxIntervalNumber(metersInPixel * mMaxWidgetWidthPx);
        int showingBoxCount = mBoxCount + 1;

        // 1000 is more than 1.5 × 600, so the bar switches to 3 labels. The step above 600 is
        // 1200, and 1200 / 1.5 gives 800 m. That splits into two intervals of 400, labelled 0, 400
        // and 800. At 800 m available, 600 stays with 4 labels: 0, 200, 400 and 600.
        if ((metersInPixel * mMaxWidgetWidthPx) > mBoxCountChangeCoef * maxIntervalNumber) {
            showingBoxCount--;

            double mapScaleLimit = getMaxIntervalNumber(metersInPixel * mMaxWidgetWidthPx, true);
            maxIntervalNumber = mapScaleLimit / mBoxCountChangeCoef;
        }

        // A 4800 m total switches to kilometres. Its intervals of 1600 m are labelled 0, 1.6, 3.2
        // and 4.8.
        boolean useKilometers = maxIntervalNumber > KM_TO_M_CHANGE_LIMIT;

        measureUnit.setText(useKilometers ? "km" : "m");

        DecimalFormat decimalFormat = new DecimalFormat("#0.#");
        // The interval is truncated to whole meters before the labels are computed.
        int intervalLength = (int) (maxIntervalNumber / (showingBoxCount - 1));
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.mapbox_scalebar_margin);

        for (int i = 0; i < showingBoxCount; i++) {
            TextView textView = (TextView) textViewsContainer.getChildAt(i * 2);

            double textViewValue = intervalLength * i;
            if (useKilometers) {
                textViewValue /= 1000;
            }

            textView.setText(decimalFormat.format(textViewValue));
        }

        // Only the last label, the blank before it and the last stripe are toggled. With mBoxCount
        // 3, these are text children 6 and 5 and stripe 2.
        if (showingBoxCount == mBoxCount + 1) {
            textViewsContainer.getChildAt(mBoxCount * 2).setVisibility(View.VISIBLE);
            textViewsContainer.getChildAt(mBoxCount * 2 - 1).setVisibility(View.VISIBLE);
            rectanglesContainer.getChildAt(mBoxCount - 1).setVisibility(View.VISIBLE);
        } else if (showingBoxCount == mBoxCount) {
            textViewsContainer.getChildAt(mBoxCount * 2).setVisibility(View.GONE);
            textViewsContainer.getChildAt(mBoxCount * 2 - 1).setVisibility(View.GONE);
            rectanglesContainer.getChildAt(mBoxCount - 1).setVisibility(View.GONE);
        } else {
            throw new RuntimeException("Shouldn't be here");
        }

        // Each visible blank and stripe has weight 1. Setting the weight sum to the interval count
        // makes them split the width evenly.
        textViewsContainer.setWeightSum(showingBoxCount - 1);
        rectanglesContainer.setWeightSum(showingBoxCount - 1);

        // The bar width is the chosen length in pixels, so the stripes match the map. The margins
        // are added back for the end labels. In the 800 m example at 1.25 m/px, this gives 640 px
        // plus two margins.
        int newWidth = (int) (maxIntervalNumber / metersInPixel);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        layoutParams.width = newWidth + 2 * margin;
        setLayoutParams(layoutParams);
    }

    private double getMaxIntervalNumber(double max) {
        return getMaxIntervalNumber(max, false);
    }

    private TextView getStyledTextView(Context context) {
        TextView valueTextView = new TextView(context);
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setShadowLayer(2.0f, 0.0f, 0.0f, Color.WHITE);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.mapbox_scalebar_text_size));
        valueTextView.setMaxLines(1);
        valueTextView.setTypeface(valueTextView.getTypeface(), Typeface.BOLD);

        return valueTextView;
    }

    /**
     * Halves from MAX_SCALE_LIMIT and returns the first step not above max. With getPrevious, it
     * returns the step just before that one instead. When max already reaches the first step, both
     * values are that first step. A max of zero or NaN never matches, so -1 is returned.
     */
    private double getMaxIntervalNumber(double max, boolean getPrevious) {
        double interval = MAX_SCALE_LIMIT;
        double lastStep = interval;

        for (; interval > 0; interval /= 2) {
            // The values 37500, 37.5 and 2250 are replaced by 36000, 36 and 2400, and halving goes
            // on from the replacement. The sequence therefore runs 75000, 36000, 18000, 9000,
            // 4500, 2400, 1200 and on to 75, 36, 18.
            if (interval == 37500) {
                interval = 36000;
            } else if (interval == 37.5) {
                interval = 36;
            } else if (interval == 2250) {// keeps the halved intervals at round values
                interval = 2400;
            }

            if (max >= interval) {
                if (getPrevious) {
                    return lastStep;
                }
                return interval;
            }
            lastStep = interval;
        }

        return -1;
    }

    enum LatPosition {
        TOP, CENTER, BOTTOM
    }
}
