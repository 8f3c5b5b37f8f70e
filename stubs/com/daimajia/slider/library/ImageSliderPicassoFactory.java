// Stand-in for com.daimajia.slider.library.ImageSliderPicassoFactory, which the served AndroidImageSlider 1.1.5 lacks: the Picasso the slider loads with.
package com.daimajia.slider.library;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageSliderPicassoFactory {

    private static Picasso picasso;

    public static void setPicasso(Picasso picasso) {
        ImageSliderPicassoFactory.picasso = picasso;
    }

    /**
     * The Picasso set, else the default one.
     */
    public static Picasso getPicasso(Context context) {
        return picasso != null ? picasso : Picasso.with(context);
    }
}
