/*
 * Three static helpers call a routing server whose base URL comes from a string resource: search
 * turns a place query into map pins, navigate turns an ordered list of places into a one-track,
 * one-segment Gpx built from the first route's step geometry, and loadProfile posts a path and
 * collects integer altitudes. Each helper first calls initOneSignalId so the cached id can go into
 * the query string, and all of them share one OkHttpClient. Calls use execute, which blocks the
 * calling thread until the reply arrives. Responses are read with a lenient streaming JsonReader,
 * exceptions are logged rather than thrown, and body and response are closed in finally.
 */
package eu.zenrelia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import cz.eternal.location.Locator;
import cz.eternal.util.IOUtils;
import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.enums.NavigationType;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.PoiType;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpServices {


    private static final String TAG = HttpServices.class.getSimpleName();


    /**
     * Cached once read, shared by all requests; it stays null if reading fails or the key is
     * absent, so the next initOneSignalId call tries again.
     */
    private static String oneSignalId = null;

    /**
     * Shared by all three requests; only write and read timeouts are set (30 s each), and the
     * connect timeout keeps the builder default.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Content type for the POST body that loadProfile builds by hand.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Reads the OneSignal app id from the application meta-data
     */
    public static void initOneSignalId() {
        // Reads at most once while the value is still null, so the package manager is not queried
        // for every request.
        if (oneSignalId == null) {
            try {
                // GET_META_DATA is needed for ai.metaData to be filled; without it metaData is
                // null and the next line throws.
                ApplicationInfo ai = ZenreLia.App.getContext().getPackageManager().getApplicationInfo(ZenreLia.App.getContext().getPackageName(), PackageManager.GET_META_DATA);
                // A missing meta-data bundle or a value that is not a String ends up in the catch
                // below, leaving the field null.
                oneSignalId = (String) ai.metaData.get("onesignal_app_id");
            } catch (Exception ex) {
                Log.e(TAG, "Problem with reading oneSignalId", ex);
            }
        }
    }

    /**
     * Search locations
     *
     * @param place
     */
    public static List<Pin> search(String place) {

        Request request;
        Response response = null;
        ResponseBody body = null;

        // Returned in every case: empty on a non-200 status, on an early failure or when no
        // feature qualifies, and holding the pins added so far if parsing fails partway.
        List<Pin> pins = new ArrayList<>();

        try {

            initOneSignalId();

            String url = ZenreLia.App.getContext().getString(R.string.routing_server_base_url) + "services/photon";

            // HttpUrl.parse returns null for a malformed base URL; the resulting
            // NullPointerException is caught and an empty list is returned.
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

            // The query text is percent-encoded by the builder, so spaces or commas in place need
            // no escaping here.
            builder.addQueryParameter("q", place);
            builder.addQueryParameter("oneSignalId", oneSignalId);
            url = builder.build().toString();
            request = new Request.Builder()
                    .url(url)
                    .build();
            response = client.newCall(request).execute();
            // Any other status returns the empty list without a log entry.
            if (response.code() == 200) {
                body = response.body();
                JsonReader jsonReader = new Gson().newJsonReader(new InputStreamReader(new BufferedInputStream(body.byteStream(), 2000), "UTF-8"));
                jsonReader.setLenient(true);
                // Expected shape: a root object whose features array holds objects with properties
                // and geometry.coordinates as [lon, lat]. Every other name is skipped.
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // After the array is consumed, continue jumps past the skipValue call below,
                    // which would otherwise swallow the next value.
                    if (name.equals("features")) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            // Reset for each feature. Empty strings let absent properties drop out
                            // of the address, and null coordinates let the check below reject
                            // features without geometry.
                            Long osmId = null;
                            String osmKey = "";
                            String osmValue = "";
                            String street = "";
                            String houseNumber = "";
                            String placeName = "";
                            String city = "";
                            String country = "";
                            Double latitude = null;
                            Double longitude = null;
                            while (jsonReader.hasNext()) {
                                String baseName = jsonReader.nextName();
                                if (baseName.equals("properties")) {
                                    jsonReader.beginObject();
                                    while (jsonReader.hasNext()) {
                                        String propertyName = jsonReader.nextName();
                                        if (propertyName.equals("osm_id")) {
                                            osmId = jsonReader.nextLong();
                                        } else if (propertyName.equals("name")) {
                                            placeName = jsonReader.nextString();
                                        } else if (propertyName.equals("street")) {
                                            street = jsonReader.nextString();
                                        } else if (propertyName.equals("housenumber")) {
                                            houseNumber = jsonReader.nextString();
                                        } else if (propertyName.equals("city")) {
                                            city = jsonReader.nextString();
                                        } else if (propertyName.equals("country")) {
                                            country = jsonReader.nextString();
                                        } else if (propertyName.equals("osm_value")) {
                                            osmValue = jsonReader.nextString();
                                        } else if (propertyName.equals("osm_key")) {
                                            osmKey = jsonReader.nextString();
                                        } else {
                                            // Unknown properties must be skipped so the reader
                                            // stays aligned on the next name.
                                            jsonReader.skipValue();
                                        }
                                    }
                                    jsonReader.endObject();
                                } else if (baseName.equals("geometry")) {
                                    jsonReader.beginObject();
                                    while (jsonReader.hasNext()) {
                                        String geometryName = jsonReader.nextName();
                                        if (geometryName.equals("coordinates")) {
                                            jsonReader.beginArray();
                                            // The pair is longitude first. endArray expects
                                            // exactly two numbers, so a third would throw and end
                                            // the search with only the pins gathered so far.
                                            longitude = jsonReader.nextDouble();
                                            latitude = jsonReader.nextDouble();
                                            jsonReader.endArray();
                                        } else {
                                            jsonReader.skipValue();
                                        }
                                    }
                                    jsonReader.endObject();
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endObject();
                            // Street and house number join with a space: "Main" and "5" give "Main
                            // 5"; if only one is present, it is used alone.
                            String streetAndHouseNumber = "";
                            if (StringUtils.isNotEmpty(street) && StringUtils.isNotEmpty(houseNumber)) {
                                streetAndHouseNumber = street + " " + houseNumber;
                            } else if (StringUtils.isNotEmpty(street)) {
                                streetAndHouseNumber = street;
                            } else if (StringUtils.isNotEmpty(houseNumber)) {
                                streetAndHouseNumber = houseNumber;
                            }
                            // Non-empty parts are joined with ", " in the order name, street,
                            // city, country. For example, "Cafe", "Main 5", "Town", "Land" give
                            // "Cafe, Main 5, Town, Land".
                            ArrayList<CharSequence> addressParts = new ArrayList<>();
                            if (StringUtils.isNotEmpty(placeName)) {
                                addressParts.add(placeName);
                            }
                            if (StringUtils.isNotEmpty(streetAndHouseNumber)) {
                                addressParts.add(streetAndHouseNumber);
                            }
                            if (StringUtils.isNotEmpty(city)) {
                                addressParts.add(city);
                            }
                            if (StringUtils.isNotEmpty(country)) {
                                addressParts.add(country);
                            }
                            String addressFormatted = TextUtils.join(", ", addressParts);
                            // The lookup key is osmKey + ":" + osmValue, or just ":" when both are
                            // absent. A result of -1 means the type is not known, and the feature
                            // is dropped.
                            int legendId = PoiType.resolveLegendIdByOsmValue(osmKey+":"+osmValue);
                            if (legendId != -1) {
                                // The icon is found in two steps: legend id to super type, then
                                // super type to icon.
                                int superTypeId = PoiType.resolveSuperTypeByLegendId(legendId);
                                int iconId = PoiType.resolveIconBySuperType(superTypeId);
                                // A feature with a known type is still dropped if it has no
                                // address text or lacks either coordinate.
                                if (StringUtils.isNotEmpty(addressFormatted)
                                        && latitude != null
                                        && longitude != null) {
                                    pins.add(Pin.of(addressFormatted,
                                            latitude,
                                            longitude,
                                            iconId,
                                            R.drawable.location_add,
                                            true,
                                            false));
                                }
                            }
                        }
                        jsonReader.endArray();
                        continue;
                    }
                    jsonReader.skipValue();
                }
                jsonReader.endObject();
            }
        } catch (Exception ex) {
            // Pins added before the failure are kept in the returned list.
            Log.e(TAG, "Error while searching", ex);
        } finally {
            // The body is closed before the response; either may still be null if the failure came
            // before it was assigned.
            IOUtils.closeSilently(body);
            IOUtils.closeSilently(response);
        }
        return pins;
    }


    /**
     * Navigate locations
     *
     * @param navigationPlaces
     * @param navigationType
     */
    public static Gpx navigate(List<NavigationPlace> navigationPlaces, NavigationType navigationType) {

        Request request;
        Response response = null;
        ResponseBody body = null;

        // Stays null on a non-200 status. On status 200 a Gpx is created even if the reply
        // contains no points.
        Gpx gpx = null;

        try {

            initOneSignalId();

            String url = ZenreLia.App.getContext().getString(R.string.routing_server_base_url) + "services/route2";

            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

            // Builds "lon,lat" for each place, with formatGEO called at 6 digits, separated by the
            // text %3B. An empty list sends an empty loc, and the get(0) in the 200 branch then
            // throws, so null is returned.
            StringBuilder locs = new StringBuilder();
            for (NavigationPlace navigationPlace : navigationPlaces) {
                locs.append(Locator.formatGEO(navigationPlace.getLongitude(), 6));
                locs.append(",");
                locs.append(Locator.formatGEO(navigationPlace.getLatitude(), 6));
                // Compares by reference with the last element, so no separator follows the final
                // place.
                if (navigationPlace != navigationPlaces.get(navigationPlaces.size()-1)) {
                    locs.append("%3B");
                }
            }
            builder.addQueryParameter("loc", locs.toString());
            // With overview off, the only source of points is each step's geometry, which is why
            // steps=true is required.
            builder.addQueryParameter("geometries", "geojson");
            builder.addQueryParameter("overview", "false");
            builder.addQueryParameter("alternatives", "false");
            builder.addQueryParameter("steps", "true");
            builder.addQueryParameter("oneSignalId", oneSignalId);
            // A null navigationType throws here; the exception is caught and null is returned.
            builder.addQueryParameter("type", navigationType.getCode());
            url = builder.build().toString();
            // Logged before the request is sent, so every attempt is counted whatever its outcome.
            AnalyticsHelper.logRoutingStartSearching(navigationPlaces.size());
            request = new Request.Builder()
                    .url(url)
                    .build();
            response = client.newCall(request).execute();
            // Only status 200 is parsed; any other status logs a failure with its code, and gpx
            // stays null.
            if (response.code() == 200) {
                body = response.body();
                JsonReader jsonReader = new Gson().newJsonReader(new InputStreamReader(new BufferedInputStream(body.byteStream(), 2000), "UTF-8"));
                jsonReader.setLenient(true);
                jsonReader.beginObject();
                gpx = new Gpx();
                // Walk is the default, so navigation types other than car, walk and cycle produce
                // a walking track.
                PageType pageType = PageType.TRACK_CUSTOM_WALK;
                if (navigationType == NavigationType.TRACK_CAR) {
                    pageType = PageType.TRACK_CUSTOM_CAR;
                } else if (navigationType == NavigationType.TRACK_WALK) {
                    pageType = PageType.TRACK_CUSTOM_WALK;
                } else if (navigationType == NavigationType.TRACK_CYCLE) {
                    pageType = PageType.TRACK_CUSTOM_BIKE;
                }
                gpx.setPageType(pageType);
                // Named "first -> last" after the names of the first and last places.
                gpx.setName(navigationPlaces.get(0).getName() + " -> " + navigationPlaces.get(navigationPlaces.size()-1).getName());
                // A single trek and a single segment are added before parsing begins; every point
                // from every leg and step goes through gpx.addTrekPoint.
                Gpx.GpxTrek gpxTrek = new Gpx.GpxTrek();
                gpx.addTrek(gpxTrek);
                Gpx.GpxTrekSegment gpxTrekSegment = new Gpx.GpxTrekSegment();
                gpx.addTrekSegment(gpxTrekSegment);
                // These hold the last stored point across all legs and steps. Starting at 0,0
                // means a first coordinate of exactly 0,0 is skipped too.
                double prevLat = 0;
                double prevLon = 0;
                // routes
                while (jsonReader.hasNext()) {
                    String routesName = jsonReader.nextName();
                    if (routesName.equals("routes")) {
                        jsonReader.beginArray();
                        // routes > array, only the first route is read
                        if (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            // routes > array > legs
                            while (jsonReader.hasNext()) {
                                String routeName = jsonReader.nextName();
                                if (routeName.equals("legs")) {
                                    jsonReader.beginArray();
                                    // routes > array > legs > array
                                    while (jsonReader.hasNext()) {
                                        jsonReader.beginObject();
                                        // routes > array > legs > array > object
                                        while (jsonReader.hasNext()) {
                                            String routeObjectName = jsonReader.nextName();
                                            // Other leg fields are skipped; the points come only
                                            // from the steps.
                                            if(routeObjectName.equals("steps")) {
                                                jsonReader.beginArray();
                                                // routes > array > legs > array > object > steps
                                                while (jsonReader.hasNext()) {
                                                    jsonReader.beginObject();
                                                    // routes > array > legs > array > object > steps > object
                                                    while (jsonReader.hasNext()) {
                                                        String stepObjectName = jsonReader.nextName();
                                                        if (stepObjectName.equals("geometry")) {
                                                            jsonReader.beginObject();
                                                            // routes > array > legs > array > object > steps > object > geometry
                                                            while (jsonReader.hasNext()) {
                                                                String geometryName = jsonReader.nextName();
                                                                if (geometryName.equals("coordinates")) {
                                                                    jsonReader.beginArray();
                                                                    // routes > array > legs > array > object > steps > object > geometry > coordinates > array
                                                                    while (jsonReader.hasNext()) {
                                                                        jsonReader.beginArray();
                                                                        // routes > array > legs > array > object > steps > object > geometry > coordinates > coord
                                                                        // lon then lat
                                                                        Double lon = jsonReader.nextDouble();
                                                                        Double lat = jsonReader.nextDouble();
                                                                        // Only consecutive duplicates are removed. For
                                                                        // example, [16.6,49.19], [16.6,49.19], [16.61,49.19]
                                                                        // store two points, which also drops a step's first
                                                                        // point when it repeats the previous step's last.
                                                                        if (prevLat != lat.doubleValue() || prevLon != lon.doubleValue()) {
                                                                            prevLon = lon;
                                                                            prevLat = lat;
                                                                            Gpx.GpxTrekPoint gpxTrekPoint = new Gpx.GpxTrekPoint();
                                                                            gpxTrekPoint.setLatitude(lat);
                                                                            gpxTrekPoint.setLongitude(lon);
                                                                            gpx.addTrekPoint(gpxTrekPoint);
                                                                        } else {
                                                                            Log.d("ZenreLia", "Skip coord.");
                                                                        }
                                                                        jsonReader.endArray();
                                                                    }
                                                                    jsonReader.endArray();
                                                                } else {
                                                                    jsonReader.skipValue();
                                                                }
                                                            }
                                                            jsonReader.endObject();
                                                        } else {
                                                            jsonReader.skipValue();
                                                        }
                                                    }
                                                    jsonReader.endObject();
                                                }
                                                // steps end
                                                jsonReader.endArray();
                                            } else {
                                                jsonReader.skipValue();
                                            }
                                        }
                                        // object end
                                        jsonReader.endObject();
                                    }
                                    // legs end
                                    jsonReader.endArray();
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                            // route object end
                            jsonReader.endObject();
                        }
                        // routes > array end
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                // root object end
                jsonReader.endObject();

                // Success is reported with the number of points actually stored.
                AnalyticsHelper.logRoutingSearchSuccess(Gpx.getPointsCount(gpx));

            } else {
                AnalyticsHelper.logRoutingSearchFail("HTTP STATUS " + response.code());
            }

        } catch (Exception ex) {

            // A failure discards any points already parsed, so the caller gets either a complete
            // track or null.
            gpx = null;

            Log.e(TAG, "Error while searching track", ex);

            // The failure goes to the log, the app's error handler and analytics; the analytics
            // reason is the exception message, which may be null.
            eu.zenrelia.Error.processException(ex, "Error while searching track");

            AnalyticsHelper.logRoutingSearchFail(ex.getMessage());

        } finally {
            IOUtils.closeSilently(body);
            IOUtils.closeSilently(response);
        }
        return gpx;
    }


    /**
     * loadProfile
     *
     * @param routePoints
     */
    public static List<Integer> loadProfile(String routePoints) {

        Request request;
        Response response = null;
        ResponseBody body = null;

        // Empty on a non-200 status or an early failure; holds the values read so far if parsing
        // fails partway.
        List<Integer> alts = new ArrayList<>();

        try {

            // JSON is built by concatenation. routePoints goes in verbatim between the brackets,
            // so it must already be comma-separated JSON values. The count is fixed at 300.
            String content = "{\n";
            content += "\"type\":\"profile\",\n";
            content += "\"path\":[" + routePoints + "],\n";
            content += "\"count\":300\n";
            content += "}\n";

            initOneSignalId();

            String url = ZenreLia.App.getContext().getString(R.string.routing_server_base_url) + "services/profile";

            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

            // Only the id goes in the query string; the path travels in the POST body.
            builder.addQueryParameter("oneSignalId", oneSignalId);
            url = builder.build().toString();
            // Sent as a POST with the JSON media type declared above.
            RequestBody requestBody = RequestBody.create(JSON, content);
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            response = client.newCall(request).execute();
            // Other statuses return the empty list without a log entry.
            if (response.code() == 200) {
                body = response.body();
                JsonReader jsonReader = new Gson().newJsonReader(new InputStreamReader(new BufferedInputStream(body.byteStream(), 2000), "UTF-8"));
                jsonReader.setLenient(true);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String baseName = jsonReader.nextName();
                    // Expected shape: {"profile": [int, ...]}. nextInt throws on a value such as
                    // 12.5, which ends parsing and keeps the earlier values.
                    if (baseName.equals("profile")) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            Integer alt = jsonReader.nextInt();
                            alts.add(alt);
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();


            }

        } catch (Exception ex) {

            Log.e(TAG, "Error while searching", ex);

        } finally {
            // Either may still be null if the failure came before it was assigned.
            IOUtils.closeSilently(body);
            IOUtils.closeSilently(response);
        }
        return alts;
    }


}
