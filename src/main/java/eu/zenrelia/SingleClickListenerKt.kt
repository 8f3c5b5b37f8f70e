/*
 * Installs a debounced click listener on a View from a SingleClickListener, a View.OnClickListener
 * or a lambda. The last two are wrapped in a SingleClickListener with its default interval.
 */
@file:JvmName("SingleClickListenerKt")

package eu.zenrelia

import android.view.View

fun View.setSingleOnClickListener(listener: SingleClickListener) {
    setOnClickListener(listener)
}

fun View.setSingleOnClickListener(onClickListener: View.OnClickListener?) {
    // A null listener clears the click handler instead of being wrapped.
    if(onClickListener == null) {
        this.setOnClickListener(null)
    } else {
        setSingleOnClickListener(SingleClickListener(onSafeClick = {onClickListener.onClick(it)}))
    }
}

fun View.setSingleOnClickListener(onSafeClick: (View) -> Unit) {
    setSingleOnClickListener(SingleClickListener(onSafeClick = onSafeClick))
}
