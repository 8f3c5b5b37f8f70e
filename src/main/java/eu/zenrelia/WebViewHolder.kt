/*
 * Holds the WebView found in a widget layout; it stays null until assigned.
 */
package eu.zenrelia

import android.webkit.WebView

import cz.eternal.widget.dynamics.ViewHolder

class WebViewHolder : ViewHolder() {
    var webView: WebView? = null
}
