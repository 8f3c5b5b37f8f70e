/*
 * Draws an elevation profile for a track from a list of elevation samples and the track length.
 * The constructor drops samples that are not above zero, smooths the rest and numbers them 0, 1,
 * 2… along x. From those points it builds three series: the filled profile line, the lowest and
 * highest points with their metre labels, and four distance marks along the bottom. map() puts the
 * series on the holder's GraphView, attaches custom shapes that draw the labels, and fixes the
 * axis bounds with some padding. With fewer than three usable samples nothing is built, and map()
 * shows the text view instead of the graph.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GpxWidget extends NoIdDynamicWidget<GpxWidget.ItemHolder> {

    /**
     * The three series are built once in the constructor and reused on every bind; all stay null
     * when noDataAvailable is set.
     */
    private PointsGraphSeries<DataPoint> minMaxSeries;
    private LineGraphSeries<DataPoint> mainSeries;
    private PointsGraphSeries<DataPoint> horizontalLabelsSeries;
    /**
     * Treated as metres: it picks km or m labels and spaces the distance marks along x.
     */
    private final float pathLength;
    /**
     * The extreme points and x range are set by createMinMaxSeries; map() uses them to fix the
     * viewport, and they stay null when there is too little data.
     */
    DataPoint dpMax;
    DataPoint dpMin;
    Double xMax;
    Double xMin;

    /**
     * If we don't have enough data for any reason, we show text instead of graph.
     */
    boolean noDataAvailable;

    /**
     * Example: samples 100, 0, 120, 130, 125 keep four points at x 0..3. The 0 is dropped, and 120
     * stays raw because its left neighbour is missing.
     */
    public GpxWidget(List<Double> elevationValues, float pathLength) {
        this.pathLength = pathLength;
        List<DataPoint> points = new ArrayList<>(elevationValues.size());
        // x counts only kept samples, so a dropped sample leaves no gap on the axis.
        int currentIndex = 0;
        for (int i = 0; i < elevationValues.size(); i++) {
            if (elevationValues.get(i) > 0) {
                double y = elevationValues.get(i);
                // Interior samples are averaged with their raw neighbours, e.g. 100, 110, 130
                // gives (110 + 100 + 130) / 3 = 113.33. The first and last samples, and those next
                // to a missing one, keep their raw values.
                if (i > 0 && i < elevationValues.size() - 1 && elevationValues.get(i - 1) > 0 && elevationValues.get(i + 1) > 0) {
                    y = (y + (elevationValues.get(i - 1) + elevationValues.get(i + 1))) / 3.0;
                }
                points.add(new DataPoint(currentIndex++, y));
            }
        }
        // Needs at least three kept samples.
        if (points.size() > 2) {
            createMainSeries(points);
            createMinMaxSeries(points);
            createHorizontalLabelsSeries(points);
        } else {
            noDataAvailable = true;
        }
    }

    @Override
    public ItemHolder createViewHolder(View view) {
        ItemHolder holder = new ItemHolder();
        // The widget_gpx layout must hold both the graph and the fallback text view.
        holder.graph = (GraphView) view.findViewById(R.id.graph);
        holder.graphText = (TextView) view.findViewById(R.id.graphText);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_gpx;
    }

    /**
     * Both views are always bound; map() toggles which one is visible.
     */
    public static class ItemHolder extends ViewHolder {
        public GraphView graph;
        public TextView graphText;
    }

    /**
     * Primary data series
     *
     * @param points points
     */
    private final void createMainSeries(List<DataPoint> points) {
        final int color = ContextCompat.getColor(ZenreLia.App.getContext(), R.color.graph_color);
        final int backgroundColor = ContextCompat.getColor(ZenreLia.App.getContext(), R.color.graphline_color);

        // x values rise strictly by one, so the array is already in the x order the series
        // expects.
        mainSeries = new LineGraphSeries<>(points.toArray(new DataPoint[]{}));
        // Fills the area under the profile line with graphline_color.
        mainSeries.setDrawBackground(true);
        mainSeries.setColor(color);
        mainSeries.setBackgroundColor(backgroundColor);
        mainSeries.setAnimated(false);
    }

    /**
     * Add max/min points to graph with its label
     *
     * @param points points
     */
    private void createMinMaxSeries(List<DataPoint> points) {
        // Min and max are chosen in a single pass, seeded with the first point.
        final int color = ContextCompat.getColor(ZenreLia.App.getContext(), R.color.text);
        dpMax = points.get(0);
        dpMin = points.get(0);
        xMin = points.get(0).getX();
        xMax = points.get(0).getX();
        for (DataPoint dp : points) {
            // The strict > keeps the first of equal highest points.
            if (dp.getY() > dpMax.getY()) {
                dpMax = dp;
            }
            // The <= makes the last of equal lowest points win. For y 5, 3, 3, dpMin is the third
            // point.
            if (dp.getY() <= dpMin.getY()) {
                dpMin = dp;
            }
            // x runs 0..n-1, so xMin ends at 0 and xMax at n-1.
            if (dp.getX() > xMax) {
                xMax = dp.getX();
            }
            if (dp.getX() < xMin) {
                xMin = dp.getX();
            }
        }
        // The cast truncates the label: 113.9 becomes "113 m".
        DataPoint[] minMax =
                new DataPoint[]{
                        new DataPointWithLabel((int) dpMin.getY() + " m", dpMin.getX(), dpMin.getY()),
                        new DataPointWithLabel((int) dpMax.getY() + " m", dpMax.getX(), dpMax.getY()),
                };
        // the series takes its points ordered by x, and the highest point may come first
        java.util.Arrays.sort(minMax, (a, b) -> Double.compare(a.getX(), b.getX()));
        // Each point is drawn by the custom shape set in map(): a label above a small circle.
        minMaxSeries = new PointsGraphSeries<>(minMax);
        minMaxSeries.setColor(color);
    }

    /**
     * Creates 4 evenly spaced points with their labels on x axis
     *
     * @param points points
     */
    private void createHorizontalLabelsSeries(List<DataPoint> points) {
        final int color = ContextCompat.getColor(ZenreLia.App.getContext(), R.color.text);
        String unit = " km";
        double unitToMeterMultiplier = 1000;

        // Tracks of 15 km or more get whole km, shorter ones one decimal. At 500 m or less the
        // next check switches to whole metres with no scaling.
        if (pathLength >= 15000) {
            unit = "%.0f" + unit;
        } else {
            unit = "%.1f" + unit; // 1 decimal point for little tracks
        }

        if (pathLength <= 500) {
            unit = "%.0f m";
            unitToMeterMultiplier = 1;
        }

        // One fifth of the length, so the four marks split the track into five equal parts.
        final double avgLengthInUnit = pathLength / (4 + 1);
        DataPoint[] horizontalPoints = new DataPoint[4];
        // Example: pathLength 10000 with 50 points gives spacing 2000. The marks land at x 10, 20,
        // 30, 40 with labels 2.0, 4.0, 6.0 and 8.0 km.
        for (int i = 1; i <= 4; i++) {
            final double pointsPerUnit = points.size() / pathLength; // number of points per one meter
            final double lengthInUnit = (double) i * avgLengthInUnit; // meters
            // where to put this point on x axis
            final double x = pointsPerUnit * lengthInUnit;
            final String label = String.format(Locale.getDefault(), unit, lengthInUnit / unitToMeterMultiplier);
            // The truncated index only supplies the elevation. The point itself keeps the
            // fractional x.
            final DataPoint originPoint = points.get((int) x);
            // The mark's y is the profile's height there. drawHorizontalLabel draws its guide line
            // up to that height.
            horizontalPoints[i - 1] = new DataPointWithLabel(label, x, originPoint.getY());
        }
        horizontalLabelsSeries = new PointsGraphSeries<>(horizontalPoints);
        horizontalLabelsSeries.setColor(color);
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, final ItemHolder holder) {
        super.map(context, mapperContext, holder);
        // The fallback clears any series left from an earlier bind of this view.
        if (noDataAvailable) {
            holder.graph.removeAllSeries();
            holder.graph.setVisibility(View.GONE);
            holder.graphText.setVisibility(View.VISIBLE);
        } else {
            holder.graph.setVisibility(View.VISIBLE);
            holder.graphText.setVisibility(View.GONE);
            // The graph's first series is this widget's mainSeries only when the view was last
            // bound to this same widget. Then the series are left as they are; otherwise the graph
            // is cleared and rebuilt.
            if ((holder.graph.getSeries().size() < 1 || mainSeries != holder.graph.getSeries().get(0))) { // view is being recycled || first load
                holder.graph.removeAllSeries();

                // Axis labels and grid are hidden. The custom shapes draw all the text.
                holder.graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
                holder.graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
                holder.graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
                if (mainSeries != null) {
                    holder.graph.addSeries(mainSeries);
                }
                if (minMaxSeries != null) {
                    // The shapes are set here, not in the constructor, because they need the
                    // holder to read the graph's pixel size.
                    minMaxSeries.setCustomShape(new PointsGraphSeries.CustomShape() {
                        @Override
                        public void draw(Canvas canvas, Paint paint, float x, float y, DataPointInterface dataPoint) {
                            drawMinMaxLabel(canvas, paint, x, y, (DataPointWithLabel) dataPoint, holder);
                            drawSmallCircle(canvas, paint, x, y);
                        }
                    });
                    holder.graph.addSeries(minMaxSeries);
                }
                if (horizontalLabelsSeries != null) {
                    horizontalLabelsSeries.setCustomShape(new PointsGraphSeries.CustomShape() {
                        @Override
                        public void draw(Canvas canvas, Paint paint, float x, float y, DataPointInterface dataPoint) {
                            drawHorizontalLabel(canvas, paint, x, y, (DataPointWithLabel) dataPoint, holder);
                        }
                    });
                    holder.graph.addSeries(horizontalLabelsSeries);
                }

            }

            // The graph is fixed: no zoom and no scroll on either axis.
            holder.graph.getViewport().setScalable(false);
            holder.graph.getViewport().setScalableY(false);
            holder.graph.getViewport().setScrollable(false);
            holder.graph.getViewport().setScrollableY(false);
            if (dpMax != null && dpMin != null) {
                holder.graph.getViewport().setYAxisBoundsManual(true);
                // Pads each side by 20% of the elevation range. With min 100 and max 200 the
                // offset is -10, giving bounds 80 to 220. The abs makes the sign irrelevant.
                final double offsetOfPadding = (dpMin.getY() - dpMax.getY()) / 10;
                holder.graph.getViewport().setMinY(dpMin.getY() - 2 * Math.abs(offsetOfPadding));
                holder.graph.getViewport().setMaxY(dpMax.getY() + 2 * Math.abs(offsetOfPadding));
            } else {
                holder.graph.getViewport().setYAxisBoundsManual(false);
            }

            if (xMax != null && xMin != null) {
                holder.graph.getViewport().setXAxisBoundsManual(true);
                // Pads each side by 1/40 of the x range. With 50 points (x 0..49) the bounds
                // become -1.225 to 50.225, so the edge points are not clipped.
                final double offsetOfPadding = (xMin - xMax) / 40;
                holder.graph.getViewport().setMinX(xMin - 1 * Math.abs(offsetOfPadding));
                holder.graph.getViewport().setMaxX(xMax + 1 * Math.abs(offsetOfPadding));
            } else {
                holder.graph.getViewport().setXAxisBoundsManual(false);
            }
        }

    }

    /**
     * Draws max/min tooltip label
     *
     * @param canvas
     * @param paint
     * @param x                  x position in pixels
     * @param y                  y position in pixels
     * @param dataPointWithLabel
     */
    private void drawMinMaxLabel(Canvas canvas, Paint paint, float x, float y, DataPointWithLabel dataPointWithLabel, ItemHolder holder) {
        // The paint is shared with the series. Style, typeface and size are reset on every call,
        // because drawSmallCircle leaves it in STROKE style.
        final float textSize = ZenreLia.App.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_medium);
        final float radius = ZenreLia.App.getContext().getResources().getDimension(R.dimen.graph_point_size);
        final String label = dataPointWithLabel.getLabel();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paint.setTextSize(textSize);

        float textWidth = paint.measureText(label);
        float widgetWidth = holder.graph.getWidth();
        // Centres the text on the point, then clamps it to the graph's left edge and right edge so
        // labels near the ends stay on screen.
        float textStartPosition = x - textWidth / 2;
        if (textStartPosition < 0) {
            textStartPosition = 0;
        } else if (x + textWidth / 2 > widgetWidth) {
            textStartPosition = widgetWidth - textWidth;
        }

        // The baseline sits 1.5 radii above the point, so the text clears the circle drawn after
        // it.
        canvas.drawText(label, textStartPosition, y - radius * 1.5f, paint);
    }

    /**
     * Draws small circle
     *
     * @param canvas
     * @param paint
     * @param x
     * @param y
     */
    private void drawSmallCircle(Canvas canvas, Paint paint, float x, float y) {
        // The same graph_point_size dimension as in drawMinMaxLabel, so the label offset matches
        // the circle.
        final float radius = ZenreLia.App.getContext().getResources().getDimension(R.dimen.graph_point_size);

        paint.setAntiAlias(true);
        // The outline is one fifth of the radius wide.
        paint.setStrokeWidth(radius / 5);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * Holder object for point and its label
     */
    private static class DataPointWithLabel extends DataPoint {

        /**
         * The text the custom shapes draw for this point, already formatted with its unit.
         */
        final String label;

        public DataPointWithLabel(String label, double x, double y) {
            super(x, y);
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Draws the distance text at the bottom of the graph, centred on x. It then draws a vertical
     * guide from just above that text up to 10 px below the profile point at y.
     */
    private void drawHorizontalLabel(Canvas canvas, Paint paint, float x, float y, DataPointWithLabel dataPointWithLabel, ItemHolder holder) {
        final float textSize = ZenreLia.App.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small);
        final String label = dataPointWithLabel.getLabel();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        paint.setTextSize(textSize);

        final Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);

        // The graph height is the baseline, so the text sits on the bottom edge of the view.
        final float locationOfText = holder.graph.getHeight();
        canvas.drawText(label,
                x - bounds.width() / 2,
                locationOfText,
                paint);

        final int lineColor = ContextCompat.getColor(ZenreLia.App.getContext(), R.color.graphline_color);

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // The line uses graphline_color. The series colour is put back afterwards for the next
        // points drawn with this shared paint.
        final int prevColor = paint.getColor();
        paint.setColor(lineColor);
        canvas.drawLine(x, locationOfText - bounds.height() - 10, x, y + 10, paint);
        paint.setColor(prevColor);
    }
}
