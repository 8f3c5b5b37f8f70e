package eu.zenrelia.billing;

import eu.zenrelia.util.Images;

import org.taltevik.DownloadFileInterceptor;

/**
 * Picks the image size the app keeps offline: the "{option}" of a page's image address becomes
 * the page size, that of a photo the photo size.
 */
public class ImageDownloadInterceptor implements DownloadFileInterceptor {

    @Override
    public String interceptUrl(String entityName, String attributeName, String url) {
        if ("Page".equals(entityName)) {
            return Images.replacePagePath(url);
        } else if ("Photo".equals(entityName)) {
            return Images.replacePhotoPath(url);
        }
        return url;
    }
}
