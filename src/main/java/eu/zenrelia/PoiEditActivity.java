/*
 * Lets the user create or edit a custom map point page with a name, a description and an optional
 * photo taken with the camera or picked from the gallery. The field filePath holds the currently
 * chosen image path; picker callbacks set it, loadImage previews it, onSaveInstanceState keeps it,
 * and the OK action turns it into the page type and a stored Photo. Saving creates the Page when
 * no "pageGuid" extra was given, replaces photo files only when the path changed, starts a
 * background thumbnail job, fires a page-change event and returns the guid as the result.
 */
package eu.zenrelia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.utils.FileUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import cz.eternal.util.AsyncTasks;
import cz.eternal.util.B;
import cz.eternal.util.IOUtils;
import cz.eternal.util.ResourceUtils;
import cz.eternal.util.StringUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.billing.ProductRemover;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.util.CaptureImageUtils;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.GuidGenarator;
import eu.zenrelia.util.RecordingManager;
import eu.zenrelia.util.Res;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Normalizer;
import java.util.List;

import org.taltevik.StorageHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PoiEditActivity extends DialogOrActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Bundle key under which filePath survives activity recreation, including recreation while the
	 * camera app is in front.
	 */
	private final static String PARAM_PICTURE_PATH = "picture_path";
	public static final int RC_CAMERA_EXTERNAL_PHOTO = 1002;
	public static final int RC_EXTERNAL_GALLERY = 1003;
	private static final String TAG = PoiEditActivity.class.getSimpleName();

	protected EditText editName;
	protected EditText editDesc;

	private View imageWrapper;
	private ImageView imageView;
	private ImageButton btnRemoveImage;

	private CameraImagePicker cameraPicker;
	private ImagePicker imagePicker;
	/**
	 * Absolute path of the image shown and saved; null means no image, which makes the saved page
	 * a text point.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_poi_edit);
		actionBar.setTitle(ZenreLia.App.getContext().getString(R.string.poi_text_dialog_title));

		actionBar.enableAction1Text(true);
		actionBar.setAction1Text(R.string.ok);

		actionBar.setAction1Img(R.drawable.toolbar_photo);
		actionBar.setAction2Img(R.drawable.toolbar_picture);

		actionBar.enableAction1Img(true);
		actionBar.enableAction2Img(true);

		editName = (EditText) findViewById(R.id.editName);
		editDesc = (EditText) findViewById(R.id.editDesc);

		imageWrapper = findViewById(R.id.imageWrapper);
		imageWrapper.setVisibility(View.GONE);
		btnRemoveImage = (ImageButton) findViewById(R.id.btnRemoveImage);
		btnRemoveImage.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.image);
		wrapperInner.setOnClickListener(this);

		// The intent is read only on first creation; after recreation the restored path replaces
		// it, so edits to the image are not lost.
		if (savedInstanceState == null) {
			Page page = DB.loadPage(B.getLONG(getIntent(), "pageGuid"));
			if (page != null) {
				editName.setText(page.getName());
				editDesc.setText(page.getText());

				// Preloading the existing photo path lets the save step see that the photo is
				// unchanged and skip deleting and copying it.
				if (PageType.fromPage(page) == PageType.CUSTOM_PHOTO_POI) {
					filePath = getPagePhotoPath(page);
				}
			} else {
				editName.setText(B.getString(getIntent(), "name"));
				// The type extra defaults to the text point code. A new photo point opens the
				// camera at once and returns early; the preview is loaded later by the picker
				// callback, or takePicture asks for permissions first.
				if (PageType.fromId((short)B.getInt(getIntent(), "type", PageType.CUSTOM_TEXT_POI.getCode())) == PageType.CUSTOM_PHOTO_POI) {
					takePicture();
					return;
				}
			}
		} else {
			filePath = savedInstanceState.getString(PARAM_PICTURE_PATH);
		}

		loadImage();
	}

	@Override
	public void onActionClicked(View view) {
		super.onActionClicked(view);

		if (view.getId() == R.id.actionbar_img1) { // photo
			takePicture();
		} else if (view.getId() == R.id.actionbar_img2) { // library
			chooseImage();
		} else if (view.getId() == R.id.actionbar_action) {
			String name = editName.getText().toString();
			String desc = editDesc.getText().toString();

			if (StringUtils.isEmpty(name)) {
				Toasts.showShortToast(R.string.poi_text_dialog_validation_name);
			} else {
				Page page;
				Long pageGuid = B.getLONG(getIntent(), "pageGuid");
				// The type follows only whether an image is chosen, so removing the image of a
				// photo point saves it as a text point.
				PageType pageType = filePath == null ? PageType.CUSTOM_TEXT_POI : PageType.CUSTOM_PHOTO_POI;

				if (pageGuid != null) {
					page = DB.loadPage(pageGuid);
				} else {
					page = new Page();
					// A new page needs the "latLng" extra; it is inserted at once so it has a guid
					// before the recording manager references it and before the photo guid is
					// derived from it.
					page.setGuid(GuidGenarator.guidForUserPoint());
					LatLng latLng = (LatLng) B.getParcelable(getIntent(), "latLng");
					page.setLatitude((float) latLng.getLatitude());
					page.setLongitude((float) latLng.getLongitude());
					ZenreLia.App.getDB().newSessionRW().getPageDao().insert(page);

					if (RecordingManager.isRecordingInProgress()) {
						RecordingManager.addPoi(this, page.getGuid(), pageType);
					}
				}

				page.setType(pageType.getCode());
				page.setName(name);
				page.setText(desc);
				// Name and description are joined with no separator, NFKD-decomposed, and all
				// combining marks are removed, so "Café" plus "bar" gives the index "Cafebar".
				page.setSearchIndex(Normalizer.normalize(StringUtils.nevl(name) + StringUtils.nevl(desc), Normalizer.Form.NFKD).replaceAll("\\p{M}", ""));

				String pagePhotoPath = getPagePhotoPath(page);
				File newPoiFile = null;
				// When filePath equals the page's existing photo path nothing is deleted or
				// copied; otherwise ProductRemover.deletePageFiles runs first, which also happens
				// when the image was removed.
				if (filePath == null || !filePath.equals(pagePhotoPath)) {
					ProductRemover.deletePageFiles(page);

					if (filePath != null) {
						// The image is copied into app storage so the page does not depend on the
						// picker's or camera's file; a failed copy returns null and no Photo row
						// is written.
						newPoiFile = copyFile(filePath);

						if (newPoiFile != null) {
							Photo photo = new Photo();
							photo.setGuid(GuidGenarator.guidForUserPointPhotoWithPageGuid(page.getGuid()));
							// Only the file name is stored, not the full path.
							photo.setPath(newPoiFile.getName());
							photo.setSortIndex(1L);
							photo.setType((short) 2);
							photo.setCaption(name);
							photo.setPhotoPageGuid(page.getGuid());
							ZenreLia.App.getDB().newSessionRW().getPhotoDao().insert(photo);
						}
					}
				}

				page.update();
				// A thumbnail is only made when a new file was copied in this save.
				createThumbnail(page.getGuid(), newPoiFile);

				Listeners.firePageChanged(page.getGuid());

				Intent i = new Intent();
				i.putExtra("pageGuid", page.getGuid());
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}

	/**
	 * Runs off the UI thread: it scales the copied image down to the marker info size, writes it
	 * as a JPEG at quality 60 to "Caches/thumbnail" plus the file name, then stores that name on
	 * the page. Being static, the anonymous task holds no reference to the activity. Errors are
	 * reported and yield no thumbnail.
	 */
	private static void createThumbnail(final long pageGuid, File newPoiFile) {
		if (newPoiFile != null && newPoiFile.exists()) {
			AsyncTasks.executeAsyncTask(new AsyncTask<File, Void, File>() {
				@Override
				protected File doInBackground(File... params) {
					File f = params[0];
					Resources res = Res.getResources();
					FileOutputStream fos = null;
					try {
						File thumbnailFile = StorageHelper.getInstance().saveFile("Caches/thumbnail" + f.getName(), f.length());
						if (thumbnailFile != null) {
							fos = new FileOutputStream(thumbnailFile);

							RequestCreator reqCreator = ZenreLia.App.getPicasso().load(Uri.fromFile(f));
							reqCreator.resize(res.getDimensionPixelOffset(R.dimen.marker_info_imageWidth),
									res.getDimensionPixelOffset(R.dimen.marker_info_imageHeight));
							reqCreator.onlyScaleDown();
							reqCreator.centerInside();

							// The thumbnail file is returned only when compression reports
							// success; otherwise null is returned and the page is left unchanged.
							if (reqCreator.get().compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
								return thumbnailFile;
							}
						}
					} catch (Exception e) {
						Error.processException(e, "Error while making thumbnail: " + e.getMessage());
					} finally {
						IOUtils.closeSilently(fos);
					}

					return null;
				}

				@Override
				protected void onPostExecute(File thumbnailFile) {
					if (thumbnailFile != null && thumbnailFile.exists()) {
						// The page is loaded again by guid so the update is applied to the current
						// stored row.
						Page page = DB.loadPage(pageGuid);
						if (page != null) {
							page.setThumbnailPath(thumbnailFile.getName());
							page.update();
						}
					}
				}
			}, new File[] { newPoiFile });
		}
	}

	/**
	 * Resolves the first photo of the page; returns its absolute path only when that file exists,
	 * so a page whose photo file is gone counts as having no photo.
	 */
	private String getPagePhotoPath(Page page) {
		File pagePhotoFile = null;
		if (page.getPhotos() != null && !page.getPhotos().isEmpty()) {
			pagePhotoFile = ResourceUtils.pathFile(this, page.getPhotos().get(0).getPath());
		}

		return pagePhotoFile != null && pagePhotoFile.exists() ? pagePhotoFile.getAbsolutePath() : null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRemoveImage) {
			// Clearing the path hides the preview; the next save then treats the page as a text
			// point.
			filePath = null;
			loadImage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets EasyPermissions call the annotated methods and the grant and deny
		// callbacks below.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to filePath, so it must survive if the activity is destroyed while the
		// camera is open.
		outState.putString(PARAM_PICTURE_PATH, filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Picker.PICK_IMAGE_DEVICE) {
				// The picker can be null after recreation, so it is rebuilt with the callback
				// before the result is submitted to it.
				if (imagePicker == null) {
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(new ImagePickerCallBackImpl());
				}

				imagePicker.submit(intent);

			} else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
				if (cameraPicker == null) {
					initCameraPicker();
					// A rebuilt camera picker is told the output path saved earlier, otherwise it
					// would not know which file the camera wrote.
					cameraPicker.reinitialize(filePath);
				}

				cameraPicker.submit(intent);
			}
		}
	}

	private void initCameraPicker() {
		cameraPicker = new CameraImagePicker(this);
		cameraPicker.setCacheLocation(getCacheLocation());
		cameraPicker.setImagePickerCallback(new ImagePickerCallBackImpl(true));
		cameraPicker.shouldGenerateThumbnails(false);
	}

	/**
	 * Picks the external app pictures directory when the library can resolve it without throwing,
	 * else the internal app directory.
	 */
	private int getCacheLocation() {
		int cacheLocation = CacheLocation.INTERNAL_APP_DIR;
		String externalFileDir;
		try {
			externalFileDir = FileUtils.getExternalFilesDir(Environment.DIRECTORY_PICTURES, this);
		} catch (Exception e) {
			Log.i(TAG, "External storage not available");
			externalFileDir = null;
		}
		if (externalFileDir != null) {
			cacheLocation = CacheLocation.EXTERNAL_STORAGE_APP_DIR;
		}
		return cacheLocation;
	}

	@AfterPermissionGranted(RC_EXTERNAL_GALLERY)
	public void chooseImage() {
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// With permission the gallery is opened now; without it a request is made, and a grant
		// calls this method again through the annotation.
		if (EasyPermissions.hasPermissions(this, permissions)) {
			imagePicker = new ImagePicker(this);
			imagePicker.shouldGenerateThumbnails(false); //for cache we use our procedure
			imagePicker.setImagePickerCallback(new ImagePickerCallBackImpl());
			Bundle b = new Bundle();
			b.putInt("android.intent.extras.CAMERA_FACING", 1);
			imagePicker.pickImage();
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.read_external_rationale), RC_EXTERNAL_GALLERY, permissions);
		}
	}

	@AfterPermissionGranted(RC_CAMERA_EXTERNAL_PHOTO)
	public void takePicture() {
		String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(this, permissions)) {
			initCameraPicker();
			// pickImage returns the path where the camera will write; it is stored before the file
			// exists, and loadImage keeps the preview hidden until the file is there.
			filePath = cameraPicker.pickImage();

		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.camera_rationale), RC_CAMERA_EXTERNAL_PHOTO, permissions);
		}
	}

	/**
	 * Routes picker results to the activity; fromCamera is true only for the camera picker, which
	 * decides whether the image is also copied to the gallery.
	 */
	class ImagePickerCallBackImpl implements ImagePickerCallback {
		final boolean fromCamera;

		public ImagePickerCallBackImpl(boolean fromCamera) {
			this.fromCamera = fromCamera;
		}

		public ImagePickerCallBackImpl() {
			this.fromCamera = false;
		}

		@Override
		public void onImagesChosen(List<ChosenImage> list) {
			onImagesChosenActivity(list, fromCamera);
		}

		@Override
		public void onError(String message) {
			onErrorActivity(message);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only a permanent denial shows a dialog pointing to the app settings, with text chosen by
		// request code; an ordinary denial does nothing.
		boolean somePermissionPermanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(this, perms);
		if (somePermissionPermanentlyDenied) {
			if (requestCode == RC_CAMERA_EXTERNAL_PHOTO) {
				new AppSettingsDialog.Builder(this).setTitle(getString(R.string.camera_rationale_forever_title)).setRationale(getString(R.string.camera_rationale_forever)).build().show();
			} else if (requestCode == RC_EXTERNAL_GALLERY) {
				new AppSettingsDialog.Builder(this).setTitle(getString(R.string.read_external_rationale_forever_title)).setRationale(getString(R.string.read_external_rationale_forever)).build().show();
			}
		}
	}

	/**
	 * Uses only the first chosen image; an empty or null list changes nothing. The field and
	 * preview are updated on the UI thread.
	 */
	private void onImagesChosenActivity(final List<ChosenImage> list, final boolean fromCamera) {
		ChosenImage image = null;
		if (list != null && list.size() > 0) {
			image = list.get(0);
		}

		if (image != null) {
			final String path = image.getOriginalPath();

			if (fromCamera) {
				CaptureImageUtils.copyImageToGalleryAndRefresh(this, path);
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					filePath = path;
					loadImage();
				}
			});
		}
	}

	/**
	 * Shows the picker's error message as a long toast on the UI thread.
	 */
	private void onErrorActivity(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PoiEditActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The preview is hidden first and shown only when the file exists. Picasso scales the image
	 * down to the preview size; if that load fails it retries without resizing, and either success
	 * switches the view to CENTER_CROP.
	 */
	private void loadImage() {
		imageWrapper.setVisibility(View.GONE);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		try {

			if (filePath != null) {
				final File imageFile = new File(filePath);
				if (imageFile.exists()) {

					RequestCreator reqCreator = ZenreLia.App.getPicasso().load(Uri.fromFile(imageFile));
					reqCreator.placeholder(R.drawable.placeholder_butterfly_big);
					reqCreator.error(R.drawable.placeholder_butterfly_big);
					reqCreator.resize(getResources().getDimensionPixelOffset(R.dimen.poi_image_width),
							getResources().getDimensionPixelOffset(R.dimen.poi_image_height));
					reqCreator.onlyScaleDown();
					reqCreator.centerInside();

					reqCreator.into(imageView, new Callback() {

						public void onError() {
							RequestCreator reqCreator = ZenreLia.App.getPicasso().load(Uri.fromFile(imageFile));
							reqCreator.placeholder(R.drawable.placeholder_butterfly_big);
							reqCreator.error(R.drawable.placeholder_butterfly_big);

							reqCreator.into(imageView, new Callback() {

								@Override
								public void onSuccess() {
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}

								@Override
								public void onError() {
								}
							});
						}

						public void onSuccess() {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}

					});

					// The wrapper becomes visible as soon as the load is queued, before Picasso
					// finishes, so the placeholder shows meanwhile.
					imageWrapper.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Error.processException(e, "Error while loading chosen/taken image " + filePath);
		}
	}

	/**
	 * Copies the image into storage under a name made unique by the current time, e.g.
	 * "Caches/poi12345_IMG.jpg". Returns null when the path is null, the source is missing,
	 * storage gives no file, or copying throws.
	 */
	private static File copyFile(String filePath) {
		File newPoiFile = null;

		if (filePath != null) {
			try {
				File old = new File(filePath);
				if (old.exists()) {
					newPoiFile = StorageHelper.getInstance().saveFile("Caches/poi" + System.currentTimeMillis() + "_" + old.getName(), old.length());
					if (newPoiFile != null) {
						IOUtils.copyFile(old, newPoiFile);
					}
				}
			} catch (Exception e) {
				Error.processException(e, "Error while copying chosen/taken image " + filePath);
				newPoiFile = null;
			}
		}

		return newPoiFile;
	}

	/**
	 * Intent for editing an existing page by guid.
	 */
	public static Intent intent(Context context, long pageGuid) {
		Intent result = new Intent(context, PoiEditActivity.class);
		result.putExtra("pageGuid", pageGuid);

		return result;
	}

	/**
	 * Intent for creating a page at a location; the type is later read as an int and cast to
	 * short.
	 */
	public static Intent intent(Context context, LatLng latLng, String name, int pageType) {
		Intent result = new Intent(context, PoiEditActivity.class);
		result.putExtra("latLng", latLng);
		result.putExtra("type", pageType);
		result.putExtra("name", name);

		return result;
	}
}
