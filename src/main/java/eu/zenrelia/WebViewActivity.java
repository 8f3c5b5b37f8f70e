/*
 * Shows a web page in a fragment, taking the action bar title and the URL from the Intent extras
 * that intent() sets. The fragment is added only on first creation, since the fragment manager
 * restores it after recreation. WVFragment hands the URL to its base fragment through arguments
 * and, when asked to run JavaScript, enables it, runs the script after each page finishes loading
 * and passes mailto links to an email app.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.eternal.WebViewFragment;
import cz.eternal.util.Intents;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_webview);

        String title = getIntent().getStringExtra("title");
        actionBar.setTitle(title);

        if (savedInstanceState == null) {

            String url = getIntent().getStringExtra("url");

            WVFragment fragment = WVFragment.newInstance(url);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    public static Intent intent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    public static class WVFragment extends WebViewFragment {

        @Override
        public void executeJavascript(final String jsToExecute) {

            webInfo.getSettings().setJavaScriptEnabled(true);
            webInfo.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished page, including pages reached by later navigation,
                    // by loading a javascript: URL.
                    view.loadUrl("javascript: " + jsToExecute);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // mailto links are parsed into recipient, subject and body and sent as an
                    // email intent, and returning true keeps the WebView from loading them; every
                    // other URL returns false and loads in the WebView.
                    if (url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = Intents.sendEmail(mt.getTo(), mt.getSubject(), mt.getBody());
                        startActivity(i);
                        return true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {

                        return false;
                    }
                    return false;
                }
            });
        }

        /**
         * Packs the URL under PARAM_CONTENT with content type 1 and an empty script, delivered to
         * the fragment through setArguments.
         */
        public static WVFragment newInstance(String url) {
            Bundle args = new Bundle();
            args.putString("PARAM_CONTENT", url);
            args.putInt("PARAM_CONTENT_TYPE", 1);
            args.putString("PARAM_JAVASCRIPT_TO_EXECUTE", "");

            WVFragment fragment = new WVFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
