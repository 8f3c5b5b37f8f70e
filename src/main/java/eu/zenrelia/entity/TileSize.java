/*
 * Holds a guid, x, y, z and a size as boxed Long values, any of which may be null, set through the
 * five-argument constructor or the setters.
 */
package eu.zenrelia.entity;

/**
 * Size of one map tile.
 */
public class TileSize {

    /**
     * Unlike ProductInfo and Settings it is no SyncObject, so the importer's property actions
     * cannot set these fields by name.
     */
    private Long guid;
    private Long x;
    private Long y;
    private Long z;
    private Long size;

    public TileSize(Long guid, Long x, Long y, Long z, Long size) {
        this.guid = guid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
    }

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public Long getX() {
        return x;
    }

    public void setX(Long x) {
        this.x = x;
    }

    public Long getY() {
        return y;
    }

    public void setY(Long y) {
        this.y = y;
    }

    public Long getZ() {
        return z;
    }

    public void setZ(Long z) {
        this.z = z;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }


}
