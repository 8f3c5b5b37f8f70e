/*
 * Thins a GPX route: all track points are flattened in track and segment order, and only when
 * their count exceeds the limit are they simplified with the Simplify library. The simplification
 * tolerance is scaled to the route's bounding box and is widened step by step until the route
 * fits.
 */
package eu.zenrelia

import android.util.Log
import com.goebl.simplify.Simplify
import eu.zenrelia.gpx.Gpx
import kotlin.math.abs

class GpxPathUtils {
    companion object {
        @JvmStatic
        fun getLimitedPointsForServer(gpx: Gpx, limit: Int = 1000): List<Gpx.GpxTrekPoint> {
            var points = gpx.toPoints()
            Log.e("XXX", "XXSimplify: getLimitedPointsForServer(${points.size})")

            if (points.size > limit)
                points = limitRouteLocations(points.map { it.longitude }.min() ?: Double.MIN_VALUE,
                                                        points.map { it.longitude }.max() ?: Double.MAX_VALUE,
                                                        points.map { it.latitude }.min() ?: Double.MIN_VALUE,
                                                        points.map { it.latitude }.max() ?: Double.MAX_VALUE,
                                                        points)

            return points
        }

        private fun limitRouteLocations(
            xmin: Double,
            xmax: Double,
            ymin: Double,
            ymax: Double,
            locations: List<Gpx.GpxTrekPoint>
        ): List<Gpx.GpxTrekPoint> {
            // Mean of the longitude span and the latitude span, in degrees. For example, spans of
            // 1.0 and 0.6 give 0.8, so the first tolerance is 0.8 / 1000000.
            val geoLength = abs((xmax - xmin + (ymax - ymin)) / 2)

            val simplify = Simplify<Gpx.GpxTrekPoint>(arrayOf())
            var tol = 1000000
            // highestQuality is true only on this first pass; each later pass re-simplifies the
            // already reduced array, so the reductions accumulate.
            var points = simplify.simplify(locations.toTypedArray(), geoLength / tol, true)
            Log.e("XXX", "XXSimplify: ${points.size}")
            var stop = false
            // Lower the divisor step by step until the route fits into 1000 points
            while (points.size > 1000 && !stop) {
                // The divisor drops by 100000 down to 500000, by 50000 down to 200000, by 10000
                // down to 10000, by 1000 down to 1000, then by 100. When it reaches 100, stop is
                // set after one last pass, so the widest tolerance is geoLength / 100 (0.008 for
                // the example above) and the divisor never reaches zero.
                when {
                    tol > 500000 -> tol -= 100000
                    tol > 200000 -> tol -= 50000
                    tol > 100000 -> tol -= 10000
                    tol > 10000 -> tol -= 10000
                    tol > 1000 -> tol -= 1000
                    else -> {
                        tol -= 100
                        if (tol < 101) stop = true
                    }
                }
                points = simplify.simplify(points, geoLength / tol, false)
                Log.e("XXX", "XXSimplify: ${points.size}")
            }
            return points.toList()
        }

        private fun Gpx.toPoints(): List<Gpx.GpxTrekPoint> {
            val points = mutableListOf<Gpx.GpxTrekPoint>()
            for (trek in treks) {
                trek.trekSegments?.forEach { s ->
                    s.trekPoints.forEach { p ->
                        points.add(p)
                    }
                }
            }
            return points
        }
    }
}
