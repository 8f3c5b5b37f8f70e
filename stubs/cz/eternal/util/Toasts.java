// Stand-in for the maker's cz.eternal library: toasts from any thread; without a context they use
// the application's.
package cz.eternal.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cz.eternal.BaseApp;

public final class Toasts {

    private Toasts() {
    }

    public static void showShortToast(int resId) {
        showShortToast(BaseApp.getContext().getString(resId));
    }

    public static void showShortToast(String text) {
        show(BaseApp.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        showLongToast(BaseApp.getContext(), resId);
    }

    public static void showLongToast(String text) {
        showLongToast(BaseApp.getContext(), text);
    }

    public static void showLongToast(Context context, int resId) {
        showLongToast(context, context.getString(resId));
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /** Off the main thread the toast is posted to it. */
    private static void show(final Context context, final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            BaseApp.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
