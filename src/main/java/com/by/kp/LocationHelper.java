/*
 * Picks a location provider when constructed, preferring GPS and falling back to network. If the
 * coarse-location permission is granted, it stores that provider's last known fix, parsed into a
 * Geo, in the static lastLocation. All the work happens in the constructor.
 */
package com.by.kp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import com.by.kp.e.Geo;
import com.ads.sdk.util.Logger;

import java.util.List;

public class LocationHelper {
    private Context context;
    /**
     * Shared by all instances. Each construction that passes the provider and permission checks
     * overwrites it with Geo.parse's result, which can be null, as the check below allows.
     */
    public  static Geo lastLocation;

    private LocationListener listener = null;

    private LocationManager locationManager;

    private String provider;

    private static final String TAG = "LocateTarget";
    private boolean started = false;

    public LocationHelper(Context context) {
        super();
        this.context = context;
        try {
            locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
            // getProviders(true) lists only enabled providers, so a disabled GPS falls through to
            // the network provider.
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
                Logger.d("GPS_PROVIDER");
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
                Logger.d("NETWORK_PROVIDER");
            } else {
                Logger.e("no location provider is available!!");
            }
            // With no provider, or without the coarse-location permission, lastLocation keeps its
            // previous value.
            if (!TextUtils.isEmpty(provider) && (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
                Geo geoLocation = Geo.parse(locationManager.getLastKnownLocation(provider), provider);
                lastLocation = geoLocation;
                if(geoLocation!=null)
                Logger.d(lastLocation.toString());
            }

        } catch (Exception exc) {
            // Errors, such as a SecurityException from the location manager, are only logged, so
            // construction never throws from this block.
            Logger.e("error: " + exc.getMessage());
        }
    }


}
