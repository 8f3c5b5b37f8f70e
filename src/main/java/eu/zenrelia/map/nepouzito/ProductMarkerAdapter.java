/*
 * Supplies the view that Mapbox shows for each PulseMarkerView by inflating the marker_product
 * layout, reusing a view that Mapbox passes back instead of inflating a new one.
 */
package eu.zenrelia.map.nepouzito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import eu.zenrelia.R;

public class ProductMarkerAdapter extends MapboxMap.MarkerViewAdapter<PulseMarkerView> {

    private LayoutInflater inflater;


    public ProductMarkerAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(PulseMarkerView marker, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new view and holder are made only when no recycled view is offered; a recycled
        // convertView is returned unchanged.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.marker_product, parent, false);

            viewHolder.foregroundImageView = (ImageView) convertView.findViewById(R.id.foreground_imageView);
            viewHolder.backgroundImageView = (ImageView) convertView.findViewById(R.id.background_imageview);
            // The holder with both image views is stored as the view's tag, so it stays attached
            // for as long as that view is reused.
            convertView.setTag(viewHolder);
        }

        return convertView;
    }


    private static class ViewHolder {
        ImageView foregroundImageView;
        ImageView backgroundImageView;
    }

}
