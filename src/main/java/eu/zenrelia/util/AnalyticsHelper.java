/*
 * Records named analytics events with Firebase Analytics. Most public methods build a fresh
 * Bundler of key-value parameters and pass it with an event name to log. log appends the cached
 * oneSignalId read from the manifest, then sends the bundle, and sends nothing when the Firebase
 * instance is null. Bundler wraps an Android Bundle, picks the put method from the boxed argument
 * type, and shortens long strings. The only state shared between calls is the static oneSignalId.
 */
package eu.zenrelia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.eternal.util.CalendarUtils;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;

import java.util.Date;
import java.util.List;

public class AnalyticsHelper {


    /**
     * Static, so one value serves every event for the lifetime of the class; only log writes it.
     */
    private static String oneSignalId;

    /**
     * The oneSignalId is read from the manifest metadata once and cached in a static field, so
     * later events skip the lookup. Any exception during the lookup, including a missing metaData
     * bundle, caches the fallback string and stops further lookups. If the key is simply absent,
     * the cast yields null, nothing is cached and the lookup repeats on the next event.
     */
    private static void log(String type, Bundler bundler){
        FirebaseAnalytics firebase = ZenreLia.App.getFA();
        if (oneSignalId == null) {
            try {
                ApplicationInfo ai = ZenreLia.App.getContext().getPackageManager().getApplicationInfo(ZenreLia.App.getContext().getPackageName(), PackageManager.GET_META_DATA);
                oneSignalId = (String) ai.metaData.get("onesignal_app_id");
            } catch (Exception e) {
                oneSignalId = "unknow";
            }
        }
        // When the key is absent the field stays null, and this guard keeps that null out of
        // Bundler.add, whose length check would throw on it.
        if (oneSignalId != null) {
            bundler.add("oneSignalId", oneSignalId);
        }

        // FIREBASE
        if (firebase != null){
            // This is the same Bundle the event method filled. When getFA returns null, the
            // parameters, including oneSignalId, are built but never sent.
            firebase.logEvent(type, bundler.get());
        }
    }
    private static Bundler createBundler(){
        // A new Bundler for each call keeps parameters from one event out of the next, since log
        // adds oneSignalId into whatever bundle it receives.
        return new Bundler();
    }
    public static void logProductOpenSuccess(String name, Long guid){
        // guid must be non-null: add(String, Long) unboxes it for putLong, so a null Long throws
        // NullPointerException before anything is logged. The same holds for the Long guids in
        // logProductSelect and logPageOpenSuccess/Fail.
        log("product_open_success", createBundler().add("product_name", name).add("product_guid", guid));
    }
    public static void logImportExternalTrackSuccess(){
        log("import_external_track_success", createBundler());
    }
    public static void logImportExternalTrackFail(){
        log("import_external_track_fail", createBundler());
    }
    public static void logImportExternalPageFail(){
        log("import_external_page_fail", createBundler());
    }
    public static void logSearch(String term){
        log("search", createBundler().add("search_term", term));
    }

    public static void logShare(){
        // This method and logShareTrack both send the event name share. Only content_type,
        // application here versus route there, tells them apart.
        log("share", createBundler().add("content_type", "application").add("item_id", "recommendation"));
    }
    public static void logShareTrack(String packageName){
        log("share", createBundler().add("content_type", "route").add("item_id", packageName));
    }
    public static void logStoreTrack(String packageName){
        log("store_track", createBundler().add("content_type", "route").add("item_id", packageName));
    }
    public static void logRevertTrack(String packageName){
        log("revert_track", createBundler().add("content_type", "route").add("item_id", packageName));
    }
    public static void logSubscriptionAlreadyPurchased(){
        log("subscription_already_purchased", createBundler());
    }
    public static void logSubscriptionStartPurchasing(){
        log("subscription_start_purchasing", createBundler());
    }
    public static void logRecordingStartFail_noLocation(){
        log("recording_start_fail", createBundler().add("problem", "no_user_location"));
    }
    public static void logRecordingStartSuccess(){
        log("recording_start_scuccess", createBundler());
    }
    public static void logRecordingPause(){
        log("recording_pause", createBundler());
    }
    public static void logRecordingResume(){
        log("recording_resume", createBundler());
    }
    public static void logRecordingAddPhotoPoi(){
        log("recording_add_photo_poi", createBundler());
    }
    public static void logRecordingAddTextPoi(){
        log("recording_add_text_poi", createBundler());
    }
    public static void logRecordingDiscart(){
        log("recording_discart", createBundler());
    }
    public static void logRecordingSaveSuccess(){
        log("recording_save_success", createBundler());
    }
    public static void logRecordingSaveFail(){
        log("recording_save_fail", createBundler());
    }
    public static void logMapBoxLoading(){
        log("mapbox_loading", createBundler());
    }
    public static void logMapBoxFinishLoading(){
        log("mapbox_finish", createBundler());
    }
    public static void logOfflineMode(boolean isOffline){
        // On and off are sent as two separate event names rather than one event with a boolean
        // parameter.
        if(isOffline)
            log("set_offline_mode_on", createBundler());
        else
            log("set_offline_mode_off", createBundler());
    }
    public static void logChangePreferedLanguages(List<Language> langs){
        // Joins the language codes with commas and no trailing separator, so codes x then y give
        // "x,y". A null or empty list sends an empty string. A joined string longer than 100
        // characters is shortened by Bundler.
        StringBuilder langsBuilder = new StringBuilder();
        if (EmptinessChecker.isNotEmpty(langs)) {
            for (Language lang : langs) {
                if(langsBuilder.length() > 0) {
                    langsBuilder.append(",");
                }
                langsBuilder.append(lang.getCode());
            }
        }
        log("change_prefered_languages", createBundler().add("langs_order", langsBuilder.toString()));
    }
    public static void logRoutingStartSearching(int pointsCount){
        // The int boxes to Integer, so it goes through add(String, Integer) and putInt. The long
        // intervals in logOfflineUsage and logMapUsage box to Long and use putLong.
        log("routing_start_searching", createBundler().add("points_number", pointsCount));
    }
    public static void logRoutingSearchSuccess(int routesCount){
        log("routing_search_success", createBundler().add("routes_count", routesCount));
    }public static void logRoutingSearchFail(String error){
        log("routing_search_fail", createBundler().add("error", error));
    }

    public static void logPickerCurrentLocation() {
        log("picker_current_location", createBundler());
    }
    public static void logPickerMapLocation() {
        log("picker_map_location", createBundler());
    }
    public static void logPickerShowSearchResults(int size) {
        log("picker_show_search_results", createBundler().add("count",size));
    }
    public static void logProductSelect(String productName, Long productGuid) {
        log("product_select", createBundler().add("product_name", productName).add("product_guid", productGuid));
    }
    public static void logImportPlaceMarkSuccess(String placemarkName) {
        log("import_placemark_success", createBundler().add("placemark_name", placemarkName));
    }
    public static void logPushOfflineRegionToQueue() {
        log("push_offline_region_to_queue", createBundler());
    }
    public static void logErrorMaximumOfflineTilesLimit() {
        log("error_maximum_offline_tiles_limit", createBundler());
    }

    public static void logOfflineAddRegion(String regionName, String layer) {
        log("add_offline_region", createBundler().add("tile_id", regionName).add("style_url",layer));
    }
    public static void logOfflineAddRegionError(String regionName, String layer) {
        log("error_add_offline_region", createBundler().add("tile_id", regionName).add("style_url",layer));
    }
    public static void logOfflineDownloadComplete(String regionName) {
        log("complete_offline_region", createBundler().add("tile_id", regionName));
    }
    public static void logOfflineDownloadResume(String regionName) {
        log("download_offline_region", createBundler().add("tile_id", regionName));
    }

    public static void logMapHeadingTurnOn() {
        log("map_heading_turn_on", createBundler());
    }

    public static void logMapHeadingTurnOff() {
        log("map_heading_turn_off", createBundler());
    }
    public static void logMapFollowTurnOn() {
        log("map_follow_turn_on", createBundler());
    }
    public static void logChapterOpenFail(Page page) {
        // A null page skips the event entirely. The three page methods below use the same guard.
        if(page != null)
            log("chapter_open_fail", createBundler().add("chapter_name", page.getName()).add("chapter_guid", page.getGuid()));
    }
    public static void logChapterOpenSuccess(Page page) {
        if(page != null)
            log("chapter_open_success", createBundler().add("chapter_name", page.getName()).add("chapter_guid", page.getGuid()));
    }

    public static void logPageSelectFail(Page page) {
        if(page != null)
            log("page_select_fail", createBundler().add("page_name", page.getName()).add("page_guid", page.getGuid()));
    }

    public static void logPageSelectSuccess(Page page) {
        if(page != null)
            log("page_select_success", createBundler().add("page_name", page.getName()).add("page_guid", page.getGuid()));
    }

    public static void logPageOpenSuccess(String pageName, Long guid) {
        log("page_open_success", createBundler().add("page_name", pageName).add("page_guid", guid));
    }
    public static void logPageOpenFail(String pageName, Long guid) {
        log("page_open_fail", createBundler().add("page_name", pageName).add("page_guid", guid));
    }

    public static void logSubscriptionOneYearPurchased(Date date) {
        // The date is sent as text in day.month.year hour:minute:second form, 19 characters, well
        // under Bundler's string limit.
        log("subscription_one_year_purchased", createBundler().add("original_transaction_date", CalendarUtils.format(date, "dd.MM.yyyy HH:mm:ss")));
    }


    /**
     * This overload shares the name logPageOpenFail with the (String, Long) version and is chosen
     * by its two Date arguments. It sends subscription_save_expiration_date with both dates in the
     * same text format.
     */
    public static void logPageOpenFail(Date bought, Date expiration) {
        log("subscription_save_expiration_date", createBundler().add("current_date", CalendarUtils.format(bought, "dd.MM.yyyy HH:mm:ss")).add("expiration_date", CalendarUtils.format(expiration, "dd.MM.yyyy HH:mm:ss")));
    }

    public static void logSubscriptionPurchasingError(String errorMsg, String packageName) {
        // Errors for any other product id are not logged, and neither is a null packageName, which
        // is safe here because the constant is the receiver of equals.
        if("eu.zenrelia.guides.one_year_remove_ads_1_1".equals(packageName))
            log("subscription_purchasing_error", createBundler().add("error", errorMsg));
    }
    public static void logSubscriptionPurchasingCanceled(String packageName) {

        if("eu.zenrelia.guides.one_year_remove_ads_1_1".equals(packageName))
            log("subscription_purchasing_canceled", createBundler());
    }

    public static void logSubscriptionCanNotMakePayments() {
        log("subscription_can_not_make_payments", createBundler());
    }

    public static void logAppRatingAccepted(int rating) {
        log("app_rating_accepted", createBundler().add("rating", rating));
    }

    public static void logOfflineUsage(boolean isOffline, long mills) {
        // The country code comes from the current configuration locale, upper-cased, the same way
        // as in logMapUsage.
        String country = ZenreLia.App.getContext().getResources().getConfiguration().locale.getCountry().toUpperCase();
        log("offline_mode_usage", createBundler().add("offline", isOffline).add("interval", mills).add("country", country));
    }
    public static void logMapUsage(MapType type, long mills) {
        String country = ZenreLia.App.getContext().getResources().getConfiguration().locale.getCountry().toUpperCase();
        // type must be non-null, since getStyleUrl is called on it directly. A style URL longer
        // than 100 characters is shortened by Bundler.
        log("map_style_usage", createBundler().add("map_style_url", type.getStyleUrl()).add("interval", mills).add("country", country));
    }

    public static void logAppRatingCommented(String text) {
        Bundler bundler = createBundler();
        // Null or empty text adds no comment parameters, but app_rating_commented is still logged
        // with only oneSignalId.
        if(StringUtils.isNotEmpty(text)) {
            int i = 0;
            int maxchars = 100;
            // split the comment into numbered parameters of at most 100 characters
            while (text.length() > maxchars) {
                // For a 250-character text, comment0 holds characters 0–99 and comment1 holds
                // 100–199, and the loop stops with 50 left, which become comment2. Chunks of
                // exactly 100 pass Bundler's "> 100" check unshortened.
                bundler.add("comment" + i, text.substring(0, maxchars));
                text = text.substring(maxchars);
                i++;
            }
            // After the loop the remainder is 1 to 100 characters long.
            if (StringUtils.isNotEmpty(text)) {
                bundler.add("comment" + i, text);
            }
        }
        log("app_rating_commented", bundler);
    }

    /**
     * Each add returns this so calls can chain. There are no primitive overloads, so Java boxes
     * int, long and boolean arguments to Integer, Long and Boolean and picks the matching add.
     */
    private static class Bundler{
        Bundle params = new Bundle();
        /**
         * The Long, Boolean and Integer overloads unbox their value for the put call, so a null
         * argument throws NullPointerException.
         */
        public Bundler add(String key, Long value){
            params.putLong(key, value);
            return this;
        }

        public Bundler add(String key, Boolean value) {
            params.putBoolean(key, value);
            return this;
        }

        public Bundler add(String key, Integer value) {
            params.putInt(key, value);
            return this;
        }

        public Bundler add(String key, String value) {
            String safeValue = value;
            // A string longer than 100 characters keeps only its first 99, so a 150-character
            // value is stored as characters 0–98, while a value of exactly 100 is stored whole.
            // value must be non-null because length() is called on it.
            if(value.length() > 100){
                safeValue = value.substring(0, 99);
            }
            params.putString(key, safeValue);
            return this;
        }

        public Bundle get() {
            // Returns the live Bundle field itself, so an add after get changes the Bundle already
            // returned.
            return params;
        }
    }
}
