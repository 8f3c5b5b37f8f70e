// Stand-in for the maker's cz.eternal library: the process-wide holder of the application context,
// a main-thread handler and the shared Picasso.
package cz.eternal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;

public class BaseApp {

    private static BaseApp instance;
    private static Context context;
    private static Handler handler;

    /** Set by the subclass once it has built its Picasso. */
    public static Picasso picasso;

    public BaseApp(Context context) {
        BaseApp.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** Handler on the main looper, for posting from worker threads to the UI. */
    public static Handler getHandler() {
        return handler;
    }

    public static Picasso getPicasso() {
        return picasso;
    }
}
