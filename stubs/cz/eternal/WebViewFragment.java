// Stand-in for the maker's cz.eternal library: a fragment that shows a URL or an HTML text in a
// WebView and runs an optional script on it.
package cz.eternal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewFragment extends Fragment {

    /** Argument keys, written by subclasses too. */
    private static final String PARAM_CONTENT = "PARAM_CONTENT";
    private static final String PARAM_CONTENT_TYPE = "PARAM_CONTENT_TYPE";
    private static final String PARAM_JAVASCRIPT_TO_EXECUTE = "PARAM_JAVASCRIPT_TO_EXECUTE";

    /** Content types: the content is a URL to load, or an HTML text. */
    private static final int CONTENT_URL = 1;
    private static final int CONTENT_HTML = 2;

    protected WebView webInfo;

    public static WebViewFragment newInstance(String content, int contentType) {
        Bundle args = new Bundle();
        args.putString(PARAM_CONTENT, content);
        args.putInt(PARAM_CONTENT_TYPE, contentType);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webInfo = new WebView(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // An empty script still goes through executeJavascript, so subclasses can set up the
            // WebView there.
            String js = args.getString(PARAM_JAVASCRIPT_TO_EXECUTE);
            if (js != null) {
                executeJavascript(js);
            }
            String content = args.getString(PARAM_CONTENT);
            int type = args.getInt(PARAM_CONTENT_TYPE, CONTENT_URL);
            if (content != null) {
                if (type == CONTENT_HTML) {
                    setWebViewHtml(content);
                } else {
                    webInfo.loadUrl(content);
                }
            }
        }
        return webInfo;
    }

    /** Enables JavaScript and runs the script each time a page has finished loading. */
    public void executeJavascript(final String js) {
        webInfo.getSettings().setJavaScriptEnabled(true);
        webInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:" + js);
            }
        });
    }

    /** Shows the HTML text; does nothing before the view is created. */
    public void setWebViewHtml(String html) {
        if (webInfo != null) {
            webInfo.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
