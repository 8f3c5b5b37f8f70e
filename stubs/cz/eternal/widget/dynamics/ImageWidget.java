// Stand-in for the maker's cz.eternal library: home of the image row's holder.
package cz.eternal.widget.dynamics;

public final class ImageWidget {

    private ImageWidget() {
    }

    public static class ImageViewHolder extends cz.eternal.widget.dynamics.ImageViewHolder {
    }
}
