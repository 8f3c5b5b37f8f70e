/*
 * Turns stored products into ProductTO transfer objects and builds user track pages from GPX data.
 * Products are loaded through DB: a read-write page's language picks the description, and
 * otherwise the descriptions are ordered by LanguageComparator and the first is used. Full loads
 * also attach the product page, its photos and its ordered child pages. createCustomTrack derives
 * search text, time, climb and difficulty from a Gpx, falling back to getAverageSpeed when no
 * duration is known, and getPageType maps an average speed back to a custom track type. The
 * locked-message helpers choose a string resource from the product's phase.
 */
package eu.zenrelia.util;

import android.content.Context;

import cz.eternal.util.CalendarUtils;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.StringUtils;

import eu.zenrelia.R;
import eu.zenrelia.entity.Languable;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.PagePage;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.entity.Product;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.DifficultyType;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.LanguageComparator;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.enums.SortableComparator;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.poi.ProductTO;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Products
{
	public static final int PREMIUM_TRIAL_PERIOD_DAYS = 13;
	public static final int PREMIUM_TRIAL_EXTENDED_PERIOD_DAYS = 364;
	public static final long PREMIUM_PRODUCT_GUID = 1;
	public static final int PREMIUM_PERIOD_YEARS = 1;
	public static final String PREMIUM_PRODUCT_STOREID = "eu.zenrelia.guides.one_year_remove_ads_1_1";

	/**
	 * Creates TO with preferred or given language
	 */
	public static ProductTO createProductTO(Long productGuid)
	{
		final Set<Long> set = new HashSet<Long>();
		set.add(productGuid);
		final Map<Long, Page> productPages = DB.loadProductPagesFromRW(set);
		// Runs the full load with loadAll true, so the preferred language, page, photos and child
		// pages are all filled in. Returns null when DB.loadProduct returns null, because the
		// private builder returns null for a null product.
		return createProductTO(DB.loadProduct(productGuid), productPages, DB.loadProductInfo(productGuid), true);
	}

	public static List<ProductTO> createProductTOs(Set<Product> products)
	{
		final List<ProductTO> result = new ArrayList<ProductTO>();
		final Set<Long> productGuids = new HashSet<Long>();
		for (Product prod : products)
		{
			productGuids.add(prod.getGuid());
		}
		// Pages and infos are fetched once for the whole guid set instead of once per product.
		// Infos are indexed by guid, so a product without an info record gets null.
		Map<Long, Page> productPages = DB.loadProductPagesFromRW(productGuids);
		Map<Long, ProductInfo> info = new HashMap<Long, ProductInfo>();
		for (ProductInfo inf : DB.listProductInfos(productGuids))
		{
			info.put(inf.getGuid(), inf);
		}
		for (Product prod : products)
		{
			// This is a partial load with no photos or child pages, and products left without a
			// description in any language are dropped.
			ProductTO to = createProductTO(prod, productPages, info.get(prod.getGuid()), false);
			if (to.getDescription() != null)
			{
				result.add(to);
			}
		}
		Collections.sort(result);
		return result;
	}

	private static ProductTO createProductTO(Product product, Map<Long, Page> productPages, ProductInfo prodInfo, boolean loadAll)
	{
		ProductTO productTO = null;
		if (product != null)
		{
			productTO = new ProductTO();
			productTO.setEastLongitude(product.getEastLongitude());
			productTO.setNorthLatitude(product.getNorthLatitude());
			productTO.setSouthLatitude(product.getSouthLatitude());
			productTO.setWestLongitude(product.getWestLongitude());
			productTO.setLongitude(product.getLongitude());
			productTO.setLatitude(product.getLatitude());
			productTO.setStoreId(product.getStoreId());
			productTO.setThumbnailPath(product.getThumbnailPath());
			productTO.setType(product.getType());
			productTO.setGuid(product.getGuid());
			productTO.setTimestamp(product.getTimestamp());
			// The info passed in is null for any product missing from the info map built by
			// createProductTOs.
			productTO.setPhase(ProductPhase.fromInfo(prodInfo));

			ProductDescription description = null;
			final Page page = productPages.get(product.getGuid());
			Language language = null;
			// The read-write page's language wins when the product has a description in it. For
			// example, a page with language id L and descriptions in L and M picks the one in L.
			if (page != null && page.getLanguageId() != null)
			{
				language = Language.fromId(page.getLanguageId().shortValue());
				if (language != null)
				{
					description = selectByLanguage(product.getProductDescriptions(), language);
				}
			}

			// The preferred-language pick runs on full loads, or when the page gave no
			// description. It fills description only if that is still null, but it always sets
			// preferredLanguage from the pick. On a partial load where the page language matched,
			// preferredLanguage stays unset.
			if (loadAll || description == null)
			{
				// default - language selection based on preferred languages
				ProductDescription prefDescr = Products.selectByPreferredLanguage(product.getProductDescriptions());
				if (description == null)
				{
					description = prefDescr;
				}
				language = prefDescr != null && prefDescr.getLanguageId() != null ? Language.fromId(prefDescr.getLanguageId().shortValue()) : null;
				productTO.setPreferredLanguage(language);
			}
			productTO.setDescription(description);

			if (loadAll)
			{
				// Records where the product page came from: the read-write page when one was
				// loaded, otherwise the one from DB.loadProductPageRO, with loadFromRW telling
				// callers which store it was.
				if (page != null)
				{
					productTO.setProductPage(page);
					productTO.setLoadFromRW(true);
				}
				else
				{
					productTO.setProductPage(DB.loadProductPageRO(product.getGuid()));
					productTO.setLoadFromRW(false);
				}
				productTO.setPhotos(getPhotos(product.getGuid()));
				// Child pages come from whichever product page was chosen, so a null page yields
				// an empty list.
				productTO.setPages(getPages(productTO.getProductPage()));
			}
		}
		return productTO;
	}

	/**
	 * Sorts the caller's list in place with LanguageComparator and returns its first element, so
	 * the list's order changes as a side effect. Returns null for an empty list.
	 */
	public static <T extends Languable> T selectByPreferredLanguage(List<T> languables)
	{
		T result = null;
		if (EmptinessChecker.isNotEmpty(languables))
		{
			Collections.sort(languables, new LanguageComparator());
			result = languables.get(0);
		}
		return result;
	}

	/**
	 * Returns the first element, in list order, whose language id matches lang; returns null when
	 * none matches or the list is empty.
	 */
	public static <T extends Languable> T selectByLanguage(List<T> languables, Language lang)
	{
		T result = null;
		if (EmptinessChecker.isNotEmpty(languables))
		{
			for (T languable : languables)
			{
				if (lang.is(languable.getLanguageId()))
				{
					result = languable;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Sorts parentPage's own children list in place by SortableComparator, then collects the
	 * linked child pages and skips links whose child is null.
	 */
	public static List<Page> getPages(Page parentPage)
	{
		List<Page> result = new ArrayList<Page>();
		if (parentPage != null && EmptinessChecker.isNotEmpty(parentPage.getChildren()))
		{
			Collections.sort(parentPage.getChildren(), new SortableComparator());
			for (PagePage pp : parentPage.getChildren())
			{
				if (pp.getChild() != null)
				{
					result.add(pp.getChild());
				}
			}
		}
		return result;
	}

	private static List<Photo> getPhotos(long productGuid)
	{
		// The list from DB.loadProductPhotos is sorted in place by SortableComparator and returned
		// as is.
		final List<Photo> photos = DB.loadProductPhotos(productGuid);
		Collections.sort(photos, new SortableComparator());
		return photos;
	}

	public static Page createCustomTrack(Gpx gpx, File gpxFile, TripColor tripColor)
	{
		Page page = new Page();
		page.setGuid(GuidGenarator.guidForUserTrackRecordedOrImported());
		page.setCreateDate(CalendarUtils.now());
		page.setTripColor(tripColor.getCode());
		page.setName(gpx.getName());
		page.setText(gpx.getDescription());
		// The search index is built only when the name or the description has text; each part goes
		// through StringUtils.nevl before the two are joined.
		if (StringUtils.isNotEmpty(gpx.getName()) || StringUtils.isNotEmpty(gpx.getDescription()))
		{
			// strip diacritics for the search index
			final String src = Normalizer.normalize(StringUtils.nevl(gpx.getName()) + StringUtils.nevl(gpx.getDescription()), Normalizer.Form.NFKD);
			// NFKD splits an accented letter into its base letter and combining marks, and \p{M}
			// removes those marks, so "é" becomes "e".
			final String regex = "\\p{M}";
			page.setSearchIndex(src.replaceAll(regex, ""));
		}
		if (gpxFile != null)
		{
			page.setGpxPath(gpxFile.getName());
		}
		// Defaults to the custom walk type unless the Gpx names its own type; the chosen type also
		// sets the fallback speed used below.
		PageType type = PageType.TRACK_CUSTOM_WALK;
		if (gpx.getPageType() != null)
		{
			type = gpx.getPageType();
		}
		page.setType(type.getCode());
		Float tempDistance = gpx.getDistance() == null ? null : gpx.getDistance().floatValue();
		// Uses the distance recorded in the Gpx when present, otherwise the one computed by
		// Gpx.countDistance.
		page.setDistance(tempDistance == null ? Float.valueOf(Gpx.countDistance(gpx)) : tempDistance);
		Long duration = gpx.getDuration();
		if (duration == null)
		{
			duration = Gpx.countTime(gpx);
		}
		// Time is stored as text in hours with one decimal, so a duration of 5400 divided by 3600
		// gives "1.5", which treats the duration as seconds.
		if (duration != null)
		{
			page.setTime(StringUtils.fmtNumber(Float.valueOf(duration.longValue() / 3600f), "###0.0"));
		}
		else
		{
			// With no duration, time is estimated from distance divided by 1000 and then by the
			// type's average speed, so 12000 for a walk at speed 4 gives "3.0".
			double distance = page.getDistance().floatValue();
			page.setTime(StringUtils.fmtNumber(Double.valueOf((distance / 1000d) / getAverageSpeed(type)), "###0.0"));
		}
		double[] goUpDown = Gpx.countGoUpGoDown(gpx);
		if (goUpDown != null)
		{
			page.setGoUp((float) goUpDown[0]);
			page.setGoDown((float) goUpDown[1]);
		}
		DifficultyType difficulty = DifficultyType.MIDDLE;
		// When there is positive ascent, climb decides: ascent and descent both under 500 give
		// EASY, either over 900 gives HARD, and anything between stays MIDDLE, so 600 up and 300
		// down is MIDDLE. Otherwise distance decides: over 30000 is HARD and under 12000 is EASY.
		if (goUpDown != null && page.getGoUp() > 0f)
		{
			if (page.getGoUp() < 500f && page.getGoDown() < 500f)
			{
				difficulty = DifficultyType.EASY;
			}
			else if (page.getGoUp() > 900f || page.getGoDown() > 900f)
			{
				difficulty = DifficultyType.HARD;
			}
		}
		else if (page.getDistance() != null)
		{
			if (page.getDistance() > 30000f)
			{
				difficulty = DifficultyType.HARD;
			}
			else if (page.getDistance() < 12000f)
			{
				difficulty = DifficultyType.EASY;
			}
		}
		page.setDifficulty((short) difficulty.getCode());
		final Gpx.GpxTrekPoint gpxPoint = Gpx.loadInitialTrekPoint(gpx);
		// When Gpx.loadInitialTrekPoint finds a first trek point, it becomes the page's position.
		if (gpxPoint != null)
		{
			page.setLongitude(gpxPoint.getLongitude().floatValue());
			page.setLatitude(gpxPoint.getLatitude().floatValue());
		}
		return page;

	}

	public static double getAverageSpeed(PageType type)
	{
		// Walking and every type not listed get 4, cars get 60 and bikes get 15, and a null type
		// counts as a custom walk. These values fit getPageType's thresholds, so 60 maps back to
		// car, 15 to bike and 4 to walk.
		double result = 4;
		PageType pageType = type == null ? PageType.TRACK_CUSTOM_WALK : type;
		switch (pageType)
		{
			case TRACK_CUSTOM_CAR:
			case TRACK_CAR:
				result = 60d;
			break;
			case TRACK_CUSTOM_BIKE:
			case TRACK_BIKE:
				result = 15d;
			break;
		}
		return result;
	}

	public static PageType getPageType(double average)
	{
		PageType result = PageType.TRACK_CUSTOM_WALK;
		// The thresholds are strict: above 50 is car, above 10 up to 50 is bike and the rest is
		// walk, so exactly 50 gives bike and exactly 10 gives walk.
		if (average > 50d)
		{
			result = PageType.TRACK_CUSTOM_CAR;
		}
		else if (average > 10d)
		{
			result = PageType.TRACK_CUSTOM_BIKE;
		}
		return result;
	}

	public static Integer getLockedMessageInsideGuideId(Long parentProductId)
	{
		final ProductInfo info = DB.loadProductInfo(parentProductId);
		// Returns a string resource id: PURCHASED means the content must be downloaded, FORSALE
		// means it must be purchased, and any other phase returns null.
		if (ProductPhase.is(info, ProductPhase.PURCHASED))
		{
			return R.string.alertDialog_content_must_be_downloaded;
		}
		else if (ProductPhase.is(info, ProductPhase.FORSALE))
		{
			return R.string.alertDialog_content_must_be_purchased;
		}
		return null;
	}

	public static String getLockedMessageOutsideGuideId(Context ctx, Long parentProductId)
	{
		final ProductInfo info = DB.loadProductInfo(parentProductId);
		// Both phases share one message that embeds the product's name, taken from the description
		// of a fully loaded ProductTO; any other phase returns null.
		if (ProductPhase.is(info, ProductPhase.PURCHASED, ProductPhase.FORSALE))
		{
			final ProductTO to = Products.createProductTO(parentProductId);
			return ctx.getString(R.string.alertDialog_guide_must_be_downloaded, to.getDescription().getName());
		}
		return null;
	}
}
