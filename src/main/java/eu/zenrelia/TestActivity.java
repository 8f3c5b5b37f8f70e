/*
 * Loads one remote image with Picasso, routing downloads through an OkHttp client with a disk
 * cache and plugging in a memory cache that only logs. onCreate builds the shared OkHttp client
 * before the button can be pressed. Each click builds a fresh Picasso instance around that client,
 * requests the image into the ImageView, then logs the URLs the OkHttp cache currently holds.
 */
package eu.zenrelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TestActivity.class.getSimpleName();

    /**
     * Created in onCreate and reused on every click, so all Picasso instances share one
     * 5,000,000-byte HTTP disk cache in the app cache directory.
     */
    OkHttpClient okHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        findViewById(R.id.btn).setOnClickListener(this);

        okHttpClient = new OkHttpClient.Builder()
            .cache(new Cache(getCacheDir(), 5 * 1000 * 1000L))
            .build();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn) {

            // Because get always returns null, Picasso never finds a bitmap in memory and every
            // request goes on to the downloader, so cache hits can only come from OkHttp.
            DiskCache diskCache = new DiskCache(this);
            diskCache.clear();

            Picasso.Builder builder = new Picasso.Builder(this);
            builder.memoryCache(diskCache);
            builder.listener(new Picasso.Listener() {

                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    Log.e(TAG, "LISTENER: failed " + uri, e);
                }
            });
            builder.downloader(new OkHttp3Downloader(okHttpClient));
            builder.indicatorsEnabled(true);
            Picasso picasso = builder.build();
            picasso.setIndicatorsEnabled(true);
            picasso.setLoggingEnabled(true);

            RequestCreator creator = picasso.load(
                "https://images.example/images/222693/1440,fit_00410983.jpg");
            creator.noPlaceholder();
            creator.error(R.drawable.placeholder_error);
            // Loading runs asynchronously; the callback logs the outcome, and the listener set
            // above also logs the URI and exception on failure.
            creator.into((ImageView) findViewById(R.id.img), new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    Log.i(TAG, "CALLBACK: onSuccess");
                }

                @Override
                public void onError() {
                    Log.i(TAG, "CALLBACK: onError");
                }
            });

            // Runs right after into() returns, so the listing may not yet contain the URL just
            // requested.
            printCache();
        }
    }

    private void printCache() {

        try {
            // urls() can throw IOException while reading the cache; that is logged rather than
            // propagated.
            Iterator<String> iter = okHttpClient.cache().urls();
            while (iter.hasNext()) {
                String netfile = iter.next();
                Log.i(TAG, "OBSAH CACHE: " + netfile);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Picasso memory cache that stores nothing: set only logs, get always misses, size reports 0
     * against a fixed maximum of 5,000,000, and both clear methods do nothing.
     */
    public static class DiskCache implements com.squareup.picasso.Cache {

        public DiskCache(Context context) {
        }

        @Override
        public Bitmap get(String key) {
            Log.i(TAG, "GET MEMORY CACHE: " + key);
            return null;
        }

        @Override
        public void set(String key, Bitmap bitmap) {
            Log.i(TAG, "SET MEMORY CACHE: " + key);
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public int maxSize() {
            return 5 * 1000 * 1000;
        }

        @Override
        public void clear() {

        }

        @Override
        public void clearKeyUri(String keyPrefix) {

        }
    }
}
