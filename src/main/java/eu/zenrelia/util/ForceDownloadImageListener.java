/*
 * Single-method callback contract whose implementers react when a caller invokes
 * onForceImageDownload.
 */
package eu.zenrelia.util;

public interface ForceDownloadImageListener {

	public void onForceImageDownload();

}
