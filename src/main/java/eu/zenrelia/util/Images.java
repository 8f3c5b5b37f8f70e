/*
 * Builds image URIs for photos, pages and products and loads them into ImageViews through Picasso.
 * A local resource path is preferred; otherwise the remote URL is used after its "{option}"
 * placeholder is replaced with a string resource chosen by image type, while product thumbnails
 * and product info windows map the path under a "Caches/" asset folder instead. The public load
 * overloads pull a path and URL from each entity and funnel into one private load, which works out
 * the size, hides views with no URI and sets offline policy, placeholders and scaling. Context,
 * Picasso and preferences all come from the App singleton.
 */
package eu.zenrelia.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import cz.eternal.util.AssetUtils;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.ResourceUtils;
import cz.eternal.util.ScreenUtils;

import eu.zenrelia.PhotoPagerActivity;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.entity.Product;
import eu.zenrelia.widget.ImageSliderWidget;

import java.util.ArrayList;
import java.util.List;

import static cz.eternal.util.StringUtils.isEmpty;
import static cz.eternal.util.StringUtils.isNotEmpty;
import static eu.zenrelia.ZenreLia.App;
import static eu.zenrelia.util.ImageType.*;

public class Images {

    private static final String TAG = Images.class.getSimpleName();

    // ---------------------------------------------
    // IMAGE SLIDER
    // ---------------------------------------------

    public static List<ImageSliderWidget.SliderImage> createImageSliderWidgetKeys(Context context, List<Photo> photos, boolean poiMode) {
        // Null or empty photo lists give an empty list. Unlike the variant below, a photo whose
        // URI resolves to null is still added.
        List<ImageSliderWidget.SliderImage> imageKeys = new ArrayList<>();
        if (EmptinessChecker.isNoneEmpty(photos)) {
            for (Photo photo : photos) {
                // Uses imageUri, so in offline mode a photo with no local resource gets no remote
                // fallback and its URI stays null.
                String uri = imageUri(context, poiMode ? ImageType.SLIDER_MAP_POI : ImageType.SLIDER, photo.getPath(), photo.getUrl());
                imageKeys.add(new ImageSliderWidget.SliderImage(photo.getGuid(), uri));
            }
        }
        return imageKeys;
    }

    public static List<ImageSliderWidget.SliderImage> createImageSliderWidgetKeys2(Context context, List<Photo> photos, boolean poiMode) {
        // Same as the method above, except that it resolves through imageUri2 and drops photos
        // whose URI is empty, so the result can be shorter than the input.
        List<ImageSliderWidget.SliderImage> imageKeys = new ArrayList<>();
        if (EmptinessChecker.isNoneEmpty(photos)) {
            for (Photo photo : photos) {
                String uri = imageUri2(context, poiMode ? ImageType.SLIDER_MAP_POI : ImageType.SLIDER, photo.getPath(), photo.getUrl());
                if (isNotEmpty(uri)) {
                    imageKeys.add(new ImageSliderWidget.SliderImage(photo.getGuid(), uri));
                }
            }
        }
        return imageKeys;
    }

    /**
     * Resolution order: asset cache path for thumbnail-style types, then the local resource, then
     * the remote URL with "{option}" replaced. Offline mode is not checked here; load enforces it
     * through Picasso's network policy instead.
     */
    private static String imageUri2(Context context, ImageType imageType, String resUri, String altUri) {
        String uri;
        if (imageType.isIn(ImageType.PRODUCT_THUMBNAIL, ImageType.MAP_INFO_WINDOW_PRODUCT)) {
            // The path is concatenated without an emptiness check, so these two types always yield
            // a non-null asset path.
            uri = AssetUtils.getPicassoPath("Caches/" + resUri);
        } else {
            uri = isNotEmpty(resUri) ? ResourceUtils.resourceURI(context, resUri) : null;
            if (isEmpty(uri) && isNotEmpty(altUri)) {
                uri = replaceImageUrl(altUri, imageType);
            }
        }
        Log.i(TAG, "Loading image " + imageType + " PATH=" + resUri + " URL=" + altUri + "  RESULT=" + uri);
        return uri;
    }

    // ---------------------------------------------
    // LOAD IMAGE TO VIEW
    // ---------------------------------------------

    public static void load(ImageType imageType, Product product, final ImageView view) {
        load(imageType, product.getThumbnailPath(), null, view);
    }

    public static void load(ImageType imageType, Page page, final ImageView view) {
        load(imageType, page.getThumbnailPath(), page.getThumbnailUrl(), view);
    }

    public static void load(ImageType imageType, Photo photo, final ImageView view) {
        // A null photo passes null path and URL, which leads load to hide the view.
        load(imageType, photo == null ? null : photo.getPath(), photo == null ? null : photo.getUrl(), view);
    }

    public static void load(ImageType imageType, PhotoPagerActivity.Photo photo, final ImageView view) {
        load(imageType, photo.path, photo.url, view);
    }

    // ---------------------------------------------
    // PRIVATE
    // ---------------------------------------------

    private static void load(ImageType imageType, String path, String url, final ImageView view) {
        Context context = App.getContext();
        // Computed before the URI is checked, so a type that imageSize rejects, such as SLIDER,
        // makes load throw even when the view would be hidden.
        ImageSize bounds = imageSize(context, imageType);
        String uri = imageUri2(context, imageType, path, url);
        if (isEmpty(uri)) {
            // GONE rather than INVISIBLE, so an image with nothing to show takes no space in the
            // layout.
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            RequestCreator creator = App.getPicasso().load(uri);
            if (App.getPreferences().isOfflineMode()) {
                // Limits Picasso to its caches, so an image that isn't cached yet shows the error
                // drawable instead of downloading.
                creator.networkPolicy(NetworkPolicy.OFFLINE);
            }
            if (imageType.isIn(ImageType.GALLERY)) {
                creator.placeholder(R.drawable.placeholder_butterfly_big);
                creator.error(R.drawable.placeholder_butterfly_big);
            } else {
                creator.placeholder(R.drawable.placeholder_butterfly);
                creator.error(R.drawable.placeholder_butterfly);
            }
            if (imageType.isIn(ImageType.PRODUCT_PHOTO, ImageType.GENERAL_THUMBNAIL, ImageType.PRODUCT_THUMBNAIL, ImageType.MAP_INFO_WINDOW_PRODUCT, ImageType.MAP_INFO_WINDOW_PAGE)) {
                // Resizing to the slot size keeps decoded bitmaps small; Picasso only accepts
                // centerCrop after resize, so these two calls must stay together and in this
                // order.
                creator.resize(bounds.getWidth(), bounds.getHeight());
                creator.centerCrop();
            }
            if (imageType.isIn(ImageType.GALLERY)) {
                // CENTER_INSIDE keeps the big placeholder at its own size while loading; after a
                // successful load the scale type switches to FIT_CENTER so the photo fills the
                // view. After an error it stays CENTER_INSIDE for the error drawable.
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                creator.into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    @Override public void onError() { /*ignore*/ }
                });
            } else {
                creator.into(view);
            }
        }
    }

    public static void load(int resourceId, ImageView view) {
        RequestCreator creator = App.getPicasso().load(resourceId);
        creator.placeholder(R.drawable.placeholder_butterfly);
        creator.error(R.drawable.placeholder_butterfly);
        creator.into(view);
    }

    // ---------------------------------------------
    // HELPERS
    // ---------------------------------------------

    public static ImageSize imageSize(Context context, ImageType type) {
        Resources res = context.getResources();
        int width, height;
        if (type.isIn(PRODUCT_THUMBNAIL, GENERAL_THUMBNAIL)) {
            width = res.getDimensionPixelSize(R.dimen.list_productThumbnailWidth);
            height = res.getDimensionPixelSize(R.dimen.list_productThumbnailHeight);
        } else if (type.isIn(GALLERY)) {
            // Gallery bounds are capped by the screen: width by the shorter side, height by the
            // longer side. For example, a 1080x1920 screen with dimens of 800 and 2000 gives
            // 800x1920.
            width = Math.min(ScreenUtils.getScreenMinSize(context), res.getDimensionPixelSize(R.dimen.gallery_image_maxWidth));
            height = Math.min(ScreenUtils.getScreenMaxSize(context), res.getDimensionPixelSize(R.dimen.gallery_image_maxHeight));
        } else if (type.isIn(ImageType.PRODUCT_PHOTO)) {
            width = res.getDimensionPixelSize(R.dimen.list_productThumbnailWidth);
            height = res.getDimensionPixelSize(R.dimen.list_productThumbnailHeight);
        } else if (type.isIn(ImageType.MAP_INFO_WINDOW_PRODUCT, ImageType.MAP_INFO_WINDOW_PAGE)) {
            width = res.getDimensionPixelSize(R.dimen.marker_info_imageWidth);
            height = res.getDimensionPixelSize(R.dimen.marker_info_imageHeight);
        } else {
            // Only thumbnail, gallery, product photo and info-window types have sizes; every other
            // type ends here.
            throw new IllegalArgumentException("Should never looking for size " + type);
        }
        Log.i(TAG, "Image size (" + type + ") " + width + "x" + height);
        return new ImageSize(width, height);
    }

    private static String imageUri(Context context, ImageType imageType, String resUri, String altUri) {
        String uri;
        if (imageType.isIn(ImageType.PRODUCT_THUMBNAIL, ImageType.MAP_INFO_WINDOW_PRODUCT)) {
            uri = AssetUtils.getPicassoPath("Caches/" + resUri);
        } else {
            uri = isNotEmpty(resUri) ? ResourceUtils.resourceURI(context, resUri) : null;
            // Unlike imageUri2, in offline mode this skips the remote fallback and returns null
            // when there is no local resource.
            if (isEmpty(uri) && !App.getPreferences().isOfflineMode() && isNotEmpty(altUri)) {
                uri = replaceImageUrl(altUri, imageType);
            }
        }
        Log.i(TAG, "Loading image " + imageType + " PATH=" + resUri + " URL=" + altUri + "  RESULT=" + uri);
        return uri;
    }

    /**
     * Picks the "{option}" replacement by type: info-window, photo and thumbnail types share one
     * value, gallery and map-POI slider share another, and the plain slider has its own. Empty or
     * null URLs are returned unchanged without checking the type.
     */
    public static String replaceImageUrl(String url, ImageType type) {
        if (isNotEmpty(url)) {
            if (type.isIn(MAP_INFO_WINDOW_PAGE, MAP_INFO_WINDOW_PRODUCT, PRODUCT_PHOTO, GENERAL_THUMBNAIL, PRODUCT_THUMBNAIL)) {
                return replaceUrl(url, R.string.imageUrl_replacement_infoWindow);
            } else if (type.isIn(GALLERY)) {
                return replaceUrl(url, R.string.imageUrl_replacement_gallery);
            } else if (type.isIn(SLIDER_MAP_POI)) {
                return replaceUrl(url, R.string.imageUrl_replacement_gallery);
            } else if (type.isIn(ImageType.SLIDER)) {
                return replaceUrl(url, R.string.imageUrl_replacement_slider);
            } else {
                // Reached for any type not listed above, but only when the URL is non-empty.
                throw new IllegalArgumentException("Should never replace url for " + type + " url=" + url);
            }
        }
        return url;
    }

    public static String replacePagePath(String path) {
        return replaceUrl(path, R.string.imageUrl_replacement_page);
    }

    public static String replacePhotoPath(String path) {
        return replaceUrl(path, R.string.imageUrl_replacement_photo);
    }

    private static String replaceUrl(String url, int pattern) {
        // Every "{option}" occurrence is replaced. For example, with a resource value of "small",
        // "img/{option}/a.jpg" becomes "img/small/a.jpg". A URL without the placeholder, or a null
        // one, comes back as it was.
        return (isNotEmpty(url) && url.contains("{option}")) ? url.replaceAll("\\{option\\}", Res.getString(pattern)) : url;
    }

}
