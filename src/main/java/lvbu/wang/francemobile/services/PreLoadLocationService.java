package lvbu.wang.francemobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.orhanobut.hawk.Hawk;

import lvbu.wang.francemobile.constants.ConstantsValue;
import lvbu.wang.francemobile.ping.utils.L;

/**
 * Keeps the phone's last known location (Hawk, TEMP_AMAP_LOCATION_LAT / _LON as text) for the
 * sighting report of a lost bike, then stops.
 */
public class PreLoadLocationService extends Service {
    private static final String TAG = "PreLoadLocationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Location location = lastKnownLocation();
        if (location != null) {
            Hawk.put(ConstantsValue.TEMP_AMAP_LOCATION_LAT, String.valueOf(location.getLatitude()));
            Hawk.put(ConstantsValue.TEMP_AMAP_LOCATION_LON, String.valueOf(location.getLongitude()));
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * @return the newest last known location of the enabled providers, or null
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // The location permission is asked for later (BluetoothListActivity starts this again).
            L.e(TAG, "no location permission");
        }
        return best;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
