// Stand-in for the Play services interface com.google.android.gms.location.FusedLocationProviderApi (the app ignores the results).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
