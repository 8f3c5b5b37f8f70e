/*
 * Shows the first-run intro as a swipeable pager of three pages, or four when MigrationService
 * reports data to migrate. While the user swipes to the last page the page indicator fades out,
 * and on that page, with location permission, the device's last known position is stored as the
 * map's starting point; before that, onStart stores a default view. The fourth page's launch
 * button runs the migration. The last page's buttons finish the intro and turn it off in
 * preferences.
 */
package eu.zenrelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.viewpagerindicator.CirclePageIndicator;

import cz.eternal.util.B;

import eu.zenrelia.util.MigrationService;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class IntroActivity extends Activity {

    /**
     * Decided once on first creation and then taken from the saved state, so the page count stays
     * the same across recreation.
     */
    private boolean shouldMigrate;
    /** True until the first start of a new intro has stored the default map view */
    private boolean setDefaultMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        if (savedInstanceState != null) {
            shouldMigrate = B.getBoolean(savedInstanceState, "shouldMigrate", true);
        } else {
            shouldMigrate = MigrationService.shouldMigrate(this);
        }
        setDefaultMapView = savedInstanceState == null;

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The fourth page exists only when migration is needed.
        viewPager.setAdapter(new PagerAdapter(shouldMigrate ? 4 : 3));

        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With 4 pages the threshold index is 2: swiping from page 2 toward page 3 with
                // positionOffset 0.25 gives alpha 0.75, and the last page itself has alpha 0. With
                // 3 pages the same happens one page earlier.
                if (position == (shouldMigrate ? 3 : 2) - 1) {
                    indicator.setAlpha(Math.max(0, 1 - positionOffset));
                } else if (position > (shouldMigrate ? 3 : 2) - 1) {
                    indicator.setAlpha(0);
                } else {
                    indicator.setAlpha(1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The last page index, 3 or 2, is where the location is asked for.
                if (position == (shouldMigrate ? 3 : 2)) setLastLocation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // default map view - need to set something before location is got; only once, so a
        // location found on the last page outlives a restart or a recreation of the intro
        if (setDefaultMapView) {
            setDefaultMapView = false;
            // Zoom 3 with a fixed center is the fallback view until setLastLocation stores a real
            // position.
            ZenreLia.App.getPreferences().setLastZoom(3d);
            ZenreLia.App.getPreferences().setLastMapLatLng(new LatLng(48.8378631d, 11.7608803d));
        }
    }

    /**
     * Request code 1001 ties the permission request to this annotation, so the method runs again
     * once location access is granted.
     */
    @AfterPermissionGranted(1001)
    private void setLastLocation() {
        String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Location lastLocation = null;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried GPS first, then network, then passive; the first non-null
            // last-known fix wins.
            if (locationManager != null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
            if (lastLocation != null) {
                ZenreLia.App.getPreferences().setLastMapLatLng(new LatLng(lastLocation));
            } else {
                // The fused lookup runs asynchronously and only as a last resort; the listener is
                // bound to this activity, and a null result leaves the default view in place.
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
                locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // last known location received, set it to the application
                        if (location != null) {
                            ZenreLia.App.getPreferences().setLastMapLatLng(new LatLng(location));
                        }
                    }
                });
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.location_rationale), 1001, perms);
        }
    }

    // region Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // endregion

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only shouldMigrate is saved; setDefaultMapView is rebuilt from whether a saved state
        // exists.
        outState.putBoolean("shouldMigrate", shouldMigrate);
    }

    public static Intent intent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    /**
     * Base adapter whose page key is the page view itself: instantiateItem adds and returns the
     * view, isViewFromObject compares identity, and destroyItem removes it, so subclasses only
     * have to build views.
     */
    private abstract static class ViewPagerAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            final View view = getView(position, container);
            // A null view for an unknown position is returned without being added.
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        protected abstract View getView(int position, ViewGroup container);

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PagerAdapter extends ViewPagerAdapter implements View.OnClickListener {

        private int pageCount;

        public PagerAdapter(final int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        protected View getView(int position, ViewGroup container) {
            // The launch button appears only on the fourth page, which exists only when migration
            // is needed.
            boolean last = position == 3 && pageCount == 4;
            // The skip button is shown only on the last page, index 3 of 4 or index 2 of 3.
            boolean showSkipButton = position == 3 && pageCount == 4 || position == 2 && pageCount == 3;
            int skipButtonText;
            // Index 3 gets the fourth page's button text, and every other index gets the third
            // page's.
            if (position == 3) {
                skipButtonText = R.string.intro_page4_button2;
            } else {
                skipButtonText = R.string.intro_page3_button2;
            }
            switch (position) {
                case 0:
                    return loadView(container, R.drawable.intro_page1, R.string.intro_page1_line1, R.string.intro_page1_line2, skipButtonText, last, showSkipButton);

                case 1:
                    return loadView(container, R.drawable.intro_page2, R.string.intro_page2_line1, R.string.intro_page2_line2, skipButtonText, last, showSkipButton);

                case 2:
                    return loadView(container, R.drawable.intro_page3, R.string.intro_page3_line1, R.string.intro_page3_line2, skipButtonText, last, showSkipButton);

                case 3:
                    return loadView(container, R.drawable.intro_page4, R.string.intro_page4_line1, R.string.intro_page4_line2, skipButtonText, last, showSkipButton);

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLaunchProcess) {
                MigrationService.migrate(IntroActivity.this);
                IntroActivity.this.finish();
            } else if (v.getId() == R.id.btnSkip) {
                IntroActivity.this.finish();
            }

            // Runs after either button, so the intro is not shown again whether the user migrates
            // or skips.
            ZenreLia.App.getPreferences().setShowIntro(false);
        }

        private View loadView(ViewGroup container, int imageResource, int title, int desc, int skipButtonText, boolean showLaunchButton, boolean showSkipButton) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_intro, container, false);
            ((ImageView) view.findViewById(R.id.introImage)).setImageResource(imageResource);
            ((TextView) view.findViewById(R.id.line1)).setText(title);
            ((TextView) view.findViewById(R.id.line2)).setText(desc);

            final View btnLaunchProcess = view.findViewById(R.id.btnLaunchProcess);
            // INVISIBLE rather than GONE keeps the button's space, so every page has the same
            // layout.
            btnLaunchProcess.setVisibility(showLaunchButton ? View.VISIBLE : View.INVISIBLE);
            btnLaunchProcess.setOnClickListener(PagerAdapter.this);

            Button btnSkip = (Button) view.findViewById(R.id.btnSkip);
            btnSkip.setVisibility(showSkipButton ? View.VISIBLE : View.INVISIBLE);
            btnSkip.setOnClickListener(PagerAdapter.this);
            btnSkip.setText(skipButtonText);

            return view;
        }
    }
}
