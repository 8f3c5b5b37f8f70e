/*
 * Copies a GPX file into the app cache under a name built from the track name, then offers it to
 * other apps through a chooser using a FileProvider content URI.
 */
package eu.zenrelia

import android.content.Intent
import android.support.v4.content.FileProvider
import java.io.File
import java.text.Normalizer

class ShareGpxUtils {
    companion object {
        @JvmStatic
        fun share(trackName: String, inFile: File) {
            // Spaces become underscores before normalize runs, so they survive its filter; "Côte
            // Ouest" gives "Cote_Ouest.gpx", since NFD splits ô into o plus a mark the pattern
            // strips.
            val tmpFileName = appContext.cacheDir.absolutePath +"/"+trackName.replace(" ","_").normalize()+".gpx"
            val outFile = File(tmpFileName)
            // Overwrite is true, so an earlier copy with the same name is replaced.
            inFile.copyTo(outFile,true)
            val uri = FileProvider.getUriForFile(appContext, "eu.zenrelia.fileprovider", outFile)
            Intent().also {
                it.action = Intent.ACTION_SEND
                it.type="*/*"
                it.putExtra(Intent.EXTRA_STREAM, uri)
                val intent = Intent.createChooser(it, string(R.string.share_gpx_title))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                appContext.startActivity(intent)
            }
        }

        // Decomposes accented characters (NFD) and strips everything the pattern matches.
        private fun String.normalize(pattern: String = "[^a-zA-Z0-9_]"): String {
            val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
            val regex = pattern.toRegex()
            return regex.replace(normalized, "")
        }
    }
}
