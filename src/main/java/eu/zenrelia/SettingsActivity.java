/*
 * Hosts the settings screen: the activity only sets its title and places a SettingsFragment into
 * R.id.content, and the fragment does the work. The fragment loads the preferences XML and keeps
 * references to the preferences whose summaries or visibility change. It routes every click
 * through onPreferenceClick and every value change through onPreferenceChange, matching preference
 * keys against string resources. Changes made elsewhere arrive through listener callbacks
 * registered in onStart and removed in onStop, and each callback re-runs a refresh method that
 * rewrites summaries or shows a result dialog. Map type and scale bar choices are saved to the app
 * preferences and broadcast through Listeners, while a storage change is handed to a dialog.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import com.mapbox.mapboxsdk.storage.FileSource;

import cz.eternal.util.Bool;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.Intents;
import cz.eternal.util.Platform;
import cz.eternal.util.StringUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.billing.PurchaseManager;
import eu.zenrelia.dialog.ChangeStorageDialog;
import eu.zenrelia.dialog.DeleteAllProductsDialog;
import eu.zenrelia.dialog.DeleteOfflineMapsDialog;
import eu.zenrelia.dialog.LanguagesDialog;
import eu.zenrelia.dialog.LoginDialog;
import eu.zenrelia.dialog.RecommendationTypeDialog;
import eu.zenrelia.dialog.RecoveryPurchaseDialog;
import eu.zenrelia.entity.Content;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.BackgroundActivity;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.taltevik.StorageHelper;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings);
        actionBar.setTitle(R.string.activity_title_settings);
        // A new fragment goes into R.id.content on every onCreate, and replace drops whatever
        // fragment the container held before.
        getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
    }

    /**
     * Builds an explicit intent for this screen from the caller's context.
     */
    public static Intent intent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }


    /**
     * Reacts to its own preferences and to app-wide events; the interface callbacks reach it only
     * between onStart and onStop, while it is registered.
     */
    public static class SettingsFragment
            extends PreferenceFragment
            implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener,
            PurchaseManager.BackgroundActivityListener,
            Listeners.LanguagesChangeListener,
            Listeners.PremiumAccountChangeListener,
            Listeners.LoginChangeListener,
            Listeners.TrackSyncChangeListener {

        /**
         * A removed preference is detached from its group, so these fields are what let
         * refreshLoginState add the same objects back later and let the refresh methods rewrite
         * summaries after onCreate.
         */
        Preference prefRecovery;
        Preference prefRemoveOfflineMaps;
        Preference prefRemoveProducts;
        Preference prefLanguages;
        LoginHeaderPreference prefLoginHeader;
        Preference prefLogin;
        Preference prefLogout;
        Preference prefTrackSync;
        Preference prefRegister;
        Preference prefSubscriptions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference call. Each lookup below expects its key to exist
            // in R.xml.preferences, and a missing key would throw on the first method call made on
            // the result.
            addPreferencesFromResource(R.xml.preferences);

            prefRecovery = findPreference(getString(R.string.settings_key_recovery));
            prefRecovery.setOnPreferenceClickListener(this);
            // The summary shows whether a purchase recovery job is already running.
            refreshPurchaseRecoveryState();

            prefLanguages = findPreference(getString(R.string.settings_key_languages));
            prefLanguages.setOnPreferenceClickListener(this);
            refreshLanguagesState(ZenreLia.App.getPreferences().getLanguages());

            prefTrackSync = findPreference(getString(R.string.settings_key_track_sync));
            prefTrackSync.setOnPreferenceClickListener(this);
            // FIRST matches no case in refreshTrackSync, so no dialog appears and only the idle
            // summary is set.
            refreshTrackSync(TrackSyncState.FIRST, null);

            prefLogin = findPreference(getString(R.string.settings_key_login));
            prefLogin.setOnPreferenceClickListener(this);

            prefRegister = findPreference(getString(R.string.settings_key_register));
            prefRegister.setOnPreferenceClickListener(this);

            prefLogout = findPreference(getString(R.string.settings_key_logout));
            prefLogout.setOnPreferenceClickListener(this);

            prefLoginHeader = (LoginHeaderPreference) findPreference(getString(R.string.settings_key_login_header));
            prefLoginHeader.setOnPreferenceClickListener(this);

            // Runs only after all four account preferences are looked up, since it adds and
            // removes them; FIRST matches no case, so no dialog is shown.
            refreshLoginState(LoginState.FIRST, null);

            prefSubscriptions = findPreference(getString(R.string.settings_key_subscription));
            prefSubscriptions.setOnPreferenceClickListener(this);
            // refreshSubscriptionState does not null-check prefSubscriptions, so it must come
            // after the lookup above.
            refreshSubscriptionState();

            Preference prefRecommend = findPreference(getString(R.string.settings_key_recommend));
            prefRecommend.setOnPreferenceClickListener(this);

            Preference prefEvaluate = findPreference(getString(R.string.settings_key_evaluate));
            prefEvaluate.setOnPreferenceClickListener(this);

            Preference prefHelp = findPreference(getString(R.string.settings_key_help));
            prefHelp.setOnPreferenceClickListener(this);

            Preference prefContactUs = findPreference(getString(R.string.settings_key_contact_us));
            prefContactUs.setOnPreferenceClickListener(this);

            Preference prefLegalInfo = findPreference(getString(R.string.settings_key_legal_info));
            prefLegalInfo.setOnPreferenceClickListener(this);

            Preference prefMapLegend = findPreference(getString(R.string.settings_key_legend));
            prefMapLegend.setOnPreferenceClickListener(this);

            // Map type entries depend on the chosen languages, so this runs after the language
            // preference is set up and again on every language change.
            setupMapTypes();

            SwitchPreference prefShowScaleBar = (SwitchPreference) findPreference(getString(R.string.settings_key_show_scale));
            prefShowScaleBar.setChecked(ZenreLia.App.getPreferences().isShowScale());
            prefShowScaleBar.setOnPreferenceChangeListener(this);

            initStoragePreference();

            prefRemoveOfflineMaps = findPreference(getString(R.string.settings_key_remove_offline_maps));
            prefRemoveOfflineMaps.setOnPreferenceClickListener(this);
            refreshRemoveOfflineMapsState();

            prefRemoveProducts = findPreference(getString(R.string.settings_key_remove_products));
            prefRemoveProducts.setOnPreferenceClickListener(this);
            refreshRemoveProductsState();

            Preference prefAppVersion = findPreference(getString(R.string.settings_key_app_version));
            // The summary uses the same string that is appended to contact emails.
            prefAppVersion.setSummary(getAppVersionString());
        }

        /**
         * Returns the app version name, followed by a dot and the onesignal_app_id manifest
         * meta-data value when that value is present and non-empty; version 2.3 with id abc gives
         * 2.3.abc. Any exception while reading, such as a missing meta-data bundle or a value that
         * is not a String, is logged and the plain version name is returned.
         */
        private String getAppVersionString() {
            String oneSignalId = null;
            try {
                ApplicationInfo ai = ZenreLia.App.getContext().getPackageManager()
                        .getApplicationInfo(
                                ZenreLia.App.getContext().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                oneSignalId = (String) bundle.get("onesignal_app_id");
            } catch (Exception e) {
                Log.e(TAG, "Problem with reading oneSignalId", e);
            }
            if (oneSignalId != null && oneSignalId.length() > 0)
                return Platform.getAppVersionName(getActivity()) + "." + oneSignalId;
            return Platform.getAppVersionName(getActivity());
        }

        /**
         * Fills the map type list and selects the current entry from the stored MapType. The
         * raster entry is left out unless Czech or Slovak is among the chosen languages.
         */
        private void setupMapTypes() {
            ListPreference prefMapType = (ListPreference) findPreference(getString(R.string.settings_key_map_type));
            prefMapType.setOnPreferenceChangeListener(this);
            MapType mapType = ZenreLia.App.getPreferences().getMapType();

            // raster maps are offered only for Czech or Slovak
            if (!Language.containsAtLeastOne(ZenreLia.App.getPreferences().getLanguages(), Language.CS, Language.SK)) {
                prefMapType.setEntries(getResources().getTextArray(R.array.mapTypeLabels_withoutRaster));
                prefMapType.setEntryValues(getResources().getTextArray(R.array.mapTypeKeys_withoutRaster));
            } else {
                prefMapType.setEntries(getResources().getTextArray(R.array.mapTypeLabels));
                prefMapType.setEntryValues(getResources().getTextArray(R.array.mapTypeKeys));
            }

            // The list only distinguishes vector from raster: these four stored types all show as
            // vector, and every other stored type shows as raster.
            if ((mapType == MapType.TOURIST || mapType == MapType.CYKLO || mapType == MapType.SNOW || mapType == MapType.AUTO)) {
                prefMapType.setSummary(getString(R.string.mapType_label_vector));
                prefMapType.setValue(getString(R.string.mapType_key_typeVector));
            } else {
                prefMapType.setSummary(getString(R.string.mapType_label_raster));
                prefMapType.setValue(getString(R.string.mapType_key_typeRaster));
            }
        }

        /**
         * Dispatches by key. Every known key returns true to mark the click handled, even when its
         * action is skipped for lack of network, and unknown keys return false so default handling
         * applies.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (is(preference, R.string.settings_key_recovery)) {
                RecoveryPurchaseDialog.show(getFragmentManager());
                return true;
            } else if (is(preference, R.string.settings_key_remove_offline_maps)) {
                DeleteOfflineMapsDialog.show(getFragmentManager());
                return true;
            } else if (is(preference, R.string.settings_key_remove_products)) {
                DeleteAllProductsDialog.show(getFragmentManager());
                return true;
            } else if (is(preference, R.string.settings_key_languages)) {
                LanguagesDialog.show(getFragmentManager());
                return true;
            } else if (is(preference, R.string.settings_key_login_header)) {
                // The login header only consumes the click and starts nothing.
                return true;
            } else if (is(preference, R.string.settings_key_track_sync)) {
                SynchroManager.startRouteSynchronization();
                return true;
            } else if (is(preference, R.string.settings_key_login)) {
                LoginDialog.show(getFragmentManager());
                return true;
            } else if (is(preference, R.string.settings_key_register)) {
                startActivity(RegisterActivity.intent(ZenreLia.App.getContext()));
                return true;
            } else if (is(preference, R.string.settings_key_logout)) {
                AccountManager.logout();
                return true;
            } else if (is(preference, R.string.settings_key_subscription)) {
                startActivity(PurchasePremiumActivity.intent(getActivity()));
                return true;
            } else if (is(preference, R.string.settings_key_recommend)) {
                // checkconnection shows its own toast when offline, so the branch needs no else.
                if(checkconnection()) {
                    RecommendationTypeDialog.show(getFragmentManager());
                }
                return true;
            } else if (is(preference, R.string.settings_key_evaluate)) {
                if(checkconnection()) {
                    startActivity(Intents.openAppStore());
                }
                return true;
            } else if (is(preference, R.string.settings_key_help)) {
                if(checkconnection()) {
                    // The help URL comes from the stored content, and replaceUrl puts the device
                    // language code into it.
                    Content content = DB.loadContent();
                    startActivity(WebViewActivity.intent(getActivity().getApplicationContext(),
                            getString(R.string.activity_title_help), replaceUrl(content.getHelpUrl())));
                }
                return true;
            } else if (is(preference, R.string.settings_key_contact_us)) {
                if(checkconnection()) {
                    // The body starts with blank lines for the user's text and ends with a
                    // separator line and the version, for example " \n\n---------\n<version
                    // label>: 2.3.abc".
                    String text = "" + " \n\n---------\n" + getString(R.string.settings_app_version) + ": " + getAppVersionString();
                    Intent intent = Intents.sendEmail(getString(R.string.settings_contact_us_recipient), getString(R.string.settings_contact_us_subject), text);
                    Intents.startSafe(getActivity(), intent);
                }
                return true;
            } else if (is(preference, R.string.settings_key_legal_info)) {
                if(checkconnection()) {
                    Content content = DB.loadContent();
                    startActivity(WebViewActivity.intent(getActivity().getApplicationContext(),
                            getString(R.string.activity_title_legal_info), replaceUrl(content.getTermsUrl())));
                }
                return true;
            } else if (is(preference, R.string.settings_key_legend)) {
                startActivity(LegendActivity.intent(getActivity().getApplicationContext()));
                return true;
            } else
                return false;
        }

        /**
         * Saves the type before notifying, so a listener that reads the preferences sees the new
         * value.
         */
        private void onMapTypeChange(MapType mapType) {
            ZenreLia.App.getPreferences().setMapType(mapType);
            Listeners.fireMapTypeChanged(mapType);
        }

        /**
         * Returning true lets the preference keep the new value. The storage branch always returns
         * false, so the list keeps its old selection and any change is left to
         * ChangeStorageDialog.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (is(preference, R.string.settings_key_show_scale)) {
                boolean isShowingScale = Bool.value((Boolean) newValue);
                ZenreLia.App.getPreferences().setShowScale(isShowingScale);
                Listeners.fireShowScaleBarChanged(isShowingScale);
                return true;
            } else if (is(preference, R.string.settings_key_map_type)) {
                MapType mapType;
                // The raster key maps to SHOCART and anything else to TOURIST, so a stored CYKLO,
                // SNOW or AUTO becomes TOURIST once the user picks vector here.
                if (getString(R.string.mapType_key_typeRaster).equals(newValue)) {
                    preference.setSummary(getString(R.string.mapType_label_raster));
                    mapType = MapType.SHOCART;
                } else {
                    preference.setSummary(getString(R.string.mapType_label_vector));
                    mapType = MapType.TOURIST;
                }
                onMapTypeChange(mapType);
                return true;
            } else if (is(preference, R.string.settings_key_preffered_storage)) {
                // toExternal is true only for the SD card key. Picking the location already stored
                // returns false at once and opens no dialog.
                final boolean toExternal = ((String) newValue).equals(getString(R.string.storage_sdcard_key));
                boolean changed = ZenreLia.App.getPreferences().isPreferredExternalStorage() != toExternal;
                if (!changed) {
                    return false;
                }
                // The dialog is shown only when the target has room for the app files plus the
                // offline map database; otherwise a long toast explains why nothing happens.
                if (isEnoughSpaceForCopy(toExternal)) {
                    ChangeStorageDialog.show(getFragmentManager(), toExternal);
                } else {
                    Toasts.showLongToast(getActivity().getString(R.string.storage_no_space));
                }
                return false;
            }
            return false;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Each add here has a matching remove in onStop. The subscription, login and
            // background job summaries are re-read because a purchase made in
            // PurchasePremiumActivity, a login change made in another screen or a job that ends
            // happens while this fragment is stopped and not listening.
            PurchaseManager.addBackgroundActivityListener(this);
            Listeners.addLoginChangeListeners(this);
            Listeners.addLanguagesChangeListeners(this);
            Listeners.addTrackSyncChangeListeners(this);
            Listeners.addPremiumAccountChangeListeners(this);
            refreshSubscriptionState();
            refreshLoginState(LoginState.FIRST, null);
            refreshPurchaseRecoveryState();
            refreshRemoveOfflineMapsState();
            refreshRemoveProductsState();
        }

        @Override
        public void onStop() {
            PurchaseManager.removeBackgroundActivityListener(this);
            Listeners.removeLoginChangeListeners(this);
            Listeners.removeLanguagesChangeListeners(this);
            Listeners.removeTrackSyncChangeListeners(this);
            Listeners.removePremiumAccountChangeListeners(this);
            super.onStop();
        }

        @Override
        public void onPremiumAccountChanged() {
            refreshSubscriptionState();
        }

        /**
         * Only the three job kinds shown on this screen cause a refresh, and each one refreshes
         * only its own summary; other values are ignored.
         */
        @Override
        public void onBackgroundActivityChanged(BackgroundActivity backgroundActivity) {
            if (backgroundActivity == BackgroundActivity.PURCHASE_RECOVERY) {
                refreshPurchaseRecoveryState();
            } else if (backgroundActivity == BackgroundActivity.PRODUCTS_REMOVING) {
                refreshRemoveProductsState();
            } else if (backgroundActivity == BackgroundActivity.OFFLINE_MAP_REMOVING) {
                refreshRemoveOfflineMapsState();
            }
        }

        @Override
        public void onLoginChanged(LoginState state, String description) {
            refreshLoginState(state, description);
        }

        /**
         * Shows a result dialog for states that set a title, then rebuilds the account section for
         * the current login. States without a case, such as FIRST and IN_PROGRESS, leave both ids
         * at zero and show no dialog. The text is the message string plus a space, then
         * description when it is not null; LOGIN_FAILED_NO_INTERNET with description "timeout"
         * gives the no-internet message, a space and "timeout".
         */
        protected void refreshLoginState(LoginState state, String description) {
            int messageRecourceId = 0;
            int titleRecourceId = 0;
            switch (state) {
                case LOGIN_FAILED_INVALID_CREDENTIALS:
                    titleRecourceId = R.string.login_fail_invalid_credentials;
                    messageRecourceId = R.string.login_fail_enter_valid_credentials;
                    break;

                case LOGIN_FAILED_TOKEN_MISSING:
                    messageRecourceId = R.string.login_fail_token_missing;
                    titleRecourceId = R.string.oops;
                    break;

                case LOGIN_FAILED_NO_INTERNET:
                    titleRecourceId = R.string.warning;
                    messageRecourceId = R.string.login_fail_no_internet_message;
                    break;

                case LOGIN_FAILED_GENERAL:
                    messageRecourceId = R.string.sync_fail_server_general;
                    titleRecourceId = R.string.oops;
                    break;

                case LOGIN_FAILED_UNKNOWN:
                    messageRecourceId = R.string.login_fail;
                    titleRecourceId = R.string.oops;
                    break;

                case AFTER_REGISTER:
                    messageRecourceId = R.string.register_success;
                    titleRecourceId = R.string.register_success_title;
                    break;
            }
            if (titleRecourceId != 0) {
                StringBuilder sb = new StringBuilder();
                if (messageRecourceId != 0) {
                    sb.append(getString(messageRecourceId)).append(' ');
                }
                if (description != null) {
                    sb.append(description);
                }
                DialogUtils.showSettingsOkDialog(getActivity(), titleRecourceId, sb.toString());
            }

            // Visibility works by adding and removing the same objects. When logged in, the header
            // with the email goes to the top level of the screen and logout goes into the account
            // category; when logged out, login and register go there instead.
            boolean isLogin = AccountManager.isLogin();
            // Found by a literal key, unlike the other preferences, which use string resources.
            PreferenceCategory prefCatgoryAccount = (PreferenceCategory) findPreference("pref_header_account");
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (isLogin) {
                if (prefLoginHeader != null) {
                    prefLoginHeader.setEmailText(AccountManager.getUserEmail());
                    preferenceScreen.addPreference(prefLoginHeader);
                }
                if (prefRegister != null) {
                    prefCatgoryAccount.removePreference(prefRegister);
                }
                if (prefLogout != null) {
                    prefCatgoryAccount.addPreference(prefLogout);
                }
                if (prefLogin != null) {
                    prefCatgoryAccount.removePreference(prefLogin);
                }
            } else {
                if (prefLoginHeader != null) {
                    preferenceScreen.removePreference(prefLoginHeader);
                }
                if (prefRegister != null) {
                    prefCatgoryAccount.addPreference(prefRegister);
                }
                if (prefLogout != null) {
                    prefCatgoryAccount.removePreference(prefLogout);
                }
                if (prefLogin != null) {
                    prefCatgoryAccount.addPreference(prefLogin);
                    // The busy summary appears only while the state is IN_PROGRESS; FIRST,
                    // AFTER_REGISTER and the failure states all show the idle text.
                    prefLogin.setSummary((state != LoginState.IN_PROGRESS) ? R.string.settings_login_summary_idle : R.string.settings_login_summary_busy);
                }
            }
        }

        @Override
        public void onLanguagesChanged(List<Language> languages) {
            refreshLanguagesState(languages);
            // Rebuilds the map type list because the raster entry is offered only for some
            // languages.
            setupMapTypes();
        }

        @Override
        public void onTrackSyncChanged(TrackSyncState state, String description) {
            refreshTrackSync(state, description);
        }

        /**
         * Follows the same dialog rule as refreshLoginState: a dialog appears only for states that
         * set a title. The create, update and local failure states set no message, so their dialog
         * text is the description alone, or empty when it is null. FIRST and IN_PROGRESS show no
         * dialog.
         */
        protected void refreshTrackSync(TrackSyncState state, String description) {
            int messageRecourceId = 0;
            int titleRecourceId = 0;
            switch (state) {
                case FAIL_NO_CONNECTION:
                    messageRecourceId = R.string.sync_fail_no_internet_message;
                    titleRecourceId = R.string.warning;
                    break;

                case FAIL_CREATING_SERVER_TRACKS:
                    titleRecourceId = R.string.sync_fail_server_create_title;
                    break;

                case FAIL_UPDATING_SERVER_TRACKS:
                    titleRecourceId = R.string.sync_fail_server_update_title;
                    break;

                case FAIL_UPDATING_LOCAL_TRACKS:
                    titleRecourceId = R.string.sync_fail_local_title;
                    break;

                case FAIL_GETTING_SERVER_TRACKS:
                    messageRecourceId = R.string.sync_fail;
                    titleRecourceId = R.string.oops;
                    break;

                case FAIL_UNKNOWN:
                    messageRecourceId = R.string.sync_fail_server_general;
                    titleRecourceId = R.string.oops;
                    break;

                case NOT_LOGGED:
                    messageRecourceId = R.string.sync_need_login;
                    titleRecourceId = R.string.warning;
                    break;

                case SYNCED:
                    messageRecourceId = R.string.sync_success;
                    titleRecourceId = R.string.sync_label;
                    break;
            }
            if (titleRecourceId != 0) {
                StringBuilder sb = new StringBuilder();
                if (messageRecourceId != 0) {
                    sb.append(getString(messageRecourceId)).append(' ');
                }
                if (description != null) {
                    sb.append(description);
                }
                DialogUtils.showSettingsOkDialog(getActivity(), titleRecourceId, sb.toString());
            }

            if (prefTrackSync != null) {
                // The busy summary appears only for IN_PROGRESS; every other state, failures
                // included, shows idle.
                prefTrackSync.setSummary((state != TrackSyncState.IN_PROGRESS) ? R.string.settings_track_sync_summary_idle : R.string.settings_track_sync_summary_busy);
            }
        }

        /**
         * Joins the localized language names in list order with ", ", so two languages give
         * "<name1>, <name2>" and an empty list gives an empty summary.
         */
        protected void refreshLanguagesState(List<Language> languages) {
            if (prefLanguages != null) {
                StringBuilder languagesSuffix = new StringBuilder();
                for (Language language : languages) {
                    if (languagesSuffix.length() > 0) {
                        languagesSuffix.append(", ");
                    }
                    languagesSuffix.append(getString(language.getResourceId()));
                }
                prefLanguages.setSummary(languagesSuffix.toString());
            }
        }

        /**
         * Reads the premium product from the database each time it runs. When the product counts
         * as purchased, the summary shows its end date formatted as dd.MM.yyyy; otherwise it shows
         * the product price.
         */
        private void refreshSubscriptionState() {
            ProductInfo premiumProduct = DB.loadPremiumProductInfo();
            if (AppUtil.isPremiumServicePurchased(premiumProduct)) {
                Date premiumEnd = AppUtil.getPremiumServiceEnd(premiumProduct);
                String premiumEndLabel = CalendarUtils.format(premiumEnd, "dd.MM.yyyy");
                prefSubscriptions.setSummary(getString(R.string.settings_purchase_subscription_premium, premiumEndLabel));
            } else {
                prefSubscriptions.setSummary(getString(R.string.settings_purchase_subscription_buy, premiumProduct.getPrice()));
            }
        }

        private void refreshPurchaseRecoveryState() {
            if (prefRecovery != null) {
                // The summary reads busy while PurchaseManager reports a recovery job running and
                // idle otherwise.
                prefRecovery.setSummary(getString(PurchaseManager.isBackgroundActivity(BackgroundActivity.PURCHASE_RECOVERY) ? R.string.settings_purchase_recovery_summary_busy : R.string.settings_purchase_recovery_summary_idle));
            }
        }

        private void refreshRemoveOfflineMapsState() {
            if (prefRemoveOfflineMaps != null) {
                // Integer division truncates to whole mebibytes: 1,572,864 bytes gives 1, and
                // anything under 1,048,576 bytes gives 0.
                long downloadedMapSizeMb = AppUtil.getDownloadedMapsSize().longValue() / (1024 * 1024);
                String downloadedMapSizeStringMb = StringUtils.fmtNumber(downloadedMapSizeMb, "###0");
                prefRemoveOfflineMaps.setSummary(PurchaseManager.isBackgroundActivity(BackgroundActivity.OFFLINE_MAP_REMOVING) ? getString(R.string.settings_remove_offline_maps_summary_busy) : getString(R.string.settings_remove_offline_maps_summary_idle, downloadedMapSizeStringMb));
            }
        }

        private void refreshRemoveProductsState() {
            if (prefRemoveProducts != null) {
                long downloadedProductsSizeMb = 0;
                // Raw byte sizes are summed first and divided once, so many small products still
                // add up before the total is truncated.
                for (ProductInfo product : DB.listDownloadedProducts()) {
                    downloadedProductsSizeMb += product.getSize();
                }
                downloadedProductsSizeMb = downloadedProductsSizeMb / (1024 * 1024);
                String downloadedProductsSizeStringMb = StringUtils.fmtNumber(downloadedProductsSizeMb, "###0");
                prefRemoveProducts.setSummary(PurchaseManager.isBackgroundActivity(BackgroundActivity.PRODUCTS_REMOVING) ? getString(R.string.settings_remove_products_summary_busy) : getString(R.string.settings_remove_products_summary_idle, downloadedProductsSizeStringMb));
            }
        }

        /**
         * Replaces the first "{lng}" in the URL with the code of the Language found for the device
         * locale language, with CS passed as the second argument. The braces are escaped because
         * replaceFirst takes a regular expression, and later occurrences stay unchanged.
         */
        private String replaceUrl(String url) {
            return (url.replaceFirst("\\{lng\\}", Language.fromStringCode(Locale.getDefault().getLanguage(), Language.CS).getStringCode()));
        }

        /**
         * Returns false and shows a short toast when AppUtil reports no network, and true
         * otherwise.
         */
        private boolean checkconnection() {
            if(!AppUtil.isNetworkAvailable(getActivity().getApplicationContext(),true)){
                Toasts.showShortToast(R.string.unavailable_without_connection);
                return false;
            } else return true;
        }

        /**
         * Compares the resource string with the preference key; a preference with a null key never
         * matches.
         */
        private boolean is(Preference preference, int resId) {
            return getString(resId).equals(preference.getKey());
        }


        /**
         * Estimates the bytes to move as the app files size reported for the toExternal flag plus
         * the Mapbox offline database file, and requires the target to have strictly more free
         * space. With 500 MB of files and a 200 MB database, 701 MB free passes and exactly 700 MB
         * fails. A missing database file counts as length 0, and external storage fails outright
         * when no secondary storage is available.
         */
        private boolean isEnoughSpaceForCopy(boolean toExternal) {
            boolean enoughSpace = true;

            String cacheDatabasePath = FileSource.getCachePath(getActivity()) + File.separator + "mbgl-offline.db";
            long offlineDatabaseSize = (new File(cacheDatabasePath)).length();
            long sumFileSize = AppUtil.getAppFilesSize(toExternal) + offlineDatabaseSize;

            if (toExternal) {

                // copy to external
                if (StorageHelper.getInstance().isSecondaryExternalStorageAvailable()) {

                    // we have external card
                    if (StorageHelper.getInstance().spaceAvailableAtSecondaryExternalStorage(0) <= sumFileSize)
                        enoughSpace = false;

                } else {
                    // external card is not available
                    enoughSpace = false;
                }

            } else {
                // copy to internal
                if (StorageHelper.getInstance().spaceAvailableAtPrimaryStorage(0) <= sumFileSize)
                    enoughSpace = false;
            }
            return enoughSpace;
        }


        /**
         * Builds the storage list with internal storage always first, and adds the SD card second
         * only when secondary storage is available, labelled with its free space. Above 1 GiB the
         * label uses GB with one decimal, so 2,147,483,648 bytes gives "2.0 GB"; smaller amounts
         * use whole MB, so 536,870,912 bytes gives "512 MB". String.format uses the default
         * locale, so the decimal separator can differ.
         */
        private void initStoragePreference() {
            ListPreference preferenceStorage = (ListPreference) findPreference(getString(R.string.settings_key_preffered_storage));
            preferenceStorage.setOnPreferenceChangeListener(this);

            List<String> pareValues = new ArrayList<String>();
            List<String> pareLabels = new ArrayList<String>();

            // by default
            String externalLabel = "";
            pareValues.add(getString(R.string.storage_internal_key));
            pareLabels.add(getString(R.string.storage_internal));

            if (StorageHelper.getInstance().isSecondaryExternalStorageAvailable()) {
                long avaliableExternalSpace = StorageHelper.getInstance().spaceAvailableAtSecondaryExternalStorage(0);
                String freeSpaceLabel = String.format("%.0f MB", avaliableExternalSpace / (1024 * 1024f));
                if (avaliableExternalSpace > 1024 * 1024 * 1024) {
                    freeSpaceLabel = String.format("%.1f GB", avaliableExternalSpace / (1024 * 1024 * 1024f));
                }
                pareValues.add(getString(R.string.storage_sdcard_key));
                externalLabel = getString(R.string.storage_sdcard) + " (" + freeSpaceLabel + ")";
                pareLabels.add(externalLabel);
            }


            boolean isExternalStorage = ZenreLia.App.getPreferences().isPreferredExternalStorage();
            // The selection and summary come from the stored preference and are independent of
            // which entries were just built.
            preferenceStorage.setValue(isExternalStorage ? getString(R.string.storage_sdcard_key) : getString(R.string.storage_internal_key));
            preferenceStorage.setSummary(isExternalStorage ? externalLabel : getString(R.string.storage_internal));
            // Both lists always get the same number of items, so either size fits the arrays.
            preferenceStorage.setEntries(pareLabels.toArray(new String[pareValues.size()]));
            preferenceStorage.setEntryValues(pareValues.toArray(new String[pareLabels.size()]));
        }
    }
}
