/*
 * Names the three states of a map download row button, each pairing a text name with the drawable
 * shown for it.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;

/**
 * Enum for Map download list row buttons state
 */
public enum MapDownloadImage {

    DONE("offline-done", R.drawable.offline_done),
    DOWNLOAD("offline-download", R.drawable.offline_download),
    SPINNER("offline-spinner", R.drawable.offline_spinner);


    private final String name;
    private final int drawableResourceId;

    /**
     * getName returns this text, for example "offline-done", not the constant name that name()
     * gives.
     */
    MapDownloadImage(String name, int drawableResource) {
        this.name = name;
        this.drawableResourceId = drawableResource;
    }


    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public String getName() {
        return name;
    }
}
