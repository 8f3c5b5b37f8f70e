/*
 * Extends the Product entity with data gathered for display: a description, a preferred language,
 * the product's pages, an optional product page, a phase and the loadFromRW flag. Geometry helpers
 * derive corner points, a center and map bounds from the inherited north, south, east and west
 * values. The center uses the product's own point when both coordinates are set and the box
 * midpoint otherwise. Products sort by description name and are equal when their inherited guids
 * match.
 */
package eu.zenrelia.poi;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Product;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.enums.ProductType;

import java.util.ArrayList;
import java.util.List;

public class ProductTO extends Product  implements Comparable<ProductTO> {

    private ProductDescription description;
    private Language preferredLanguage;
    private List<Page> pages;
    private Page productPage = null;
    private boolean loadFromRW;
    private ProductPhase phase;

    public ProductTO() {
        // Starts as an empty list, so a new object can be iterated before setPages is called.
        pages = new ArrayList<Page>();
    }

    public ProductDescription getDescription() {
        return description;
    }

    public void setDescription(ProductDescription description) {
        this.description = description;
    }

    public Language getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(Language preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public Page getProductPage() {
        return productPage;
    }

    public void setProductPage(Page productPage) {
        this.productPage = productPage;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    /**
     * Orders by description name using String.compareTo, which compares character codes and is
     * case-sensitive; both objects need a description with a name.
     */
    @Override
    public int compareTo(ProductTO another) {
        ProductDescription descr1 = getDescription();
        ProductDescription descr2 = another.getDescription();
        return descr1.getName().compareTo(descr2.getName());
    }

    /**
     * Each corner pairs one latitude edge with one longitude edge after rounding both to float
     * precision.
     */
    public LatLng getNorthWest() {
        return new LatLng(getNorthLatitude().floatValue(), getWestLongitude().floatValue());
    }

    public LatLng getNorthEast() {
        return new LatLng(getNorthLatitude().floatValue(), getEastLongitude().floatValue());
    }

    public LatLng getSouthWest() {
        return new LatLng(getSouthLatitude().floatValue(), getWestLongitude().floatValue());
    }

    public LatLng getSouthEast() {
        return new LatLng(getSouthLatitude().floatValue(), getEastLongitude().floatValue());
    }

    /**
     * Falls back to the box midpoint when either coordinate is missing; for example, south 49.0
     * and north 50.0 with west 14.0 and east 16.0 give the center 49.5, 15.0.
     */
    public LatLng getCenter() {
        LatLng latLng = null;
        if (getLatitude() == null || getLongitude() == null) {
            double lat = (getSouthLatitude().floatValue() + getNorthLatitude().floatValue()) / 2.0f;
            double lon = (getEastLongitude().floatValue() + getWestLongitude().floatValue()) / 2.0f;
            latLng = new LatLng(lat, lon);
        } else {
            final double latitude = getLatitude().floatValue();
            final double longitude = getLongitude().floatValue();
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    /**
     * Feeds all four corners to the builder, so the bounds are the smallest box that holds them.
     */
    public LatLngBounds getBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(getNorthWest());
        builder.include(getNorthEast());
        builder.include(getSouthEast());
        builder.include(getSouthWest());
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    public boolean isLoadFromRW() {
        return loadFromRW;
    }

    public void setLoadFromRW(boolean loadFromRW) {
        this.loadFromRW = loadFromRW;
    }

    /**
     * Maps the inherited numeric type to its enum through ProductType.fromId.
     */
    public ProductType getProductType() {
        return ProductType.fromId(getType());
    }

    public ProductPhase getPhase() {
        return this.phase;
    }

    public void setPhase(ProductPhase productPhase) {
        this.phase = productPhase;
    }

    /**
     * Two transfer objects for the same guid are equal even when their descriptions, pages or
     * phases differ; hashCode uses the same field, so the two methods agree in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductTO productTO = (ProductTO) o;

        if (!guid.equals(productTO.guid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }
}
