// Stand-in for the maker's cz.eternal library: HTML to styled text, with lists, and with markup
// that arrives escaped.
package cz.eternal.widget;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

public final class HtmlExtended {

    private HtmlExtended() {
    }

    /** Lists the platform does not render itself become lines starting with a bullet. */
    private static final Html.TagHandler LISTS = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("li")) {
                if (opening) {
                    newLine(output);
                    output.append("\u2022 ");
                }
            } else if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
                newLine(output);
            }
        }

        private void newLine(Editable output) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        }
    };

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Escaped markup ("&lt;b&gt;") with no real tag is unescaped once and then parsed.
        if (!html.contains("<") && html.contains("&lt;")) {
            html = Html.fromHtml(html).toString();
        }
        return Html.fromHtml(html, null, LISTS);
    }
}
