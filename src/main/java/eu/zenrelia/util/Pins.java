/*
 * Holds map pins in insertion order with lookup by pin id, and steps through them as a ring. Each
 * add links the new pin after the current last and before the first, in the forward and backward
 * id maps. As a result, next and prev wrap around. clear resets the list, the lookup map, both
 * link maps and the end pointers together.
 */
package eu.zenrelia.util;

import cz.eternal.util.StringUtils;

import eu.zenrelia.poi.Pin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pins {

    private List<Pin> list = new ArrayList<Pin>();
    private Pin first;
    private Pin last;
    private Map<Long, Pin> map = new HashMap<Long, Pin>();
    /**
     * forward and backward map each pin id to its neighbour's id and form a circular chain. After
     * adding A, B and C, forward is A→B, B→C, C→A and backward is A→C, B→A, C→B.
     */
    private Map<Long, Long> forward = new HashMap<Long, Long>();
    private Map<Long, Long> backward = new HashMap<Long, Long>();

    public void addAll(List<Pin> pins) {
        for (final Pin pin : pins) {
            add(pin);
        }
    }

    public Pin add(Pin pin) {
        if (pin != null) {
            list.add(pin);
            map.put(pin.getPinId(), pin);
            if (first == null) {
                first = pin;
                // A single pin points to itself both ways, so next and prev return it.
                backward.put(pin.getPinId(), pin.getPinId());
                forward.put(pin.getPinId(), pin.getPinId());
            } else {
                backward.put(pin.getPinId(), last.getPinId());
                forward.put(pin.getPinId(), first.getPinId());
                backward.put(first.getPinId(), pin.getPinId());
                // The new pin joins between last and first, closing the ring. A pin id added twice
                // overwrites its map entry and links, while the list holds both copies.
                forward.put(last.getPinId(), pin.getPinId());
            }
            last = pin;
        }
        return pin;
    }

    public List<Pin> getList() {
        return list;
    }

    public void clear() {
        list.clear();
        map.clear();
        forward.clear();
        backward.clear();
        first = null;
        last = null;
    }

    public Pin findPinByPinId(Long pinId) {
        return pinId != null ? map.get(pinId) : null;
    }

    /**
     * Returns the first pin in insertion order whose coordinates are both within 0.00001 and whose
     * name equals the given one, a missing name counting as empty.
     */
    public Pin findPinBySimilarPin(Pin pin) {
        if (pin != null) {
            for (Pin p : list) {
                if (Math.abs(p.getLatitude() - pin.getLatitude()) < 0.00001 &&
                        Math.abs(p.getLongitude() - pin.getLongitude()) < 0.00001 &&
                        StringUtils.nevl(p.getName()).equals(StringUtils.nevl(pin.getName()))) {
                    return p;
                }
            }
        }
        return null;
    }

    public Pin next(Pin pin) {
        if (pin != null) {
            return next(pin.getPinId());
        }
        return null;
    }

    public Pin prev(Pin pin) {
        if (pin != null) {
            return prev(pin.getPinId());
        }
        return null;
    }

    public Pin next(Long pinId) {
        // Returns null for a null id or an id never added.
        return pinId != null ? findPinByPinId(forward.get(pinId)) : null;
    }

    public Pin prev(Long pinId) {
        return pinId != null ? findPinByPinId(backward.get(pinId)) : null;
    }

}
