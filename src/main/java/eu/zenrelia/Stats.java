/*
 * Forwards one usage sample, bytes used with the offline flag and map type, to two analytics
 * logging calls.
 */
package eu.zenrelia;

import eu.zenrelia.enums.MapType;
import eu.zenrelia.util.AnalyticsHelper;

public class Stats {

    public static void updateStats(final long usedBytes, final boolean isOffline, final MapType mapType) {
        AnalyticsHelper.logOfflineUsage(isOffline, usedBytes);
        AnalyticsHelper.logMapUsage(mapType, usedBytes);
    }
}
