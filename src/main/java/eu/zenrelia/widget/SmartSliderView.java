/*
 * An image slide for the slider library that loads one image source (a URL, a file or a drawable
 * resource) into the default slide layout, through the Picasso instance the slider factory
 * provides. Builder-style setters store the placeholder, error image, description, scale type and
 * listeners. getView inflates the layout, and bindEventAndShow wires the click, configures the
 * request and starts the load. While the app preferences are in offline mode, loading is limited
 * to cached data unless the slide was created to ignore that mode. The load outcome is recorded
 * for isSuccessfullyLoaded.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

import java.io.File;

/**
 * When you want to show a simple ImageView, you can use this class.
 */
public class SmartSliderView extends BaseSliderView {

    /**
     * Scale type of the image.
     */
    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public interface ImageLoadListener {
        void onEnd(boolean result, BaseSliderView target);

        void onStart(BaseSliderView target);
    }

    /**
     * Defaults to Fit, so a slide whose scale type is never set is resized to its target view.
     */
    private BaseSliderView.ScaleType mScaleType = BaseSliderView.ScaleType.Fit;
    private int mEmptyPlaceHolderRes;
    private int mErrorPlaceHolderRes;

    private BaseSliderView.ImageLoadListener mLoadListener;

    /**
     * Written only by the Picasso callback: true after a successful load, false after an error,
     * and false before any load finishes.
     */
    private boolean successfullyLoaded;

    /**
     * When true, the request keeps its normal network policy even while the app is in offline
     * mode.
     */
    private boolean ignoreOfflineMode;

    /**
     * mContext and mBundle are fields of this class, set here because getContext and getBundle
     * read them.
     */
    public SmartSliderView(Context context, boolean ignoreOfflineMode) {
        super(context);
        this.mContext = context;
        mBundle = new Bundle();
        this.ignoreOfflineMode = ignoreOfflineMode;
    }

    @Override
    public BaseSliderView empty(int resId) {
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    @Override
    public View getView() {
        // The view is inflated with a null parent, so the root's layout parameters are not
        // applied, and a new view is built on every call.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default,null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);

        bindEventAndShow(v, target);
        return v;
    }

    public boolean isSuccessfullyLoaded() {
        return successfullyLoaded;
    }

    @Override
    public BaseSliderView errorDisappear(boolean disappear) {
        mErrorDisappear = disappear;
        return this;
    }

    @Override
    public BaseSliderView error(int resId) {
        mErrorPlaceHolderRes = resId;
        return this;
    }

    @Override
    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    /**
     * Only one image source may be set: each image setter throws IllegalStateException if another
     * source is already present. Calling the same setter twice replaces its value, and a resource
     * id of zero counts as unset.
     */
    private String mUrl;
    private File mFile;
    private int mRes;
    private boolean mErrorDisappear;
    private String mDescription;

    @Override
    public BaseSliderView image(String url) {
        if (mFile != null || mRes != 0) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }
        mUrl = url;
        return this;
    }

    @Override
    public BaseSliderView image(File file) {
        if (mUrl != null || mRes != 0) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }
        mFile = file;
        return this;
    }

    @Override
    public BaseSliderView image(int res) {
        if (mUrl != null || mFile != null) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }
        mRes = res;
        return this;
    }


    @Override
    public String getUrl() {
        return mUrl;
    }


    @Override
    public boolean isErrorDisappear() {
        return mErrorDisappear;
    }

    @Override
    public int getEmpty() {
        return mEmptyPlaceHolderRes;
    }

    @Override
    public int getError() {
        return mErrorPlaceHolderRes;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returned by getContext and used to obtain the Picasso instance for the load.
     */
    protected Context mContext;

    @Override
    public Context getContext() {
        return mContext;
    }

    protected BaseSliderView.OnSliderClickListener mOnSliderClickListener;

    @Override
    public BaseSliderView setOnSliderClickListener(BaseSliderView.OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    @Override
    protected void bindEventAndShow(final View v, ImageView targetImageView) {
        // Captured so the anonymous listeners can pass this slide back to callers.
        final SmartSliderView me = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(me);
                }
            }
        });

        mLoadListener.onStart(me);

        Picasso picassoLocal = ImageSliderPicassoFactory.getPicasso(mContext);

        RequestCreator rq = null;

        // Sources are tried in the order URL, file, resource. With none set, the method returns
        // after onStart and before any request, so the image view stays empty.
        if (mUrl != null) {
            rq = picassoLocal.load(mUrl);
        } else if (mFile != null) {
            rq = picassoLocal.load(mFile);
        } else if (mRes != 0) {
            rq = picassoLocal.load(mRes);
        } else {
            return;
        }

        if (rq == null) {
            return;
        }

        // NetworkPolicy.OFFLINE makes Picasso serve the image only from its cache and skip the
        // network.
        if (ZenreLia.App.getPreferences().isOfflineMode() && !ignoreOfflineMode) {
            rq.networkPolicy(NetworkPolicy.OFFLINE);
        }

        // Zero means no placeholder or error image was set, so the request keeps Picasso's default
        // behaviour.
        if (getEmpty() != 0) {
            rq.placeholder(getEmpty());
        }

        if (getError() != 0) {
            rq.error(getError());
        }

        // fit() waits for the target view's size and resizes the image to it. CenterCrop and
        // CenterInside then crop, or fit inside, within that size. A scale type without a case
        // here adds no resize or crop.
        switch (mScaleType) {
            case Fit:
                rq.fit();
                break;
            case CenterCrop:
                rq.fit().centerCrop();
                break;
            case CenterInside:
                rq.fit().centerInside();
                break;
        }

        // The loading bar is looked up first because the inflated layout may not contain one, and
        // it is hidden on both outcomes. onEnd is called from the error branch with false.
        rq.into(targetImageView, new Callback() {
            @Override
            public void onSuccess() {
                SmartSliderView.this.successfullyLoaded = true;
                if(v.findViewById(R.id.loading_bar) != null){
                    v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError() {
                SmartSliderView.this.successfullyLoaded = false;
                if(v.findViewById(R.id.loading_bar) != null){
                    v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                }
                if (mLoadListener != null) {
                    mLoadListener.onEnd(false, me);
                }
            }
        });

    }

    @Override
    public BaseSliderView setScaleType(BaseSliderView.ScaleType type) {
        mScaleType = type;
        return this;
    }

    @Override
    public BaseSliderView.ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Must be set before getView, because bindEventAndShow calls onStart on this listener without
     * checking for null.
     */
    @Override
    public void setOnImageLoadListener(BaseSliderView.ImageLoadListener l) {
        mLoadListener = l;
    }

    /**
     * Created empty in the constructor and returned unchanged by getBundle.
     */
    private Bundle mBundle;

    @Override
    public Bundle getBundle() {
        return mBundle;
    }

}
