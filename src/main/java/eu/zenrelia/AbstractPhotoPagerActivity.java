/*
 * Shows a swipeable pager of photos, each page an image with a caption, while subclasses supply
 * the data. onCreate calls loadData before building the inner adapter, whose page count and page
 * content come from getPhotoCount and loadPhoto. instantiatePhoto inflates and attaches each page.
 * The activity also listens to its own pager through empty callbacks that subclasses can override.
 */
package eu.zenrelia;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;

public abstract class AbstractPhotoPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


	protected ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_photo);
		
		// Runs before the adapter is attached, because setting the adapter asks it for
		// getPhotoCount right away.
		loadData();
		
		PhotoPagerAdapter mAdapter = new PhotoPagerAdapter();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
	}

	protected abstract void loadData();
	protected abstract int getPhotoCount();
	/**
	 * Called once for each created page, with a position from 0 to getPhotoCount()-1, to fill that
	 * page's image and caption views.
	 */
	protected abstract void loadPhoto(PhotoView photoView, TextView textView, int position);

	class PhotoPagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return getPhotoCount();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			return instantiatePhoto(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// The zero-based index as text, so position 2 gives "2".
			return String.valueOf(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Identity works because instantiateItem returns the page view itself as the key
			// object.
			return view == object;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) {
        // app icon in action bar clicked; go home
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
	    }
	}

	protected View instantiatePhoto(ViewGroup container, int position) 
	{
		// No parent is passed, so the page gets its size from the explicit match-parent params
		// given to addView below.
		View view = getLayoutInflater().inflate(R.layout.activity_photo_page, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
		TextView txtCaption = (TextView) view.findViewById(R.id.txtCaption);
		
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		loadPhoto(photoView, txtCaption, position);
		
		return view;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		
	}

	@Override
	public void onPageSelected(int position) 
	{
		
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
		
	}
}
