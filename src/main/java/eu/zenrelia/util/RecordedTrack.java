/*
 * Keeps a recording as an ordered list of time segments of GPS points, together with the POI ids
 * collected along the way and whether the recording is paused. createSegment opens a new segment
 * at the end of the list. addGpxPoint and closeSegment only act on that last segment, and only
 * while it is open. So a pause closes it, and a resume closes it if still open and starts a new
 * one. Totals are summed over all segments, and createGpx copies the segments into a single track
 * for export.
 */
package eu.zenrelia.util;

import eu.zenrelia.gpx.Gpx;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordedTrack implements Serializable {

    /**
     * POI ids in the order they were added; clear() empties them along with the segments.
     */
    private ArrayList<Long> pageGuides = new ArrayList<Long>();

    private ArrayList<Gpx.GpxTrekSegment> segments = new ArrayList<Gpx.GpxTrekSegment>();

    /**
     * Set by every closeSegment call, even one that finds no open segment, so the latest close
     * decides whether the track reads as paused.
     */
    private boolean pause;

    /**
     * Sums milliseconds per segment and returns whole seconds. An open segment counts up to now.
     * For example, a closed 90500 ms segment plus an open one started 30000 ms ago gives 120500 /
     * 1000 = 120.
     */
    public long getTotalDuration() {
        long duration = 0;
        for (Gpx.GpxTrekSegment segment : this.segments) {
            if (!segment.isClosed()) {
                duration += System.currentTimeMillis() - segment.getTimeStart();
            } else {
                duration += segment.getDuration();
            }
        }

        return duration / 1000;
    }

    public double getTotalDistance() {
        double distance = 0;
        for (Gpx.GpxTrekSegment segment : this.segments) {
            distance += segment.getDistance();
        }

        return distance;
    }

    public Gpx createGpx() {
        Gpx gpx = new Gpx();
        gpx.addTrek(new Gpx.GpxTrek());
        for (Gpx.GpxTrekSegment segment : this.segments) {
            gpx.addTrekSegment(segment);
        }

        // The distance is truncated to a whole number, while the duration is stored in seconds.
        gpx.setDistance((long) getTotalDistance());
        gpx.setDuration(getTotalDuration());

        return gpx;
    }

    public void clear() {
        this.pageGuides.clear();
        this.segments.clear();
        this.pause = false;
    }
    /**
     * Returns null when there are no segments; callers check for null before touching the segment.
     */
    public Gpx.GpxTrekSegment getLastSegment() {
        Gpx.GpxTrekSegment segment = null;
        if (!this.segments.isEmpty()) {
            segment = this.segments.get(this.segments.size() - 1);
        }

        return segment;
    }

    public Gpx.GpxTrekPoint getFirstPoint() {
        if (!this.segments.isEmpty()) {
            Gpx.GpxTrekSegment segment = this.segments.get(0);
            if (!segment.getTrekPoints().isEmpty()) {
                return segment.getTrekPoints().get(0);
            }
        }

        return null;
    }

    public Gpx.GpxTrekSegment createSegment(long timeStamp) {
        Gpx.GpxTrekSegment result = new Gpx.GpxTrekSegment();
        result.setTimeStart(timeStamp);
        this.segments.add(result);
        return result;
    }

    /**
     * Leaves an already closed segment unchanged, so a RESUME after a PAUSE keeps the end time the
     * pause set.
     */
    public void closeSegment(long closeTime, boolean pause) {
        this.pause = pause;
        Gpx.GpxTrekSegment segment = getLastSegment();
        if (segment != null && !segment.isClosed())
        {
            segment.setTimeEnd(closeTime);
        }
    }

    /**
     * Returns the point count of the open last segment after adding, so 1 means the first point of
     * a fresh segment. It returns 0 and drops the point when there is no open segment, for example
     * while paused.
     */
    public int addGpxPoint(Gpx.GpxTrekPoint point) {
        Gpx.GpxTrekSegment segment = getLastSegment();
        if (segment != null && !segment.isClosed()) {
            segment.addPoint(point);
            return segment.getTrekPoints().size();
        }

        return 0;
    }

    public boolean isPaused() {
        return this.pause;
    }

    public ArrayList<Long> getPageGuides() {
        return pageGuides;
    }

    public void addPageGuides(Long guid) {
        this.pageGuides.add(guid);
    }

    public int getPointsCount() {
        int result = 0;
        for (Gpx.GpxTrekSegment segment : this.segments) {
            result += segment.getTrekPoints().size();
        }

        return result;
    }
}
