// Stand-in for the Baidu location SDK's LocationClient (SDK not served). start() answers from the
// platform LocationManager's last known fix (address through the platform Geocoder when asked for);
// with no fix the listeners get null.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Answers once and synchronously, inside start(). The Baidu SDK locates in the background and
     * repeats every scanSpan when one is set. coorType is not applied either, so the coordinates
     * are the platform's own, unconverted.
     */
    public void start() {
        started = true;
        BDLocation result = locate();
        for (BDLocationListener l : new ArrayList<>(listeners)) {
            if (!started) {
                break;
            }
            l.onReceiveLocation(result);
        }
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            // Listeners get null here, whereas the Baidu SDK hands them a BDLocation whose
            // location type reports the failure.
            return null;
        }
        Address a = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                a = list == null || list.isEmpty() ? null : list.get(0);
            } catch (Exception ignored) {
            }
        }
        return a == null ? new BDLocation(best.getLatitude(), best.getLongitude(), null, null, null, null, null)
                : new BDLocation(best.getLatitude(), best.getLongitude(), a.getAdminArea(), a.getLocality(),
                a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
    }
}
