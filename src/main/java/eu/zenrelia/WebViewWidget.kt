/*
 * Shows a fixed HTML string in a WebView as a dynamic widget without an id. createViewHolder finds
 * the WebView in the widget_webview layout. map runs the base mapping first, then wraps the text
 * in a styled body and loads it. Finally it attaches a client that shows a short toast when the
 * page finishes.
 */
package eu.zenrelia

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import cz.eternal.util.Toasts
import cz.eternal.widget.dynamics.MapperContext
import cz.eternal.widget.dynamics.NoIdDynamicWidget

@Deprecated(message = "Nepouziva se a idealne by ani nemel, ale pokud bude treba, je mozne se od teto implementace odpichnout")
class WebViewWidget(private val htmlText: String) : NoIdDynamicWidget<WebViewHolder>() {

    override fun map(context: Context, mapperContext: MapperContext, holder: WebViewHolder) {
        super.map(context, mapperContext, holder)
        // If the holder's WebView is null, the safe calls below skip both loading and the client,
        // with no error.
        setWebViewText(htmlText, holder.webView)
    }

    public override fun createViewHolder(view: View): WebViewHolder {
        val result = WebViewHolder()
        // findViewById returns null when the layout has no view with this id, which leads to the
        // silent skip in map.
        result.webView = view.findViewById<WebView>(R.id.webview)
        return result
    }

    private fun setWebViewText(text: String, webview: WebView?) {
        // The text is concatenated without escaping, so any tags in it are rendered as markup
        // rather than shown literally.
        webview?.loadData(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<body style='padding: 8px; margin: 0px; font-size: 12pt'>" +
                    "<head></head>" +
                    text +
                    "</body>", "text/html; charset=utf-8", "utf-8"
        )
        webview?.webViewClient = WebClient()
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_webview
    }

    inner class WebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Fires after every completed page load, so each call to map shows the toast again.
            Toasts.showShortToast("loaded")
        }

    }
}
