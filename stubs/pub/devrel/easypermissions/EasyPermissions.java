// Stand-in for EasyPermissions (pub.devrel.easypermissions.EasyPermissions) on the support library (the served one needs androidx):
// asks Android for the permissions and hands the answer to the callbacks and @AfterPermissionGranted methods.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Where Android advises a rationale, the rationale is shown first; OK asks, Cancel counts as a
     * denial of all perms.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        // The library first checks whether every perm is already held, and if so reports them
        // granted at once through the callbacks and the @AfterPermissionGranted methods. This stub
        // skips that check, so the request always goes through Android, after the rationale where
        // Android advises one.
        boolean showRationale = false;
        for (String perm : perms)
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);

        if (!showRationale) {
            ActivityCompat.requestPermissions(host, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(host, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (host instanceof PermissionCallbacks)
                        ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                })
                .show();
    }

    /**
     * Receivers that are PermissionCallbacks hear of the granted and the denied perms. When all
     * were granted, each receiver's @AfterPermissionGranted(requestCode) method runs.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty())
                runAnnotatedMethods(receiver, requestCode);
        }
    }

    /**
     * A perm is permanently denied when Android no longer advises a rationale for it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> deniedPermissions) {
        for (String perm : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm))
                return true;
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> clazz = receiver.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode) {
                    if (method.getParameterTypes().length > 0)
                        throw new RuntimeException("Cannot execute method " + method.getName() + " because it has input parameters.");
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.e(TAG, "Running " + method.getName() + " failed", e);
                    }
                }
            }
        }
    }
}
