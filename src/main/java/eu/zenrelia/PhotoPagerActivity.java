/*
 * Shows a swipeable gallery of photos passed in through the launching Intent as a serialized list
 * of lightweight Photo records, with the action bar showing the position as index/total. Callers
 * build that Intent with the static factories, which copy either a page's or a product's photos
 * from DB into Photo records. loadData reads the list back, getPhotoCount and loadPhoto feed each
 * pager page, and onCreate jumps to the photo whose id was requested.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cz.eternal.util.B;
import cz.eternal.util.StringUtils;

import eu.zenrelia.util.DB;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerActivity extends AbstractPhotoPagerActivity {

	private static final String PARAM_PHOTOS      = "PARAM_PHOTOS";
	private static final String PARAM_SELECTED_ID = "PARAM_SELECTED_ID";

	/**
	 * Starts empty and is replaced wholesale by loadData with the list carried in the Intent.
	 */
	private List<Photo> photos = new ArrayList<>();

	//***************************************************************************************************************
	// Subclass
	//***************************************************************************************************************

	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;

		public Long id;
		
		public String title;
		public String url;
		
		public String path;
	}
	
	//***************************************************************************************************************
	// Overridden Methods
	//***************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Skipped when restoring from saved state, so a recreated activity does not jump back to
		// the requested photo.
		if(savedInstanceState == null) {
			// -1 is the fallback when no id was passed; if no photo's id equals selectedId the
			// loop ends without moving, leaving item 0 while the title already reads 1/N. A photo
			// with a null id never matches because equals is called on the boxed selectedId.
			Long selectedId = B.getLong(getIntent(), PARAM_SELECTED_ID, -1L);
			actionBar.setTitle(1 + "/" +photos.size());
			for(int i = 0; i < photos.size(); i++) {
				if(!selectedId.equals(photos.get(i).id)) {
					continue;
				}
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	protected void loadData() {
		photos = (List)getIntent().getSerializableExtra(PARAM_PHOTOS);
	}

	
	@Override
	protected int getPhotoCount() {
		return photos.size();
	}
	
	@Override
	public void onPageSelected(int itemIndex) {
		// Turns the zero-based index into a one-based label: index 4 in a list of 12 shows 5/12.
		actionBar.setTitle((itemIndex + 1) + "/" + photos.size());
	}

	@Override
	protected void loadPhoto(PhotoView imageView, TextView tvTitle, int itemIndex) {
		Photo photo = photos.get(itemIndex);
		tvTitle.setText(StringUtils.nevl(photo.title));
		// The whole Photo record, not just its url or path, is handed to Images.load with the
		// GALLERY type.
		Images.load(ImageType.GALLERY, photo, imageView);
	}

	//***************************************************************************************************************
	// Static Methods
	//***************************************************************************************************************

	public static Intent intentForPage(Context context, long pageId, long selectedPhotoId) {
		ArrayList<Photo> photos = new ArrayList<>();
		// Copies every photo of the page, without the empty-source check the product variant
		// applies.
		for(eu.zenrelia.entity.Photo photoEntity : DB.loadPage(pageId).getPhotos()) {
			Photo photo = new Photo();
			photo.id = photoEntity.getGuid();
			photo.url = photoEntity.getUrl();
			photo.path = photoEntity.getPath();
			photo.title = photoEntity.getCaption();
			photos.add(photo);
		}
		return intent(context, photos, selectedPhotoId);
	}

	public static Intent intentForProduct(Context context, long productId, long selectedPhotoId) {
		ArrayList<Photo> photos = new ArrayList<>();
		List<eu.zenrelia.entity.Photo> photoEntities = DB.loadPhotos(productId);

		int i = 0;
		for(eu.zenrelia.entity.Photo photo : photoEntities) {
			// Entries with neither url nor path are skipped and do not count toward the limit
			// below.
			if(StringUtils.isAllEmpty(photo.getUrl(), photo.getPath())) {
				continue;
			}

			Photo activityPhoto = new Photo();
			activityPhoto.id = photo.getGuid();
			activityPhoto.url = photo.getUrl();
			activityPhoto.path = photo.getPath();
			activityPhoto.title = photo.getCaption();
			photos.add(activityPhoto);

			// i counts only added photos and is pre-incremented, so the 1st add makes it 1 and the
			// 201st makes it 201, which exceeds 200 and stops the loop.
			if(++i > 200) {
				break; // na startu nactu maximalne 201 fotek
			}
		}
		return intent(context, photos, selectedPhotoId);
	}

	/**
	 * photos is an ArrayList so putExtra takes the Serializable overload; selectedPhotoId is
	 * stored as a primitive long and read back in onCreate.
	 */
	public static Intent intent(Context context, ArrayList<Photo> photos, long selectedPhotoId) {
		Intent i = new Intent(context, PhotoPagerActivity.class);
		i.putExtra(PARAM_PHOTOS, photos);
		i.putExtra(PARAM_SELECTED_ID, selectedPhotoId);
		return i;
	}
}
