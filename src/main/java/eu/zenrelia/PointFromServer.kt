package eu.zenrelia

import java.util.ArrayList

/**
 * Wrapper for point received from server.
 * It is an ArrayList with Double values in it for 2 positions: [0] for latitude and [1] for longitude
 */
class PointFromServer : ArrayList<Double>() {

    /**
     * Computed once on first access, so later additions never change it; absent values read as
     * 0.0.
     */
    val latitude by lazy {
        if (size > 0) get(0) else 0.0
    }

    val longitude by lazy {
        if (size > 1) get(1) else 0.0
    }

}
