/*
 * Builds a Gpx object from GPX XML through SAX callbacks. startElement pushes each element name
 * onto a stack and matches the dot-joined path, such as gpx.trk.trkseg. A match starts a trek or
 * segment, arms text capture for elevation, time and name, or adds a point from an element
 * carrying lat and lon. endElement converts the captured text, then pops. A wpt element suspends
 * all of this until its end tag. State lives in the handler, so each parse needs a fresh instance,
 * as both parseGpxXml overloads create.
 */
package eu.zenrelia.gpx;

import android.util.Log;
import android.util.Xml;

import cz.eternal.util.StringUtils;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxXmlHandler extends DefaultHandler {
	private static final String TAG = "GpxXmlHandler";

	private static final String GPX_ELEMENT = "gpx";
	private static final String TRK_ELEMENT_V1 = GPX_ELEMENT + ".trk";
	private static final String TRK_ELEMENT_V2 = GPX_ELEMENT + ".rte";
	private static final String TRKSEG_ELEMENT = TRK_ELEMENT_V1 + ".trkseg";
	private static final String TRKPT_ELEMENT = TRKSEG_ELEMENT + ".trkpt";
	private static final String ELE_ELEMENT = TRKPT_ELEMENT + ".ele";
	private static final String TIME_ELEMENT = TRKPT_ELEMENT + ".time";
	private static final String NAME_ELEMENT = "name";
	private static final String WAYPOINT_ELEMENT = "wpt";

	/**
	 * The 'Z' is a literal, and the constructor supplies UTC. A time with fractional seconds, such
	 * as 10:00:00.5Z, stops matching at the dot and is only logged by endElement.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * Armed by startElement for ele, time and name and cleared in endElement, so only their text
	 * reaches currentTextNode.
	 */
	private boolean trackCurrentTextNode;
	/**
	 * Set from a wpt start tag to its end tag. Meanwhile startElement ignores every element, so
	 * waypoint children are neither pushed nor read.
	 */
	private boolean wayPoint;

	private Gpx gpx;
	private StringBuilder currentTextNode;
	private Stack<String> elementStack;

	public GpxXmlHandler() {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.gpx = new Gpx();
		currentTextNode = new StringBuilder();
		elementStack = new Stack<String>();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (!wayPoint) {
			currentTextNode.setLength(0);
			elementStack.push(localName);

			// Built after the push, so it includes this element: a trkpt under gpx.trk.trkseg
			// gives gpx.trk.trkseg.trkpt.
			String currentStack = getCurrentStack();
			// gpx.rte also starts a trek, but no segment is started for it. Its children's ele and
			// time paths never equal the trk-based constants, so only their lat and lon are read.
			if (currentStack.equalsIgnoreCase(TRK_ELEMENT_V1) || currentStack.equalsIgnoreCase(TRK_ELEMENT_V2)) {
				gpx.addTrek(new Gpx.GpxTrek());
			} else if (currentStack.equalsIgnoreCase(TRKSEG_ELEMENT)) {
				gpx.addTrekSegment(new Gpx.GpxTrekSegment());
			} else if (currentStack.equalsIgnoreCase(ELE_ELEMENT)) {
				trackCurrentTextNode = true;
			} else if (currentStack.equalsIgnoreCase(TIME_ELEMENT)) {
				trackCurrentTextNode = true;
			} else if (WAYPOINT_ELEMENT.equalsIgnoreCase(localName)) {
				wayPoint = true;
			} else if (NAME_ELEMENT.equalsIgnoreCase(localName)) {
				trackCurrentTextNode = true;
			} else {
				// Any remaining element with both lat and lon becomes a point, trkpt and rtept
				// alike. A non-numeric value throws NumberFormatException out of the parse.
				if (StringUtils.isAllNotEmpty(getStr(atts, "lat"), getStr(atts, "lon"))) {
					final Gpx.GpxTrekPoint trackPoint = new Gpx.GpxTrekPoint();
					trackPoint.setLatitude(Double.valueOf(getStr(atts, "lat")));
					trackPoint.setLongitude(Double.valueOf(getStr(atts, "lon")));
					gpx.addTrekPoint(trackPoint);
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		// Checked before the wayPoint guard so the wpt end tag still resets the flag. Waypoint
		// children end as no-ops because they were never pushed.
		if (WAYPOINT_ELEMENT.equalsIgnoreCase(localName)) {
			// the waypoint element itself was pushed when it started
			if (wayPoint) {
				elementStack.pop();
			}
			wayPoint = false;
		} else if (!wayPoint) {
			String currentStack = getCurrentStack();
			if (currentStack.equalsIgnoreCase(ELE_ELEMENT)) {
				try {
					// A malformed number is logged and skipped, and parsing continues without that
					// elevation.
					gpx.addEle(Double.parseDouble(currentTextNode.toString()));
				} catch (Exception e) {
					Log.w(TAG, "Error while parsing gpx", e);
				}
				trackCurrentTextNode = false;
			} else if (currentStack.equalsIgnoreCase(TIME_ELEMENT)) {
				try {
					Date date = sdf.parse(currentTextNode.toString());
					if (date != null) {
						gpx.addTime(date.getTime());
					}
				} catch (Exception e) {
					Log.w(TAG, "Error while parsing gpx", e);
				}
				trackCurrentTextNode = false;
			} else if (NAME_ELEMENT.equalsIgnoreCase(localName)) {
				trackCurrentTextNode = false;
				// Every name outside a waypoint goes to addFirstName, at whatever depth it
				// appears.
				gpx.addFirstName(currentTextNode.toString());
			}
			currentTextNode.setLength(0);
			elementStack.pop();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (trackCurrentTextNode) {
			// Appends because a parser may deliver one text node in several chunks.
			currentTextNode.append(new String(ch, start, length));
		}
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		super.error(exception);
		Log.e(TAG, "error", exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		super.fatalError(exception);
		Log.e(TAG, "SAXParseException error registered", exception);
		throw new SAXException(exception);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// DefaultHandler.warning does nothing, so a warning is logged and then aborts the parse
		// through the throw below.
		super.warning(exception);
		Log.e(TAG, "SAXParseException warning registered", exception);
		throw new SAXException(exception);
	}

	public Gpx getGpx() {
		return gpx;
	}

	/**
	 * A Stack iterates in push order, so [gpx, trk] joins to gpx.trk, and an empty stack gives an
	 * empty string.
	 */
	private String getCurrentStack() {
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for (String element : elementStack) {
			if (first) {
				first = false;
			} else {
				buffer.append(".");
			}
			buffer.append(element);
		}
		return buffer.toString();
	}

	private static String getStr(Attributes atts, String name) {
		return atts.getValue(name);
	}

	/**
	 * A new handler per call, because its stack, flags and Gpx are never reset.
	 */
	public static Gpx parseGpxXml(String xmlStr) throws Exception {
		GpxXmlHandler gpxXmlParseHandler = new GpxXmlHandler();
		Xml.parse(xmlStr, gpxXmlParseHandler);
		return gpxXmlParseHandler.getGpx();
	}

	public static Gpx parseGpxXml(Reader xmlReader) throws Exception {
		GpxXmlHandler gpxXmlParseHandler = new GpxXmlHandler();
		Xml.parse(xmlReader, gpxXmlParseHandler);
		return gpxXmlParseHandler.getGpx();
	}
}
