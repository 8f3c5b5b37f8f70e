/*
 * Drops any click that arrives within defaultInterval milliseconds (400 by default) of the last
 * accepted click and passes each accepted click to onSafeClick.
 */
package eu.zenrelia

import android.os.SystemClock
import android.view.View

class SingleClickListener(
    private var defaultInterval: Int = 400,
    private val onSafeClick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
