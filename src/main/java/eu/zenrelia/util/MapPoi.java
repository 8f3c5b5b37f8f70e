/*
 * Turns a tap on the map into a saved point-of-interest page. interceptMapPoiClick asks the map
 * for features rendered near the tap and wraps each one as a FeaturePOI. It derives a guid from
 * the feature, then createPage loads or inserts the Page with that guid. createPage fills in the
 * name, text, position and type, then the contact and photos, and saves the page. The first
 * feature that yields a page gets a marker, which is selected, and the click is reported as
 * handled.
 */
package eu.zenrelia.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.models.Position;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.NVL;
import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Contact;
import eu.zenrelia.entity.ContactDao;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.entity.PhotoDao;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.PoiType;
import eu.zenrelia.map.Map;
import eu.zenrelia.poi.Pin;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class MapPoi {

    private static final String TAG = MapPoi.class.getSimpleName();

    public static boolean interceptMapPoiClick(Map map, LatLng clickCoords) {

        if (map != null) {

            // The tap point is widened into a rectangle by the click-tolerance dimension, so
            // features drawn near the finger still match.
            List<Feature> features = map.queryRenderedFeatures(map.latLng2rectF(clickCoords, R.dimen.mapDownload_click_tolerance));

            if (EmptinessChecker.isNotEmpty(features)) {
                // Features are tried in the order the map returns them, and the loop stops at the
                // first that yields a page. If none does, the method returns false so the caller
                // can handle the click.
                for (Feature f : features) {

                    FeaturePOI feature = new FeaturePOI(f);

                    Long guid = GuidGenarator.generateGuidForMapPOI(feature);

                    if (guid != null) {

                        final Page page = createPage(feature, guid);
                        if (page != null) {
                            // The one-pixel drawable keeps the added pin almost invisible over the
                            // map's own icon while it still serves as the selected marker for the
                            // page.
                            map.selectMarker(map.addMarker(Pin.ofPage(page, null, R.drawable.one_pixel)));
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the persisted page, or null when neither the feature properties nor its legend give
     * a name. The page row is looked up by guid, so tapping the same feature again updates that
     * row instead of creating another.
     */
    private static Page createPage(FeaturePOI feature, Long guid) {

        final Page page;

        {

            Page loaded = DB.loadPage(guid);
            if (loaded == null) {
                loaded = new Page(guid);
                // New rows are typed MAP_POI_NON_IMPORTED and inserted at once, so the contact and
                // photos added below can refer to an existing page guid.
                loaded.setType(PageType.MAP_POI_NON_IMPORTED.getCode());
                ZenreLia.App.getDB().newSessionRW().getPageDao().insert(loaded);
            }
            page = loaded;
        }

        // The name comes from label_vector, text and name via NVL.nvl. When that leaves it empty,
        // the localized legend label is used.
        page.setName(NVL.nvl(feature.getString("label_vector"), feature.getString("text"), feature.getString("name")));

        if (StringUtils.isEmpty(page.getName())) {
            page.setName(textByLegend(feature));
        }

        if (StringUtils.isNotEmpty(page.getName())) {
            // Non-breaking spaces from the map data become plain spaces, so the name displays and
            // compares like typed text.
            page.setName(page.getName().replaceAll("\u00A0", " "));
        }

        page.setText(buildText(feature));
        // The search index is name plus text, decomposed with NFKD and stripped of combining
        // marks, so "Café" is indexed as "Cafe" and matches searches typed without accents.
        page.setSearchIndex(Normalizer.normalize(
                StringUtils.nevl(page.getName()) + StringUtils.nevl(page.getText())
                , Normalizer.Form.NFKD).replaceAll("\\p{M}", ""));

        if (page.getName() == null) {
            return null;
        }

        // Text equal to the name apart from case is dropped, so a legend label that fills both
        // fields is not shown twice.
        if (page.getName().equalsIgnoreCase(page.getText())) {
            page.setText(null);
        }

        Position position = feature.getPosition();

        // Point geometry wins. Without it, the lat and lon properties are used.
        if (position != null) {
            page.setLatitude((float) position.getLatitude());
            page.setLongitude((float) position.getLongitude());
        }
        else {
            page.setLatitude(feature.getFloat("lat"));
            page.setLongitude(feature.getFloat("lon"));
        }

        Integer poiType = feature.getInteger("type_id");
        Integer legendId = feature.getInteger("legend_id");
        if (poiType != null) {
            page.setPoiType(poiType);
        } else if (legendId != null) {
            Integer superType = PoiType.resolveSuperTypeByLegendId(legendId);
            // Legend-derived types are offset by 10000, so they stay apart from direct type_id
            // values. For example, super type 3 is stored as 10003.
            page.setPoiType(superType + 10000);
        }

        addContactToPage(page, feature);

        addPhotosToPage(page, feature);

        DB.savePage(page);
        return page;
    }

    /**
     * Maps the feature's legend_id to a localized label. It returns null when there is no legend
     * id or when Legend.getLabel gives 0, meaning no label.
     */
    private static String textByLegend(FeaturePOI feature) {

        if (feature != null) {

            Integer legendId = feature.getInteger("legend_id");

            if (legendId != null) {

                int type = Legend.getLabel(legendId);

                if (type != 0) {
                    return Res.getString(type);
                }
            }
        }
        return null;
    }

    private static String buildText(FeaturePOI feature) {
        String text = StringUtils.nevl(feature.getString("body"));
        if (StringUtils.isEmpty(text)) {
            text = textByLegend(feature);
        }
        return text;
    }

    /**
     * The pictures array alternates URL and caption, so the loop steps by two. Each photo's guid
     * comes from the page guid and the URL index, so re-tapping reuses the same rows. The sort
     * index is that index, giving 0, 2, 4 and so on.
     */
    private static void addPhotosToPage(Page page, FeaturePOI feature) {

        final JsonArray array = feature.getJsonArray("pictures");

        if (array != null) {
            for (int i = 0; i < array.size(); i += 2) {

                Long photoGuid = GuidGenarator.guidForMapPointPhotoWithPageGuidAndPhotoIndexFromJson(page.getGuid(), i);

                Photo photo = DB.loadPhoto(photoGuid);

                PhotoDao dao = ZenreLia.App.getDB().newSessionRW().getPhotoDao();
                if (photo == null) {
                    photo = new Photo();
                    photo.setGuid(photoGuid);
                    dao.insert(photo);
                }

                photo.setSortIndex((long) i);
                photo.setUrl(array.get(i).getAsString());
                photo.setCaption(array.get(i + 1).getAsString());
                photo.setPage(page);

                dao.update(photo);
            }
        }
    }

    /**
     * Gathers contact details, each with a fallback property, and writes them into the page's
     * first contact. A contact is created only when at least one of name, address, info, phone or
     * web is present.
     */
    private static void addContactToPage(Page page, FeaturePOI feature) {

        String pointName = feature.getString("centre_name");
        String address = feature.getString("centre_address");
        String tel = feature.getString("centre_telephone");
        String www = feature.getString("website");
        String addInfo = feature.getString("additional_info");
        String onlineTT = feature.getString("timetable");

        if (EmptinessChecker.isEmpty(address)) {
            address = buildAddress(feature);
        }

        if (StringUtils.isEmpty(addInfo)) {
            String openHours = buildOpenHours(feature.getString("opening_hours"));
            if (StringUtils.isNotEmpty(openHours)) {
                // When additional_info is missing, readable opening hours are used instead, under
                // a localized heading.
                addInfo = Res.getString(R.string.opening_hours)+"\n"+openHours;
            }
        }

        if (EmptinessChecker.isNotEmpty(onlineTT)) {
            // A timetable link replaces the centre name with the localized online-timetable label.
            // The link itself is stored as the second web address.
            pointName = Res.getString(R.string.online_time_table);
        }

        if (EmptinessChecker.isEmpty(tel)) {
            tel = feature.getString("phone");
        }
        if (EmptinessChecker.isEmpty(www)) {
            www = feature.getString("centre_www");
        }

        if (!StringUtils.isAllEmpty(pointName, address, addInfo, tel, www)) {

            Contact contactToUpdate;

            if (EmptinessChecker.isEmpty(page.getContacts())) {
                contactToUpdate = null;
            } else {
                contactToUpdate = page.getContacts().get(0);
            }

            ContactDao contactDao = ZenreLia.App.getDB().newSessionRW().getContactDao();

            if (contactToUpdate == null) {
                // The contact guid is derived from the page guid, so one page maps to one contact
                // row.
                contactToUpdate = new Contact(GuidGenarator.guidForMapPointContactWithPageGuid(page.getGuid()));
                contactDao.insert(contactToUpdate);
            }

            contactToUpdate.setName(pointName);
            contactToUpdate.setText(addInfo);
            contactToUpdate.setTel1(tel);
            contactToUpdate.setWeb1(www);
            contactToUpdate.setWeb2(onlineTT);
            contactToUpdate.setAddress(address);
            contactToUpdate.setContactPageGuid(page.getGuid());
            contactDao.update(contactToUpdate);
        }
    }

    /**
     * Joins the non-empty parts with ", ". For example, street Main, housenumber 5, postcode
     * 12345, city Town and country CZ give "Main 5, 12345 Town, CZ". A postcode without a city is
     * dropped. A house number without a street stands alone.
     */
    private static String buildAddress(FeaturePOI feature) {

        String street = feature.getString("street");
        String houseNumber = feature.getString("housenumber");

        if (StringUtils.isNotEmpty(houseNumber)) {
            if (StringUtils.isNotEmpty(street)) {
                street += " " + houseNumber;
            } else {
                street = houseNumber;
            }
        }

        String city = feature.getString("city");
        String postcode = feature.getString("postcode");

        if (StringUtils.isNotEmpty(postcode) && StringUtils.isNotEmpty(city)) {
            city = postcode + " " + city;
        }

        String country = feature.getString("country");

        ArrayList<String> addressList = new ArrayList<String>();

        if (StringUtils.isNotEmpty(street)) {
            addressList.add(street);
        }

        if (StringUtils.isNotEmpty(city)) {
            addressList.add(city);
        }

        if (StringUtils.isNotEmpty(country)) {
            addressList.add(country);
        }

        return TextUtils.join(", ", addressList);
    }

    /**
     * Returns the parsed rules one per line, or the raw string when parsing fails. It returns null
     * for empty input or when the parsed result has no rule list.
     */
    private static String buildOpenHours(String openHours) {
        if (StringUtils.isNotEmpty(openHours)) {
            android.util.Log.i("TAG", "Open hours: " + openHours);
            OpeningHoursParser.OpeningHours openingHours = OpeningHoursParser.parseOpenedHours(openHours);
            if (openingHours == null) {
                Log.w("TAG", "Can't parse open hours " + openHours);
                return openHours;
            } else {
                ArrayList<OpeningHoursParser.OpeningHoursRule> rules = openingHours.getRules();
                if (rules != null) {
                    return TextUtils.join("\n", rules);
                }
            }
        }
        return null;
    }
}
