/*
 * Shows a simple alert with a title resource, a message and one OK button that only closes it.
 */
package eu.zenrelia

import android.app.Activity
import android.app.AlertDialog

class DialogUtils {
    companion object {
        @JvmStatic
        fun showSettingsOkDialog(activity: Activity, titleRes:Int, msg: String) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(titleRes)
            builder.setMessage(msg)
            builder.setPositiveButton(R.string.ok) { _, _ -> }
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Same dialog, but the message comes from a string resource id instead of text.
         */
        @JvmStatic
        fun showSettingsOkDialog(activity: Activity, titleRes: Int, msgRes: Int) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(titleRes)
            builder.setMessage(msgRes)
            builder.setPositiveButton(R.string.ok) { _, _ -> }
            val dialog = builder.create()
            dialog.show()
        }
    }
}
