/*
 * Tracks offline map downloads for grid tiles and draws their state as symbol layers on the
 * attached Map. A click in onMapClick queues, pauses, resumes or deletes a tile. The tile at the
 * queue head is downloaded by downloadTile. DownloadCallback then registers a Region, and its
 * Observer feeds status back through onOfflineRegionStatusChanged into onRegionChange, which
 * redraws the tile's icon; on completion downloadOtherInQueue starts the next tile. The static
 * callbacks reach the manager through manager(), so they act on the app-wide instance, and layer
 * updates do nothing until a map is assigned. Product downloads, deletion of all maps and the
 * initial world download use their own callbacks beside this queue.
 */
package eu.zenrelia.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.Toasts;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.Progress;
import eu.zenrelia.billing.PurchaseManager;
import eu.zenrelia.dialog.ContinueOrDeleteRegionDialog;
import eu.zenrelia.dialog.DeleteRegionDialog;
import eu.zenrelia.enums.BackgroundActivity;
import eu.zenrelia.enums.MapDownloadImage;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.MapSizeWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MapOfflineManager
{
	private static final String TAG = MapOfflineManager.class.getSimpleName();
	public static final String JSON_CHARSET = "UTF-8";
	public static final String JSON_FIELD_TILE_ID = "tileId";
	public static final String TILE_IDENTIFICATION_PARAMETER = "idzxy";
	private static final String SOURCE_ID = "grid9";
	/**
	 * Layer with the download icon over tiles; LAYER_DOWNLOADED_ID carries the done icon for tiles
	 * with a finished region, both drawn from SOURCE_ID in updateBasicLayers.
	 */
	public static final String LAYER_FOR_DOWNLOAD_ID = "vt_testpoint_g9_ID";
	public static final String LAYER_DOWNLOADED_ID = "vt_testpointdownloaded_g9_ID";
	public static final String JSON_FIELD_PRODUCT_GUID = "productGuid";

	public static final float MIN_LAYER_ZOOM = 3.8f;
	public static final float MAX_LAYER_ZOOM = 9f;
	private static final String LAYER_LINES_ID = "vt_testpoly_g9_ID";

	/**
	 * Lowest zoom of tile downloads; DeleteAllCallback also uses it to pick which tile-tagged
	 * regions to delete.
	 */
	private static final float DOWNLOAD_MIN_ZOOM = 6;
	/**
	 * One Region per tile with a known offline region; entries are removed when a region is
	 * deleted, and all of them when the map style changes.
	 */
	private java.util.Map<Tile, Region> regions = new HashMap<>();

	private Context context;
	private OfflineManager offlineManager;
	/**
	 * The head is the tile being downloaded and the rest wait in order; the capacity of 200 makes
	 * add throw IllegalStateException when full.
	 */
	private Queue<Tile> downloadQueue;
	/**
	 * May be null; every layer update checks it, so state changes without a map only update
	 * regions.
	 */
	private Map currentMap;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Init
	////////////////////////////////////////////////////////////////////////////////////////////////


	public MapOfflineManager(Context context)
	{
		this.context = context;
		offlineManager = OfflineManager.getInstance(context);
		downloadQueue = new ArrayBlockingQueue<>(200);
	}

	public void assignMap(Map map)
	{
		currentMap = map;
	}

	public void registerMap(Map map)
	{
		// Only stores the map; the images, source and layers are added later by handleLayers.
		assignMap(map);
	}

	/**
	 * Adds the icons, source and line layer to the current map, then redraws every queued tile as
	 * waiting so a newly attached map shows the queue.
	 */
	public void handleLayers()
	{
		if (currentMap == null)
			return;
		currentMap.registerImage(MapDownloadImage.DONE);
		currentMap.registerImage(MapDownloadImage.DOWNLOAD);
		currentMap.registerImage(MapDownloadImage.SPINNER);
		currentMap.ensureMapSource(SOURCE_ID, ZenreLia.App.getPreferences().getMapType());
		currentMap.addMapDownloadLineLayer(LAYER_LINES_ID, SOURCE_ID, ZenreLia.App.getPreferences().getMapType());
		updateBasicLayers();

		if (downloadQueue != null)
		{
			for (Tile each : downloadQueue)
			{
				updatePyramidForTile(each, MapDownloadImage.SPINNER, text(R.string.waiting), null);
			}
		}
	}

	/**
	 * Clears only when the given map is the current one, so detaching an older map leaves a newer
	 * assignment in place.
	 */
	public void unAssignMap(Map map)
	{
		if (currentMap == map)
			currentMap = null;
	}

	/**
	 * Removes this manager's layers, source and images from the given map before detaching it.
	 */
	public void unregisterMap(Map map)
	{
		map.removeAddedSymbolLayers();
		map.removeLayer(LAYER_LINES_ID);
		map.removeMapSource(SOURCE_ID);
		map.unregisterImage(MapDownloadImage.DONE);
		map.unregisterImage(MapDownloadImage.DOWNLOAD);
		map.unregisterImage(MapDownloadImage.SPINNER);
		unAssignMap(map);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Public API
	////////////////////////////////////////////////////////////////////////////////////////////////


	public void loadTilesStatuses()
	{
		// Rebuilds regions from stored offline regions; statuses arrive asynchronously through
		// RefreshOfflineRegionsCallback.
		offlineManager.listOfflineRegions(new RefreshOfflineRegionsCallback());
	}

	public void deleteAllMaps()
	{
		// Marks map removal as running; DeleteAllCallback.onAllRegionsDeleted marks it finished.
		PurchaseManager.backgroundActivityStarted(BackgroundActivity.OFFLINE_MAP_REMOVING);
		offlineManager.listOfflineRegions(new DeleteAllCallback());
	}

	public void deleteOfflineMapsForProduct(long productGuid)
	{
		// Matches stored regions by the product guid in their metadata; the regions map is not
		// touched.
		offlineManager.listOfflineRegions(new DeleteAllForProductCallback(productGuid));
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Downloading
	////////////////////////////////////////////////////////////////////////////////////////////////


	private boolean addToQueue(Tile tile)
	{
        // Returns false when the queue is full. When the queue was empty, the new tile is the head
        // and starts at once; otherwise it waits, e.g. adding A to an empty queue gives size 1 and
        // starts A, and then adding B gives size 2 and B waits.
        try
        {
            downloadQueue.add(tile);
        }
        catch (IllegalStateException e)
        {
            return false;
        }
        updatePyramidForTile(tile, MapDownloadImage.SPINNER, text(R.string.waiting), null);
        if (downloadQueue.size() < 2)
            downloadTile(tile);
		return true;
	}

	/**
	 * A tile not in the queue stops here, so repeated completion reports or clicks do not start a
	 * second download. Passing null just starts the current head.
	 */
	public void downloadOtherInQueue(Tile currentTile)
	{
		if (currentTile != null)
			if (!downloadQueue.remove(currentTile))
				return;
		Tile nextTile = downloadQueue.peek();
		if (nextTile != null)
			downloadTile(nextTile);
	}

	public void onMapClick(final Tile tile, Activity activity)
	{
		final Region region = regions.get(tile);
		if (region == null)
		{
			// With no Region yet, a queued tile other than the head (compared by reference) is
			// taken out and shows the download icon again; a click on the head is ignored.
			if (downloadQueue.contains(tile))
			{
				if (downloadQueue.peek() != tile)
				{
					downloadQueue.remove(tile);
					updatePyramidForTile(tile, MapDownloadImage.DOWNLOAD, null, null);
				}
			}
			else
			{
				if(!addToQueue(tile))
					return;
				AnalyticsHelper.logPushOfflineRegionToQueue();
			}
		}
		else if (region.status == Status.DOWNLOADED)
		{
			DeleteRegionDialog.show(activity.getFragmentManager(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (DialogInterface.BUTTON_POSITIVE == which)
						region.delete();
				}
			});
		}
		else if (region.status == Status.PAUSED)
		{
			ContinueOrDeleteRegionDialog.show(activity.getFragmentManager(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (DialogInterface.BUTTON_POSITIVE == which)
					{
                        // Resuming goes through the queue, so the paused region continues once
                        // its tile reaches the head.
                        if(!addToQueue(tile))
                            return;
                        AnalyticsHelper.logOfflineDownloadResume(tile.getId());
					}
					else if (DialogInterface.BUTTON_NEGATIVE == which)
						region.delete();
				}
			});
		}
		else if (region.status == Status.DOWNLOADING)
		{
			// The tile shows as paused and leaves the queue, so the next waiting tile starts.
			region.pause();
			downloadOtherInQueue(tile);
		}
	}

	/**
	 * Makes one region over the bounds in the tourist style, tagged with the product guid. The
	 * latch is counted down exactly once per call, either on completion, on a region error or on a
	 * failed creation. Sizes are added under the wrapper's lock since the same wrapper may be
	 * passed to several calls.
	 */
	public void downloadRegionForProduct(LatLngBounds mapBounds, long productGuid, int fromZoom, int toZoom, final Progress progress, final boolean mainmap, final CountDownLatch latch, final MapSizeWrapper returnSizeWrapper)
	{

		OfflineTilePyramidRegionDefinition def = new OfflineTilePyramidRegionDefinition(MapType.TOURIST.getStyleUrl(), mapBounds, fromZoom, toZoom, context.getResources().getDisplayMetrics().density);
		offlineManager.createOfflineRegion(def, encodeProductGuid(productGuid), new OfflineManager.CreateOfflineRegionCallback()
		{
			private boolean countedDown = false;

			@Override
			public void onCreate(OfflineRegion offlineRegion)
			{
				offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
				offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver()
				{
					// Progress is sent in 5 percent steps: a jump from 3 to 17 percent sends three
					// updates (at 5, 10 and 15) and leaves the threshold at 20.
					private int lastSendPercent = 5;

					@Override
					public void onStatusChanged(OfflineRegionStatus status)
					{
						double percentage = 0.0;
						if (status.getRequiredResourceCount() >= 0)
						{
							percentage = 100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount();
						}

						if (isComplete(status))
						{
							// Completion may be reported more than once. This flag, also set by
							// onError, makes sure the size is added and the latch counted down only
							// once per region.
							if(!countedDown)
							{
								synchronized(returnSizeWrapper)
								{
									returnSizeWrapper.size += status.getCompletedTileSize();
								}
								latch.countDown();
								countedDown = true;
							}
						}
						else
						{
							while (percentage >= lastSendPercent)
							{
								if (mainmap)
									progress.mapDownloadingProgress(true);
								else
									progress.mapDownloadingProgress(false);
								lastSendPercent += 5;
							}
						}
					}

					@Override
					public void onError(OfflineRegionError error)
					{
						progress.setError(true);
						// The latch is counted down on error too, so a waiter on it is not blocked
						// by a failed region. The flag keeps it to once per region, however many
						// errors or a later completion the region reports.
						if(!countedDown)
						{
							latch.countDown();
							countedDown = true;
						}
					}

                    @Override
                    public void mapboxTileCountLimitExceeded(long deletedTilesCount)
                    {
                        AnalyticsHelper.logErrorMaximumOfflineTilesLimit();
                    }
                });
			}

			@Override
			public void onError(String error)
			{
				// No region was made, so none will count the latch down: it is done here.
				progress.setError(true);
				latch.countDown();
			}
		});
	}

	/**
	 * Builds a region over the tile's bounds from DOWNLOAD_MIN_ZOOM to the map type's maximum zoom
	 * in the current style, tagged with the tile id so that listing can map it back to the tile.
	 */
	private void downloadTile(final Tile tile)
	{
		// A paused tile continues its own region, so no second region is made for its area.
		Region region = regions.get(tile);
		if (region != null && region.isPaused())
		{
			region.resume();
			return;
		}
		final String style = ZenreLia.App.getPreferences().getMapType().getStyleUrl();
		OfflineTilePyramidRegionDefinition def = new OfflineTilePyramidRegionDefinition(ZenreLia.App.getPreferences().getMapType().getStyleUrl(), tile.getLatLngBounds(), DOWNLOAD_MIN_ZOOM, ZenreLia.App.getPreferences().getMapType().getMaxZoom(), context.getResources().getDisplayMetrics().density);
		offlineManager.createOfflineRegion(def, encodeTileId(tile), new DownloadCallback(tile, style));
	}

	/**
	 * With the Region gone, onRegionChange removes the tile's own layer and refreshes the done
	 * layer.
	 */
	private void onTileDeleted(Tile tile)
	{
		regions.remove(tile);
		onRegionChange(tile);
	}

	private Region registerOfflineRegion(final Tile tile, OfflineRegion offlineRegion)
	{
		return registerOfflineRegion(tile, offlineRegion, false);
	}

	/**
	 * Finds or creates the Region (status UNKNOWN until a status arrives) and binds the new handle
	 * to it. With resetObserver, the observer on the previously bound handle is cleared unless
	 * that tile is the one downloading at the queue head.
	 */
	private Region registerOfflineRegion(final Tile tile, OfflineRegion offlineRegion, boolean resetObserver)
	{
		Region region = regions.get(tile);
		if (region == null)
		{
			region = new Region();
			region.status = Status.UNKNOWN;
			region.tile = tile;
			regions.put(tile, region);

		}
		if (region.offlineRegion != null)
			if(resetObserver)
			{
				Tile currentDownloadingTile = downloadQueue.peek();
				if(currentDownloadingTile == null || currentDownloadingTile.asInteger() != region.tile.asInteger())
					region.offlineRegion.setObserver(null);
			}
		region.offlineRegion = offlineRegion;
		return region;
	}

	private void onOfflineRegionStatusChanged(Tile tile, OfflineRegionStatus offlineStatus)
	{
		onOfflineRegionStatusChanged(tile, offlineStatus, false);
	}

	/**
	 * Maps the library state onto Status. A complete region becomes DOWNLOADED with progress 0. An
	 * active state reported by an observer does not turn a PAUSED region back to DOWNLOADING, but
	 * a status from listing does.
	 */
	private void onOfflineRegionStatusChanged(Tile tile, OfflineRegionStatus offlineStatus, boolean fromObserver)
	{
		Region region = regions.get(tile);
		if (region != null)
		{
			if (isComplete(offlineStatus))
			{
				region.status = Status.DOWNLOADED;
				region.progress = 0;
			}
			else if (offlineStatus.getDownloadState() == OfflineRegion.STATE_ACTIVE)
			{
				if(!fromObserver || !region.isPaused())
					region.status = Status.DOWNLOADING;
				region.progress = countProgress(offlineStatus);
			}
			else if (offlineStatus.getDownloadState() == OfflineRegion.STATE_INACTIVE)
			{
				region.status = Status.PAUSED;
				region.progress = countProgress(offlineStatus);
			}
			else
			{
				Log.e(TAG, "Unknown state for "+tile);
			}
		}
		// A queued tile that is not the head keeps its waiting spinner, so the redraw is skipped.
		if(downloadQueue != null && downloadQueue.contains(tile))
			if(downloadQueue.peek() != tile)
				return;
		onRegionChange(tile);
	}

	/**
	 * Picks the tile's look from its Region: none or DOWNLOADED removes its own layer, so only the
	 * basic layers show it; DOWNLOADING shows a spinner with e.g. "37%" and icon spacing 45;
	 * PAUSED shows the download icon with the percentage; DELETING shows a spinner with text.
	 */
	private void onRegionChange(Tile tile)
	{
		Region region = regions.get(tile);
		if (region == null)
		{
			removePyramidForTile(tile);
			updateBasicLayers();
		}
		else if (region.status == Status.DOWNLOADED)
		{
			removePyramidForTile(tile);
			updateBasicLayers();
		}
		else if (region.status == Status.DOWNLOADING)
		{
			String percentage = region.progress + "%";
			updatePyramidForTile(tile, MapDownloadImage.SPINNER, percentage, 45f);
		}
		else if (region.status == Status.PAUSED)
		{
			String percentage = region.progress + "%";
			updatePyramidForTile(tile, MapDownloadImage.DOWNLOAD, percentage, null);
		}
		else if (region.status == Status.DELETING)
		{
			updatePyramidForTile(tile, MapDownloadImage.SPINNER, text(R.string.mapDownload_deleting), null);
		}
		else
		{
			Log.e(TAG, "Unknown state for "+tile);
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Layers
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateBasicLayers()
	{
		if(currentMap != null)
		{
			// The download icon layer gets no tile filter; the done layer below is filtered to
			// tiles with a DOWNLOADED region.
			currentMap.refreshMapDownloadSymbolLayer(LAYER_FOR_DOWNLOAD_ID, SOURCE_ID, MapDownloadImage.DOWNLOAD, null, null);

			ArrayList<Integer> downloadedTiles = new ArrayList<>();
			for (Region each : regions.values())
			{
				if (each.status == Status.DOWNLOADED)
				{
					downloadedTiles.add(each.tile.asInteger());
				}
			}
			// Keeps the filter list non-empty when no tile is downloaded.
			if (downloadedTiles.size() == 0)
			{
				downloadedTiles.add(0);
			}
			Integer[] downloadedTilesArray = downloadedTiles.toArray(new Integer[0]);
			currentMap.refreshMapDownloadSymbolLayer(LAYER_DOWNLOADED_ID, SOURCE_ID, MapDownloadImage.DONE, text(R.string.mapDownload_completed), null, downloadedTilesArray);
		}
	}

	/**
	 * Each tile has its own layer, named from the tile, filtered to the tile's integer value; a
	 * new call for the same tile refreshes that layer.
	 */
	private void updatePyramidForTile(Tile tile, MapDownloadImage image, String text, Float iconSpacing)
	{
		if(currentMap != null)
		{
			String idForLayer = createLayerIdFromTileId(tile);
			currentMap.refreshMapDownloadSymbolLayer(idForLayer, SOURCE_ID, image, text, iconSpacing, tile.asInteger());
		}
	}

	private void removePyramidForTile(Tile tile)
	{
		if(currentMap != null)
		{
			String idForLayer = createLayerIdFromTileId(tile);
			currentMap.removeLayer(idForLayer);
		}
	}

	private String createLayerIdFromTileId(Tile tile)
	{
		return "downloading_"+tile;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Region ID encoding
	////////////////////////////////////////////////////////////////////////////////////////////////


	public static Tile decodeTileId(OfflineRegion offlineRegion)
	{
		try
		{
			byte[] metadata = offlineRegion.getMetadata();
			String json = new String(metadata, JSON_CHARSET);
			JSONObject jsonObject = new JSONObject(json);
			return new Tile(jsonObject.getString(JSON_FIELD_TILE_ID));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to decode metadata: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns 0 when the metadata has no product guid, as for tile regions;
	 * DeleteAllForProductCallback skips values of 0 or less.
	 */
	public static long decodeProductId(OfflineRegion offlineRegion)
	{
		try
		{
			byte[] metadata = offlineRegion.getMetadata();
			String json = new String(metadata, JSON_CHARSET);
			JSONObject jsonObject = new JSONObject(json);
			return jsonObject.getLong(JSON_FIELD_PRODUCT_GUID);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to decode metadata: " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Writes the tile's string form under tileId as UTF-8 JSON; decodeTileId rebuilds the tile
	 * from that same string, so both must agree. Returns null on failure.
	 */
	public static byte[] encodeTileId(Tile tile)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JSON_FIELD_TILE_ID, tile.toString());

			String json = jsonObject.toString();
			return json.getBytes(JSON_CHARSET);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to encode metadata: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Stores the guid under productGuid as UTF-8 JSON; returns null on failure.
	 */
	public static byte[] encodeProductGuid(long productGuid)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JSON_FIELD_PRODUCT_GUID, productGuid);

			String json = jsonObject.toString();
			return json.getBytes(JSON_CHARSET);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to encode metadata: " + e.getMessage());
			return null;
		}
	}




	////////////////////////////////////////////////////////////////////////////////////////////////
	// Util
	////////////////////////////////////////////////////////////////////////////////////////////////

	private static boolean isComplete(OfflineRegionStatus offlineStatus)
	{
		// Complete needs every required resource done and the region inactive, so 120 of 120 while
		// still active is not yet complete.
		return offlineStatus.getCompletedResourceCount() >= offlineStatus.getRequiredResourceCount()
				&& offlineStatus.getDownloadState() == OfflineRegion.STATE_INACTIVE;
	}

	private static int countProgress(OfflineRegionStatus offlineStatus)
	{
		double percentage = 0.0;
		// The percentage is truncated, e.g. 2 of 3 resources gives 66.67 and returns 66.
		if (offlineStatus.getRequiredResourceCount() >= 0)
		{
			percentage = 100.0 * offlineStatus.getCompletedResourceCount() / offlineStatus.getRequiredResourceCount();
		}
		return (int) percentage;
	}

	/**
	 * A region is relevant only if it belongs to the same style group (SHOCART or not) as the current map type.
	 */
	private static boolean isOfflinePackRelevant(OfflineRegion offlineRegion)
	{
		// Regions without a tile pyramid definition always count as relevant.
		if (offlineRegion.getDefinition() instanceof OfflineTilePyramidRegionDefinition)
		{
			String SHOCART_URL = MapType.SHOCART.getStyleUrl();
			String currentStyleUrl = ZenreLia.App.getPreferences().getMapType().getStyleUrl();
			String regionStyleUrl = ((OfflineTilePyramidRegionDefinition) offlineRegion.getDefinition()).getStyleURL();
			if (currentStyleUrl.equals(SHOCART_URL))
			{
				if (!regionStyleUrl.equals(SHOCART_URL))
					return false;
			}
			else
			{
				if (regionStyleUrl.equals(SHOCART_URL))
					return false;
			}
		}
		return true;
	}

	private static String getBitmapPrefix(OfflineRegion offlineRegion)
	{
		// Returns "bitmap_" only for pyramid regions in the SHOCART style, otherwise an empty
		// string.
		if (offlineRegion != null && offlineRegion.getDefinition() instanceof OfflineTilePyramidRegionDefinition)
		{
			if (((OfflineTilePyramidRegionDefinition) offlineRegion.getDefinition()).getStyleURL().equals(MapType.SHOCART.getStyleUrl()))
			{
				return "bitmap_";
			}
		}
		return "";
	}

	private static String text(int stringID)
	{
		return ZenreLia.App.getContext().getString(stringID);
	}

	private static MapOfflineManager manager()
	{
		// Static callbacks reach the app-wide manager here instead of holding a reference to an
		// instance.
		return ZenreLia.App.getMapOfflineManager();
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Customization for InitDB
	////////////////////////////////////////////////////////////////////////////////////////////////


	public void setOfflineMode(boolean on)
	{
		offlineManager.setOfflineMode(on ? 1L : 0L);
	}

	public void downloadInitialDB(MapboxMap mapboxMap)
	{
		// Covers the whole world at zooms 0 to 5 in the current style. Its metadata has no tile
		// id, so listing and deleting all skip it, and its progress is only logged.
		OfflineTilePyramidRegionDefinition defInitDB = new OfflineTilePyramidRegionDefinition(mapboxMap.getStyleUrl(), LatLngBounds.world(), 0, 5, context.getResources().getDisplayMetrics().density);
		Log.i("InitDB", mapboxMap.getStyleUrl().toString());

		byte[] metadata;
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OfflineWorldMap", true);
			String json = jsonObject.toString();
			metadata = json.getBytes(JSON_CHARSET);
		}
		catch (Exception exception)
		{
			Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
			metadata = null;
		}
		Log.i("InitDB", "Downloading InitDB ...");
		offlineManager.createOfflineRegion(defInitDB, metadata, new OfflineManager.CreateOfflineRegionCallback()
		{
			@Override
			public void onCreate(OfflineRegion offlineRegion)
			{
				offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
				offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver()
				{
					@Override
					public void onStatusChanged(OfflineRegionStatus status)
					{
						Log.i("InitDB", status.getCompletedResourceCount() + " / " + status.getRequiredResourceCount());
					}

					@Override
					public void onError(OfflineRegionError error)
					{
						Log.i("InitDB", error.getMessage());
					}

					@Override
					public void mapboxTileCountLimitExceeded(long limit)
					{
						Log.i("InitDB", "limit reached: " + limit);
					}
				});
			}

			@Override
			public void onError(String error)
			{
				Log.i("InitDB", error);
			}
		});
	}

	public void onMapStyleChanged()
	{
		// The queue is kept; regions come back only after loadTilesStatuses, which keeps those
		// relevant to the new map type.
		regions.clear();
	}

	private static void showDebugError(String message)
	{
		if(ZenreLia.App.SHOW_DEBUG_MSG_AS_TOAST)
			Toasts.showLongToast(message);
	}


	///////////////////////////////////////////////////////////
	// Classes
	///////////////////////////////////////////////////////////


	private enum Status
	{
		/**
		 * UNKNOWN marks a Region created in registerOfflineRegion before any status for it
		 * arrives.
		 */
		UNKNOWN, DOWNLOADING, DOWNLOADED, PAUSED, DELETING
	}

	/**
	 * Holds a tile's shown status and progress and its offline region handle; status changes go
	 * through setStatus, which redraws the tile.
	 */
	private static class Region
	{
		private Status status;
		private Tile tile;
		private int progress;
		private OfflineRegion offlineRegion;


		public boolean isPaused()
		{
			return status == Status.PAUSED;
		}

		public void delete()
		{
			// The tile shows DELETING until DeleteCallback drops the Region when deletion
			// succeeds.
			setStatus(Status.DELETING);
			offlineRegion.delete(new DeleteCallback(tile));
		}

		/**
		 * The observer is set before activation, so reports from the restarted download reach
		 * onOfflineRegionStatusChanged.
		 */
		public void resume()
		{
			setStatus(Status.DOWNLOADING);
			offlineRegion.setObserver(new Observer(tile));
			offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
		}

		public void pause()
		{
			setStatus(Status.PAUSED);
			offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
		}

		public void setStatus(Status status)
		{
			this.status = status;
			// Every status change redraws the tile on the app-wide manager's map.
			manager().onRegionChange(tile);
		}

		public String getBitmapPrefix()
		{
			return MapOfflineManager.getBitmapPrefix(offlineRegion);
		}
	}

	///////////////////////////////////////////////////////////
	// Callbacks
	///////////////////////////////////////////////////////////


	private static class DownloadCallback implements OfflineManager.CreateOfflineRegionCallback
	{
		private Tile tile;
		private String style;

		public DownloadCallback(Tile tile, String style)
		{
			this.tile = tile;
			this.style = style;
		}

		@Override
		public void onCreate(OfflineRegion offlineRegion)
		{
			if (isOfflinePackRelevant(offlineRegion))
			{
				AnalyticsHelper.logOfflineAddRegion(tile.getId(), style);
				Region region = manager().registerOfflineRegion(tile, offlineRegion, true);
				region.setStatus(Status.DOWNLOADING);
				offlineRegion.setObserver(new Observer(tile));
				offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
			}
		}

		@Override
		public void onError(String error)
		{
			AnalyticsHelper.logOfflineAddRegionError(tile.getId(), style);
			// The tile leaves the queue and shows as downloadable again, and the next waiting tile
			// starts.
			manager().downloadOtherInQueue(tile);
			manager().onRegionChange(tile);
			// Only the application's context is at hand here, and a dialog needs an activity's, so
			// the error is shown as a toast.
			Context context = ZenreLia.App.getContext();
			Toasts.showLongToast(context.getString(R.string.error_downloading_tile_header) + "\n" + context.getString(R.string.error_downloading_tile_text, error));
		}
	}

	/**
	 * Forwards region status to the manager and advances the queue when the download finishes.
	 */
	private static class Observer implements OfflineRegion.OfflineRegionObserver
	{
		private Tile tile;
		private int lastProgress;

		public Observer(Tile tile)
		{
			this.tile = tile;
		}

		@Override
		public void onStatusChanged(OfflineRegionStatus status)
		{
			/** Only report changes when the download progress changes
			 * or when the download is not actively running. Otherwise this event is called a lot with the same data.
			 * */
			boolean reportChange = false;
			// While downloading with a precise resource count, only a change of at least one whole
			// percent is reported; e.g. 41.2 and then 41.9 both count as 41, so the second is
			// dropped. Every other status is reported.
			if(status.getDownloadState() == OfflineRegion.STATE_ACTIVE
					&& !isComplete(status)
					&& status.isRequiredResourceCountPrecise())
			{
				int newProgress = countProgress(status);
				reportChange = Math.abs(lastProgress - newProgress) >= 1;
				lastProgress = newProgress;
			}
			else
			{
				reportChange = true;
			}

			if(reportChange)
				manager().onOfflineRegionStatusChanged(tile, status, true);

			// Completion may arrive more than once; downloadOtherInQueue ignores a tile that has
			// already left the queue.
			if (isComplete(status))
			{
				AnalyticsHelper.logOfflineDownloadComplete(tile.getId());
				manager().downloadOtherInQueue(tile);
			}
		}

		@Override
		public void mapboxTileCountLimitExceeded(long limit)
		{
			AnalyticsHelper.logErrorMaximumOfflineTilesLimit();
			showDebugError("Limit reached "+limit);
		}

		@Override
		public void onError(OfflineRegionError error)
		{
			// Region errors only show a debug message; the Region status is not changed here.
			showDebugError(error.getReason()+" : "+error.getMessage());
		}
	}

	/**
	 * On success the Region is dropped and the tile redrawn; on failure only a debug message is
	 * shown.
	 */
	private static class DeleteCallback implements OfflineRegion.OfflineRegionDeleteCallback
	{
		private Tile tile;

		public DeleteCallback(Tile tile)
		{
			this.tile = tile;
		}

		@Override
		public void onDelete()
		{
			manager().onTileDeleted(tile);
		}

		@Override
		public void onError(String error)
		{
			showDebugError(error);
		}
	}

	/**
	 * Registers each stored region that is relevant and carries a tile id, then asks for its
	 * status. No Observer is attached here, so these regions report once, through the non-observer
	 * path of onOfflineRegionStatusChanged.
	 */
	private static class RefreshOfflineRegionsCallback
			implements OfflineManager.ListOfflineRegionsCallback
	{
		public RefreshOfflineRegionsCallback()
		{
		}

		@Override
		public void onList(OfflineRegion[] offlineRegions)
		{
			if (offlineRegions == null)
			{
				// no offline regions
			}
			else
			{
				for (OfflineRegion region : offlineRegions)
				{
					if (isOfflinePackRelevant(region))
					{
						final Tile tile = decodeTileId(region);
						if (tile != null)
						{
							manager().registerOfflineRegion(tile, region);
							OfflineRegion.OfflineRegionStatusCallback callback = new OfflineRegion.OfflineRegionStatusCallback()
							{
								@Override
								public void onStatus(OfflineRegionStatus status)
								{
									manager().onOfflineRegionStatusChanged(tile, status);
								}

								@Override
								public void onError(String error)
								{
									showDebugError(error);
								}
							};
							region.getStatus(callback);
						}
					}
				}
			}
		}

		@Override
		public void onError(String error)
		{
			showDebugError(error);
		}
	}

	/**
	 * Deletes only regions whose decoded guid is positive and equal to the requested one; success
	 * needs no further update.
	 */
	private static class DeleteAllForProductCallback
			implements OfflineManager.ListOfflineRegionsCallback
	{
		final long productGuidToDelete;

		public DeleteAllForProductCallback(long productGuid)
		{
			this.productGuidToDelete = productGuid;
		}

		@Override
		public void onList(OfflineRegion[] offlineRegions)
		{
			if (offlineRegions == null)
			{
				// no offline regions
			}
			else
			{
				for (OfflineRegion each : offlineRegions)
				{
					long productGuid = decodeProductId(each);
					if (productGuid > 0)
					{
						if (productGuid == productGuidToDelete)
						{
							each.delete(new OfflineRegion.OfflineRegionDeleteCallback()
							{
								@Override
								public void onDelete()
								{
								}

								@Override
								public void onError(String error)
								{
									showDebugError(error);
								}
							});
						}
					}
				}
			}
		}

		@Override
		public void onError(String error)
		{
			showDebugError(error);
		}
	}

	/**
	 * Deletes every tile region and, once none is pending, clears cached maps and ends the removal
	 * activity. toBeDeleted holds the regions still waiting for a delete result.
	 */
	private static class DeleteAllCallback
			implements OfflineManager.ListOfflineRegionsCallback
	{
		private java.util.Map<Tile, OfflineRegion> toBeDeleted = new HashMap<>();

		public DeleteAllCallback()
		{
		}

		@Override
		public void onList(OfflineRegion[] offlineRegions)
		{
			if (offlineRegions == null)
			{
				// no offline regions
			}
			else
			{
				for (OfflineRegion each : offlineRegions)
				{
					Tile tile = decodeTileId(each);
					if (tile != null)
					{
						// The cast assumes every tile-tagged region uses a tile pyramid
						// definition. Those with a minimum zoom up to DOWNLOAD_MIN_ZOOM, where
						// downloadTile starts them, are deleted.
						double minZoom = ((OfflineTilePyramidRegionDefinition) each.getDefinition()).getMinZoom();
						if (minZoom <= DOWNLOAD_MIN_ZOOM)
						{
							toBeDeleted.put(tile, each);
						}
					}
				}
			}
			// With nothing to delete, cleanup runs at once, so the activity started in
			// deleteAllMaps is still finished.
			if (EmptinessChecker.isNotEmpty(toBeDeleted.keySet()))
			{
				for (final Tile tile : toBeDeleted.keySet())
				{
					toBeDeleted.get(tile).delete(new OfflineRegion.OfflineRegionDeleteCallback()
					{
						@Override
						public void onDelete()
						{
							onTileDeleted(tile);
						}

						@Override
						public void onError(String error)
						{
							DeleteAllCallback.this.onError(error);
							// A region that failed is no longer pending, so the cleanup still runs.
							toBeDeleted.remove(tile);
							if (toBeDeleted.isEmpty())
								onAllRegionsDeleted();
						}
					});
				}
			}
			else
			{
				onAllRegionsDeleted();
			}
		}

		/**
		 * Drops the tile from both the pending set and the manager's regions; the last result to
		 * arrive triggers cleanup.
		 */
		public void onTileDeleted(Tile tile)
		{
			toBeDeleted.remove(tile);
			manager().onTileDeleted(tile);
			if (toBeDeleted.isEmpty())
				onAllRegionsDeleted();
		}

		public void onAllRegionsDeleted()
		{
			// Cached maps are removed on a background thread before the removal activity is marked
			// finished.
			AsyncTask.execute(new Runnable()
			{
				@Override
				public void run()
				{
					AppUtil.deleteAllCachedMaps();
					PurchaseManager.backgroundActivityFinished(BackgroundActivity.OFFLINE_MAP_REMOVING);
				}
			});
		}

		@Override
		public void onError(String error)
		{
			showDebugError(error);
		}
	}
}
