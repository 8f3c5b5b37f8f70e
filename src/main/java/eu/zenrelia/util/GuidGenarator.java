/*
 * Builds negative long guids for map POIs, user points and tracks, and the photos and contacts
 * derived from them. The threshold constants keep these ranges apart. Map POI guids come from id
 * fields of a FeaturePOI, offset by multiples of FB_POI_IS_LESS_THAN. User points and tracks draw
 * on one synchronized, strictly decreasing time-based counter. Photo and contact guids multiply a
 * page guid by 10 and add a small offset.
 */
package eu.zenrelia.util;

import android.util.Log;

import cz.eternal.util.StringUtils;

import eu.zenrelia.entity.Page;

public class GuidGenarator {
    private static final String TAG = MapPoi.class.getSimpleName();

    // generation

    //For page generation
    public static long USER_PAGE_IS_LESS_THAN = -15000000000L;
    public static long FB_POI_IS_LESS_THAN = -200000000000L;
    public static long OSM_POI_IS_LESS_THAN = -15000000000000L;
    private static long lastUserGuid;

    public static boolean isOSMMapPOI(Page page){
        // A page guid below the OSM threshold counts as an OSM map POI.
        return page.getGuid() < GuidGenarator.OSM_POI_IS_LESS_THAN;
    }

    public static Long generateGuidForMapPOI(FeaturePOI feature) {
        // A feature without a point position, such as a polygon, gets no guid and only a debug
        // log.
        if(feature.getPosition() == null){
            if(feature.getString("amenity") != null || feature.getString("leisure") != null)
                Log.d("MapPoi", "generateGuidForMapPOI: click on polygon feature");
            else if(feature.getString("legend_id") != null)
                Log.d("MapPoi", "generateGuidForMapPOI: click on polygon feature with legend_id");
            return null;
        }
        Long czPageId = parseFeatureNumber(feature, "cz_poi_id");
        if (czPageId != null) {
            // For example, cz_poi_id 5 gives -200000000005, while de_poi_id 5 gives -400000000005
            // and en_poi_id 5 gives -600000000005. The id fields are tried in the order cz, de,
            // en.
            long result = FB_POI_IS_LESS_THAN - czPageId;
            return result;
        } else {
            Long dePageId = parseFeatureNumber(feature, "de_poi_id");
            if (dePageId != null) {
                long result = 2 * FB_POI_IS_LESS_THAN - dePageId;
                return result;
            } else {
                Long enPageId = parseFeatureNumber(feature, "en_poi_id");
                if (enPageId != null) {
                    long result = 3 * FB_POI_IS_LESS_THAN - enPageId;
                    return result;
                } else {
                    if(parseFeatureNumber(feature, "legend_id") != null) {
                        // A feature with only a legend_id gets a guid from the clock. With millis
                        // above 1,500,000,000,000 this is below OSM_POI_IS_LESS_THAN, so
                        // isOSMMapPOI reports true for it.
                        long result = (-1) * (System.currentTimeMillis() * 10);
                        return result;
                    }
                    else
                        return null;
                }
            }
        }
    }
    public static long guidForMapPointPhotoWithPageGuidAndPhotoIndexFromJson(Long pageGuid, int photoOrdinal) {
        // For example, page -3 with photo ordinal 0 gives -28, while its contact from
        // guidForMapPointContactWithPageGuid gives -29.
        long result = 10 * pageGuid + photoOrdinal + 2;
        return result;
    }

    public static long guidForMapPointContactWithPageGuid(Long pageGuid) {
        long result = 10 * pageGuid + 1;
        return result;
    }

    public static synchronized long guidForUserPoint() {
        // 100 ms resolution; a call in the same 100 ms as the last takes one less than the last guid,
        // so no two calls match. With millis above 1,500,000,000,000 it is below USER_PAGE_IS_LESS_THAN.
        long result = lastUserGuid = Math.min(-1 * (System.currentTimeMillis() / 100), lastUserGuid - 1);
        return result;
    }

    public static long guidForUserPointPhotoWithPageGuid(Long pageGuid) {
        // Uses offset 2, the same value guidForMapPointPhotoWithPageGuidAndPhotoIndexFromJson
        // gives for ordinal 0, so each user point gets one such photo guid.
        long result = 10 * pageGuid + 2;
        return result;
    }

    public static synchronized long guidForUserTrackRecordedOrImported() {
        // Shares lastUserGuid with guidForUserPoint, so tracks and user points never receive the
        // same guid.
        long result = lastUserGuid = Math.min(-1 * (System.currentTimeMillis() / 100), lastUserGuid - 1);
        return result;
    }


    /**
     * Returns null for an absent or empty value, or for text that Long.parseLong rejects. The
     * rejection is logged, not thrown.
     */
    private static Long parseFeatureNumber(FeaturePOI feature, String name) {
        Long result = null;
        String value = feature.getString(name);
        try {
            if (StringUtils.isNotEmpty(value)) {
                result = Long.parseLong(value);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parting " + name + " value " + value);
        }
        return result;
    }
}
