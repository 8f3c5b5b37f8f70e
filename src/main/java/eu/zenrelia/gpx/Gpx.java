/*
 * Holds a GPS track as a tree of treks, segments and points, and provides static helpers that
 * parse it from a file, write it back as GPX 1.1 XML, and derive statistics such as distance,
 * duration, climb and descent, bounds and remaining distance. A parser or recorder builds the tree
 * by calling addTrek, addTrekSegment and addTrekPoint, and then addEle and addTime, which always
 * target the last point of the last segment, so a point must be added before its elevation or
 * time. Most helpers walk treks, then segments, then points in list order and skip points that
 * lack coordinates or the value they need. The tree is mutable and shared: getTreks and
 * getTrekPoints return the live lists, and revert reorders them in place.
 */
package eu.zenrelia.gpx;

import android.location.Location;
import android.util.Log;
import android.util.Xml;

import com.crashlytics.android.Crashlytics;
import com.goebl.simplify.Point;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import cz.eternal.location.Locator;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.IOUtils;
import cz.eternal.util.NVL;
import cz.eternal.util.StringUtils;

import eu.zenrelia.enums.PageType;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.taltevik.StorageHelper;
import org.taltevik.utils.ImportUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * <gpx
 *  version="1.0"
 *  creator="ExpertGPS 1.1 - http://www.topografix.com" xmlns="http://www.topografix.com/GPX/1/0
 *  http://www.topografix.com/GPX/1/0/gpx.xsd"> // ...
 *  <trk>
 *    <trkseg>
 *      <trkpt lat="47.644548" lon="-122.326897">
 *        <ele>4.46</ele> <time>2009-10-17T18:37:26Z</time>
 *      </trkpt>
 *      <trkpt lat="47.644548" lon="-122.326897">
 *        <ele>4.94</ele>
 *        <time>2009-10-17T18:37:31Z</time>
 *      </trkpt>
 *      ..
 *    </trkseg>
 *  </trk>
 *</gpx>
 * 
 */
public class Gpx implements Serializable {
	
	private static final long serialVersionUID = -4331806304702131642L;

	private static final String TAG = Gpx.class.getSimpleName();
	
	/**
	 * Compact elevation profile that AppUtil.deserializeElevations turns into integers;
	 * countGoUpGoDown falls back to it only when the points themselves give no usable elevation
	 * pair.
	 */
	private String serializedElevations;
	
	private String name;
    private String description;
    /**
     * Duration and distance are stored values only; nothing in this class fills them, and
     * countTime and countDistance compute their figures from the points instead.
     */
    private Long duration;
    private Long distance;
    private PageType pageType;

    /**
     * Ordered list that the getLast* helpers always extend at its tail; it is never replaced, so
     * callers holding getTreks() keep seeing every change.
     */
    private final LinkedList<GpxTrek> treks = new LinkedList<>();
    
	public Gpx() {
	}
	public String getSerializedElevations() {
		return serializedElevations;
	}
	public void setSerializedElevations(String serializedElevations) {
		this.serializedElevations = serializedElevations;
	}
	public PageType getPageType() {
		return pageType;
	}
	public void setPageType(PageType pageType) {
		this.pageType = pageType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public Long getDistance() {
		return distance;
	}
	public void setDistance(Long distance) {
		this.distance = distance;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void addTrek(GpxTrek trek) {
		this.treks.add(trek);
	}
	/**
	 * Goes through getLastTrek, so a segment added to an empty Gpx first creates a trek to hold
	 * it.
	 */
	public void addTrekSegment(GpxTrekSegment trekSegment) {
		this.getLastTrek().getTrekSegments().add(trekSegment);
	}
	/**
	 * Appends straight to the list, not through GpxTrekSegment.addPoint, so the segment's running
	 * distance is not updated here; a trek and a segment are created on demand when none exist.
	 */
	public void addTrekPoint(GpxTrekPoint trekPoint) {
		this.getLastSegment().getTrekPoints().add(trekPoint);
	}
	/**
	 * Sets the elevation of the point added most recently; with no point yet, getLastSegment
	 * creates an empty segment and getLast throws NoSuchElementException.
	 */
	public void addEle(double ele) {
		this.getLastSegment().getTrekPoints().getLast().setEle(ele);
	}
	public void addTime(long time) {
		this.getLastSegment().getTrekPoints().getLast().setTimestamp(time);
	}
	
	/**
	 * Keeps only the first non-empty name offered, so later names, for example of further tracks
	 * in the same file, do not overwrite it.
	 */
	public void addFirstName(String name) {
		if (StringUtils.isEmpty(this.name)) {
			this.name = name;
		}
	}
	/**
	 * Lazily creates a trek, so adders never meet an empty list; note that merely reading through
	 * this helper can add an empty trek.
	 */
	private GpxTrek getLastTrek() {
		if (this.treks.isEmpty()) {
			this.addTrek(new GpxTrek());
		}
		return this.treks.getLast();
	}
	private GpxTrekSegment getLastSegment() {
		if (this.getLastTrek().getTrekSegments().isEmpty()) {
			this.addTrekSegment(new GpxTrekSegment());
		}
		return this.getLastTrek().getTrekSegments().getLast();
	}
	public LinkedList<GpxTrek> getTreks() {
		return treks;
	}
	
	/**
	 * Reverses the order at all three levels in place, so the last recorded point becomes the
	 * first and the track can be followed backwards; the lists are the live ones returned by the
	 * getters.
	 */
	public static void revert(Gpx gpx) {
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			Collections.reverse(gpx.getTreks());
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					Collections.reverse(trek.getTrekSegments());
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							Collections.reverse(segment.getTrekPoints());
						}
					}
				}
			}
		}
	}
	/**
	 * Returns the first point in travel order that has both coordinates, skipping leading points
	 * without a position, or null when no such point exists or gpx is null.
	 */
	public static GpxTrekPoint loadInitialTrekPoint(Gpx gpx) {
		GpxTrekPoint point = null;
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			TREKS: for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint p : segment.getTrekPoints()) {
								if (p.getLatitude() != null && p.getLongitude() != null) {
									point = p;
									break TREKS; 
								}
							}
						}
					}
				}
			}
		}
		return point;
	}
	/**
	 * Mirror of loadInitialTrekPoint: walks treks, segments and points backwards by index and
	 * stops at the first point with both coordinates, giving the last positioned point or null.
	 */
	public static GpxTrekPoint loadLastTrekPoint(Gpx gpx) {
		GpxTrekPoint point = null;
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			TREKS: for (int t = gpx.getTreks().size() - 1; t >= 0; t--) {
				GpxTrek trek = gpx.getTreks().get(t) ;
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (int s = trek.getTrekSegments().size() - 1; s >= 0; s--) {
						GpxTrekSegment segment = trek.getTrekSegments().get(s);
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (int p = segment.getTrekPoints().size() - 1; p >= 0; p--) {
								GpxTrekPoint pp = segment.getTrekPoints().get(p);
								if (pp.getLatitude() != null && pp.getLongitude() != null) {
									point = pp;
									break TREKS; 
								}
							}
						}
					}
				}
			}
		}
		return point;
	}
	/**
	 * The sentinels lie outside the valid range, so a track with no points fails the range check
	 * and yields null. A builder exception also yields null. Points without coordinates are
	 * skipped.
	 */
	public LatLngBounds latLngBounds() {
		double north = -1000, south = 1000, east = -1000, west = 1000;
		
		for (GpxTrek trek : this.getTreks()) {
			for (GpxTrekSegment segment : trek.getTrekSegments()) {
				for (GpxTrekPoint point : segment.getTrekPoints()) {
					if (point.getLatitude() == null || point.getLongitude() == null) {
						continue;
					}
					if (south > point.getLatitude()) {
						south = point.getLatitude();
					}
					if (north < point.getLatitude()) {
						north = point.getLatitude();
					}
					if (west > point.getLongitude()) {
						west = point.getLongitude();
					}
					if (east < point.getLongitude()) {
						east = point.getLongitude();
					}
				}
			}
		}
		LatLngBounds bounds = null;
		if (north > -90 && south < 90 && east > -180 && west < 180) {
			try {
				// Feeding all four corners of the min/max box into the builder yields exactly that
				// box; a single point gives a zero-area box, which the builder may reject with the
				// caught exception.
				bounds = new LatLngBounds.Builder()
					.include(new LatLng(north, west))
			        .include(new LatLng(north, east))
			        .include(new LatLng(south, west))
			        .include(new LatLng(south, east))
			        .build();
			} catch (InvalidLatLngBoundsException e) {
				// ignore this exception
			}
		}
		return bounds;
	}
	/**
	 * Returns null when the file is null or parsing fails for any reason; failures are reported
	 * through Crashlytics and eu.zenrelia.Error, never thrown to the caller.
	 */
	public static Gpx parseGpx(File file) {
		Gpx gpx = null;
		if (file != null) {
			BufferedReader reader = null;
			try {
	            // The file is always decoded as UTF-8 regardless of any encoding named in the XML
	            // declaration.
	            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
	            gpx = GpxXmlHandler.parseGpxXml(reader);
			} catch (Exception e) {
				Reader r = null;
				try {
					Crashlytics.log(Log.ERROR, TAG, "Error parsing GPX file '" + file + "' with size [" + file.length() + "]");
					// Re-reads the file from the start with a second reader so that the head of
					// the bad content can be attached to the crash log; any error here is only
					// logged, so it cannot hide the original parse exception.
					char[] buffer = new char[1024];
					StringBuilder sb = new StringBuilder();		
					r = new InputStreamReader(new FileInputStream(file), "utf-8");
					while(true) {
						int n = r.read(buffer, 0, buffer.length);
						if (n < 0) {
							break;
						}
						sb.append(buffer, 0, n);
						// The check runs after each 1024-char read, so the logged excerpt can
						// reach 3072 characters, e.g. after three full reads of 1024.
						if (sb.length() > 3000) {
							break;
						}
					}
					String content = sb.toString();
					Crashlytics.log(Log.ERROR, TAG, "Error parsing GPX content '" + content + "...'");
				} catch (Throwable t) {
					Log.i(TAG, "Error while logging GPX error " + file, t);
				} finally {
					IOUtils.closeSilently(r);
				}
				eu.zenrelia.Error.processException(e, "Error while parsing GPX file");
			} finally {
				IOUtils.closeSilently(reader);
			}
		}
		return gpx;
	}
	/**
	 * Collects elevations in travel order, dropping null values and those whose magnitude is 0.01
	 * or less, which are treated as missing rather than as sea level.
	 */
	public static List<Double> readElevations(Gpx gpx) {
		List<Double> elevations = new ArrayList<>();
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								if (point.getEle() != null) {
									// Together with the next check this keeps values with absolute
									// value above 0.01: 0.0 and 0.008 are dropped, while -5.0 and
									// 0.02 are kept with their original sign.
									double v = Math.max(Math.abs(point.getEle()), 0.005);
									if (v > 0.01) {
										elevations.add(point.getEle());
									}
								}
							}
						}
					}
				}
			}
		}
		return elevations;
	}
	/**
	 * Produces one flat comma-separated list alternating latitude and longitude, e.g. two points
	 * give "47.644548,-122.326897,47.644550,-122.326900"; points missing a coordinate are skipped
	 * and an empty or null track gives an empty string.
	 */
	public static String serializeCoordinates(Gpx gpx) {
		// English symbols force a dot as decimal separator whatever the device locale, so the
		// commas remain unambiguous separators; six decimals keep roughly decimetre precision.
		DecimalFormat df = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
		StringBuilder sb = new StringBuilder();
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								if (EmptinessChecker.isNoneNull(point.getLatitude(), point.getLongitude())) {
									if (sb.length() > 0) {
										sb.append(",");
									}
									sb.append(df.format(point.getLatitude()));
									sb.append(",");
									sb.append(df.format(point.getLongitude()));
								}
							}
						}
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Estimates how far is left along the track from the given position: the total restarts
	 * whenever a point within DISTANCE_TO_PATH is at least as close as the best so far, and legs
	 * between accepted points are added from then on. Returns null when no accepted point lies
	 * within that radius.
	 */
	public static Float countDistanceLeftToFinish(Gpx gpx, Location location) {
		Float distanceLeft = null;
		if (gpx != null && location != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			Float closestDistance = null;
			Location lastLocation = null;
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								// Locator.location takes longitude before latitude; a null result
								// excludes the point, and so do points whose reported accuracy
								// exceeds LOCATION_ACCURACY_LIMIT.
								Location pointLocation = Locator.location(point.getLongitude(), point.getLatitude());
								if (pointLocation != null && pointLocation.getAccuracy() <= LOCATION_ACCURACY_LIMIT) {
									float distance = Locator.distance(Locator.location(location.getLongitude(), location.getLatitude()), pointLocation);
									// The <= comparison lets a later point at equal distance win,
									// so on a track that passes the same spot twice the count
									// restarts from the later pass.
									if (distance <= DISTANCE_TO_PATH && (closestDistance == null || distance <= closestDistance)) {
										closestDistance = distance;
										distanceLeft = 0f;
									}
									// Runs after the reset above, so the leg into the closest
									// point is included: with legs A-B of 100 and B-C of 200 and
									// the position near B only, the result is 0 + 100 + 200 = 300.
									if (closestDistance != null && lastLocation != null) {
										distanceLeft = distanceLeft + Locator.distance(lastLocation, pointLocation); 
									}
									// Updated for every accepted point, even before any close
									// point is found, so the first leg after the reset always has
									// a start.
									lastLocation = pointLocation;
								}
							}
						}
					}
				}
			}
		}
		return distanceLeft;
	}
	/**
	 * Counts every point, including those without coordinates, so it can exceed the size of
	 * createLatLngs or of the coordinates serialized.
	 */
	public static int getPointsCount(Gpx gpx) {
		int pointsCount = 0;
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							pointsCount = pointsCount + segment.getTrekPoints().size();
						}
					}
				}
			}
		}
		return pointsCount;
	}
	
	/**
	 * Sums straight-line legs between consecutive positioned points; lastLocation is not reset
	 * between segments or treks, so gaps between them count as distance too.
	 */
	public static float countDistance(Gpx gpx) {
		float distance = 0;
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			Location lastLocation = null;
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								if (point.getLatitude() != null && point.getLongitude() != null) {
									if (lastLocation == null) {
										lastLocation = Locator.location(point.getLongitude(), point.getLatitude());
									} else {
										Location location = Locator.location(point.getLongitude(), point.getLatitude());
										distance = distance + Locator.distance(lastLocation, location);
										lastLocation = location;
									}
								}
							}
						}
					}
				}
			}
		}
		return distance;
	}
	
	/**
	 * Uses the first and last non-null timestamps in list order, so points without time are
	 * ignored and idle gaps inside the track are included; returns null when no point has a time.
	 */
	public static Long countTime(Gpx gpx) {
		Long timeInSeconds = null;
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			Long timeStart = null, timeEnd = null;
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								if (point.getTimestamp() != null) {
									if (timeStart == null) {
										timeStart = point.getTimestamp();
									}
									timeEnd = point.getTimestamp();
								}
							}
						}
					}
				}
			}
			if (timeStart != null && timeEnd != null) {
				// Timestamps are milliseconds and a negative span is clamped to zero before
				// integer division, e.g. 1000 and 61500 give 60 seconds.
				timeInSeconds = (Math.max(timeEnd - timeStart, 0)) / 1000;
			}
		}
		return timeInSeconds;
	}
	/**
	 * Returns {climb, descent} as sums of positive and negative steps between consecutive kept
	 * elevations, e.g. 100, 105, 102 give {5, 3}; returns null when gpx is null or no step could
	 * be measured.
	 */
	public static double[] countGoUpGoDown(Gpx gpx) {
		double[] result = null;
		if (gpx != null) {
			double goUp = 0, goDown = 0;
			Double lastElevation = null;		
			boolean added = false;
			if (EmptinessChecker.isNotEmpty(gpx.getTreks())) {
				for (GpxTrek trek : gpx.getTreks()) {
					if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
						for (GpxTrekSegment segment : trek.getTrekSegments()) {
							if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
								for (GpxTrekPoint point : segment.getTrekPoints()) {
									if (point.getEle() != null) {
										// Same filter as readElevations: only elevations whose
										// magnitude exceeds 0.01 count, and a dropped value does
										// not break the chain, so the next kept value is compared
										// with the previous kept one.
										double v = Math.max(Math.abs(point.getEle()), 0.005);
										if (v > 0.01) {
											if (lastElevation != null) {
												goUp = goUp + Math.max(0, point.getEle() - lastElevation);
												goDown = goDown + Math.max(0, lastElevation - point.getEle());
												added = true;
											}
											lastElevation = point.getEle();
										}
									}
								}
							}
						}
					}
				}
			}
			// Fallback when the points gave no pair; lastElevation keeps the value from a single
			// elevated point, if there was one, so the first serialized value is then compared
			// with it.
			if (!added) {
				List<Integer> elevations = AppUtil.deserializeElevations(gpx.getSerializedElevations());
				for (Integer e : elevations) {
					if (lastElevation != null) {
						goUp = goUp + Math.max(0, e - lastElevation);
						goDown = goDown + Math.max(0, lastElevation - e);
						added = true;
					}
					lastElevation = Double.valueOf(e);
				}
			}
			if (added) {
				result = new double[] { goUp, goDown };
			}
		}
		return result;
	}
		
	/**
	 * Converts positioned points to map coordinates in travel order across all treks and segments;
	 * never returns null, only an empty list.
	 */
	public static List<LatLng> createLatLngs(Gpx gpx) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
			for (GpxTrek trek : gpx.getTreks()) {
				if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
					for (GpxTrekSegment segment : trek.getTrekSegments()) {
						if (EmptinessChecker.isNotEmpty(segment.getTrekPoints())) {
							for (GpxTrekPoint point : segment.getTrekPoints()) {
								if (point.getLatitude() != null && point.getLongitude() != null) {
									latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
								}
							}
						}
					}
				}
			}
		}
		return latLngs;
	}
	/**
	 * gpx must not be null because its name is read first. A named track is stored under the MD5
	 * of its name, an unnamed one under a random UUID; the file is returned regardless of whether
	 * writing succeeded.
	 */
	public static File writeGpx(Gpx gpx) {
		File file = null;
		String md5;
		String name = gpx.getName();
		if (name == null) {
			name = UUID.randomUUID().toString();
			md5 = name;
		} else {
			md5 = ImportUtils.md5(name);
		}
		file = StorageHelper.getInstance().saveFile("Caches/" + md5, 100000L);
		int c = 1;
		// Probes copy1-, copy2-, and so on until saveFile returns a name that does not exist yet
		// or returns null, so an existing export is never overwritten.
		while (file != null && file.exists()) {
			file = StorageHelper.getInstance().saveFile("Caches/" + "copy" + c++ + "-"+ md5, 100000L);
		}
		writeGpxToFile(file, gpx);
		return file;
	}
	/**
	 * Returns true only when the whole document was serialized without an exception; failures are
	 * reported and counted as failed recording saves, and the writer is closed in every case.
	 */
	public static boolean writeGpxToFile(File file, Gpx gpx) {
		boolean result = false;
		if (file != null && gpx != null) {
			BufferedWriter writer = null; 
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), "utf-8"));
				// Both formats print six decimals with a dot, e.g. an elevation of 4.46 is written
				// as 4.460000.
				DecimalFormat df = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
				DecimalFormat ddf = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
				// The formatter runs in UTC, so the literal 'Z' suffix matches the actual offset,
				// e.g. 1255804646000 ms becomes 2009-10-17T18:37:26Z.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(writer);
				serializer.startDocument("utf-8", true);           
		        serializer.startTag(null, "gpx").attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1")
		        	.attribute(null, "creator", "zenrelia - http://www.zenrelia.eu");
		        for (GpxTrek trek : gpx.getTreks()) {
		        	serializer.startTag(null, "trk");
		        	// Each trk element repeats the track-level name and description, since GpxTrek
		        	// has no name of its own.
		        	serializer.startTag(null, "name").text(StringUtils.nevl(gpx.getName())).endTag(null, "name");
			        serializer.startTag(null, "desc").text(StringUtils.nevl(gpx.getDescription())).endTag(null, "desc");
			        for (GpxTrekSegment segment : trek.getTrekSegments()) {
			        	serializer.startTag(null, "trkseg");
			        	for (GpxTrekPoint point : segment.getTrekPoints()) {
			        		// Points without both coordinates are left out because lat and lon are
			        		// required attributes of trkpt; a segment can still be written as an
			        		// empty trkseg.
			        		if (EmptinessChecker.isNoneNull(point.getLatitude(), point.getLongitude())) {
					        	serializer.startTag(null, "trkpt")
					        		.attribute(null, "lat", df.format(point.getLatitude()))
					        		.attribute(null, "lon", df.format(point.getLongitude()));
					        	if (point.getEle() != null) {
					        		serializer.startTag(null, "ele").text(ddf.format(point.getEle())).endTag(null, "ele");
					        	}
					        	if (point.getTimestamp() != null) {
					        		Date time = new Date(point.getTimestamp());
					        		serializer.startTag(null, "time").text(formatter.format(time)).endTag(null, "time");
					        	}
					        	serializer.endTag(null, "trkpt");
			        		}
			        	}
			        	serializer.endTag(null, "trkseg");
			        }
			        serializer.endTag(null, "trk");
		        }
		        
		        serializer.endTag(null, "gpx");
		        serializer.endDocument();
		        result = true;
			} catch (Exception e) {
				eu.zenrelia.Error.processException(e, "Writing of gpx file failed");
				AnalyticsHelper.logRecordingSaveFail();
			} finally {
				IOUtils.closeSilently(writer);
			}
		}
		return result;
	}
    /**
     * Segment of a recording, with optional start and end times and a running distance that only
     * addPoint keeps up to date.
     */
    public static class GpxTrekSegment implements Serializable {
    	
    	private static final long serialVersionUID = 7942235272665577048L;
    	
    	private Long timeStart;
    	private Long timeEnd;
		private final LinkedList<GpxTrekPoint> trekPoints = new LinkedList<>();
		private double distance = 0;
		
		public GpxTrekSegment() {
		}
	
		/**
		 * A missing start or end is replaced by the current time, so an open segment reports time
		 * elapsed up to now and a segment with neither time reports zero.
		 */
		public Long getDuration() {
			long from = (long) NVL.nvl(timeStart, System.currentTimeMillis());
			long to = (long) NVL.nvl(timeEnd, System.currentTimeMillis());
			return to - from;
		}
    	
    	public LinkedList<GpxTrekPoint> getTrekPoints() {
			return trekPoints;
		}
    	/**
    	 * Adds the leg from the previous point to the running distance when both points have
    	 * coordinates; a point without a position is appended but adds nothing, and the leg after
    	 * it is skipped as well.
    	 */
    	public void addPoint(GpxTrekPoint point) {
    		if (!this.trekPoints.isEmpty()) {
    			GpxTrekPoint last = this.trekPoints.get(this.trekPoints.size() - 1);
    			if (point.getLatitude() != null && point.getLongitude() != null 
    					&& last.getLatitude() != null && last.getLongitude() != null) {
        			Location cur = Locator.location(point.getLongitude(), point.getLatitude());
        			Location prev = Locator.location(last.getLongitude(), last.getLatitude());
        			this.distance = this.distance + Locator.distance(prev, cur);
    			}
    		}
			// The point is appended even when no distance could be added, so the list keeps every
			// recorded point.
			this.trekPoints.add(point);
    	}

		public Long getTimeStart() {
			return timeStart;
		}

		public void setTimeStart(Long timeStart) {
			this.timeStart = timeStart;
		}
		public void setTimeEnd(Long timeEnd) {
			this.timeEnd = timeEnd;
		}
		public Double getDistance() {
			return distance;
		}
		public void setDistance(Double distance) {
			this.distance = distance;
		}
		/**
		 * A segment counts as closed once an end time has been set; setting the end time to null
		 * reopens it.
		 */
		public boolean isClosed() {
			return this.timeEnd != null;
		}
		public static long getSerialVersionUID() {
			return serialVersionUID;
		}
    }
    /**
     * One recorded position, with every value optional and nullable; it also serves as a Point for
     * the simplification library.
     */
    public static class GpxTrekPoint implements Serializable, Point {
    	
    	private static final long serialVersionUID = 4553487461653447035L;
    	
    	private Double latitude;
    	private Double longitude;
    	private Double ele;
    	private Long timestamp;
    	 
    	public GpxTrekPoint() {
		}
    	public Double getLatitude() {
			return latitude;
		}
		public void setLatitude(Double latitude) {
			this.latitude = latitude;
		}
		public Double getLongitude() {
			return longitude;
		}
		public void setLongitude(Double longitude) {
			this.longitude = longitude;
		}
		public Double getEle() {
			return ele;
		}
		public void setEle(Double ele) {
			this.ele = ele;
		}
		public Long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
		}
		/**
		 * X maps to latitude and Y to longitude; both are unboxed, so this and getY need the
		 * coordinates set or they throw NullPointerException.
		 */
		@Override
		public double getX() {
			return this.latitude;
		}

		@Override
		public double getY() {
			return this.longitude;
		}
    }
    /**
     * Groups segments of a single track; it carries no data of its own beyond the ordered segment
     * list.
     */
    public static class GpxTrek implements Serializable {
    	
    	private static final long serialVersionUID = 3273846085708145194L;
    	
    	private final LinkedList<GpxTrekSegment> trekSegments = new LinkedList<>();
    	
	    public GpxTrek() {
		}
	
		public LinkedList<GpxTrekSegment> getTrekSegments() {
			return trekSegments;
		}		
    }  
    /**
     * Largest Location accuracy, in metres as Android reports it, that countDistanceLeftToFinish
     * accepts for a track point.
     */
    private static final int LOCATION_ACCURACY_LIMIT = 20;
    /**
     * Radius, in the units Locator.distance returns, within which a track point can count as the
     * current position in countDistanceLeftToFinish.
     */
    private static final int DISTANCE_TO_PATH = 50;
}
