/*
 * Describes each map style with a code, a style address, a maximum zoom, and the address, layer
 * source and zoom of its grid tiles, and resolves a stored code to a type.
 */
package eu.zenrelia.enums;

public enum MapType {

    TOURIST("type01", "https://maps.example/vk/test14/symbols/style_turist.json", 14, "https://maps.example/vk/caryabody/{z}/{x}/{y}.pbf", "vt_line", 4),
    CYKLO("type02", "https://maps.example/vk/test14/symbols/style_cyklo.json", 14, "https://maps.example/vk/caryabody/{z}/{x}/{y}.pbf", "vt_line", 4),
    SNOW("type03", "https://maps.example/vk/test14/symbols/style_snow.json", 14, "https://maps.example/vk/caryabody/{z}/{x}/{y}.pbf", "vt_line", 4),
    AUTO("type04", "https://maps.example/vk/test14/symbols/style_auto.json", 14, "https://maps.example/vk/caryabody/{z}/{x}/{y}.pbf", "vt_line", 4),
    SHOCART("type05", "https://maps.example/vk/bike512.json", 15, "https://maps.example/vk/grid9cs/{z}/{x}/{y}.pbf", "vt_poly", 6),
    MTB("type06", "https://maps.example/vk/test14/symbols/style_mtb.json", 15, "https://maps.example/vk/caryabody/{z}/{x}/{y}.pbf", "vt_line", 4);

    private final String code;
    private final String styleUrl;
    /**
     * SHOCART and MTB allow zoom 15, and the other types allow 14.
     */
    private final int maxZoom;
    private final String gridUrl;
    private final int gridZoom;
    private final String gridLayerSource;

    /**
     * The fifth parameter is gridLayerSource and the sixth gridZoom, so in each constant the text
     * such as "vt_line" comes before the number.
     */
    MapType(String code, String styleURL, int maxZoom, String gridURL, String gridLayerSource, int gridZoom) {
        this.code = code;
        this.styleUrl = styleURL;
        this.maxZoom = maxZoom;
        this.gridUrl = gridURL;
        this.gridLayerSource = gridLayerSource;
        this.gridZoom = gridZoom;
    }

    public String getCode() {
        return code;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public String getGridUrl() {
        return gridUrl;
    }

    public int getGridZoom() {
        return gridZoom;
    }

    public String getGridLayerSource() {
        return gridLayerSource;
    }

    public static MapType fromCode(String code) {

        for (MapType type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        // An unknown or null code falls back to TOURIST; the constant's code is the receiver of
        // equals, so a null argument does not throw.
        return TOURIST;
    }
}
