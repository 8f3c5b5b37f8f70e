// Stand-in for the maker's cz.eternal library: intents for the app store, e-mail, SMS, phone and
// web, and starting an intent that may have no receiver.
package cz.eternal.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cz.eternal.BaseApp;

public final class Intents {

    private Intents() {
    }

    /** This app's page in the store. */
    public static Intent openAppStore() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BaseApp.getContext().getPackageName()));
    }

    /** A null recipient leaves the choice to the user. */
    public static Intent sendEmail(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent sendEmail(String to) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
    }

    /** A null number leaves the choice to the user. */
    public static Intent sendSMS(Context context, String number, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
        intent.putExtra("sms_body", text);
        return intent;
    }

    /** Opens the dialer with the number; the call itself is the user's. */
    public static Intent callPhoneNumber(String number) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    /** An address without a scheme, such as "www.example.com", is taken as http. */
    public static Intent browseURL(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** Starts the intent; nothing happens when no app can take it. */
    public static void startSafe(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for it
        }
    }
}
