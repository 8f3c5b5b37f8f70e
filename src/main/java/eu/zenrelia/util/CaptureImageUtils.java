package eu.zenrelia.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import eu.zenrelia.BaseActivity;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CaptureImageUtils {

    /**
     * Copies the image to the camera folder and asks the media scanner to refresh the gallery.
     */

    public static void copyImageToGalleryAndRefresh(BaseActivity act, String path) {

        //store new file
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");

        File source = new File(path);
        File destination = new File(folder, source.getName());

        try {
            // copyFile creates the Camera folder if needed and overwrites any gallery file with
            // the same name.
            FileUtils.copyFile(source, destination);
        } catch (IOException e) {
            e.printStackTrace();
            return;//copied data wouldn't be there to scan
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(destination);
        mediaScanIntent.setData(contentUri);
        act.sendBroadcast(mediaScanIntent);
    }

}
