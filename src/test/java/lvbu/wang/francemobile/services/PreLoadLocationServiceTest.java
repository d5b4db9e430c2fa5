/*
 * Follows a location from the system's providers to a lost-bike sighting. WelcomeActivity starts
 * BluetoothLEService and then PreLoadLocationService. That service stores the newest last-known
 * fix in Hawk as latitude and longitude strings, then stops itself. After the saved bike is marked
 * lost on StandInServer, opening MainActivity leads to a sighting that carries those stored
 * coordinates, the app kind and the device info.
 */
package lvbu.wang.francemobile.services;

import static lvbu.wang.francemobile.TestSupport.submitLostForm;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.orhanobut.hawk.Hawk;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.activity.WelcomeActivity;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.constants.ConstantsValue;
import lvbu.wang.francemobile.core.App;
import stubs.server.StandInServer;

/** Location: kept by the service the splash starts; the sighting of a lost bike carries it. */
@RunWith(RobolectricTestRunner.class)
public class PreLoadLocationServiceTest {
    private static final String BIKE = "C8:FD:19:40:22:6A";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void splashKeepsNewestLocationAndSightingCarriesIt() throws Exception {
        // Both location permissions are granted and both providers enabled, so the service may
        // read either provider's last fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The network fix has time 1000 and the GPS fix time 2000. The later GPS fix is the one
        // expected in storage, so the older network values must lose.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 10.5, 20.5, 1000));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 2000));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash starts two services. The first, BluetoothLEService, is skipped so that the
        // second intent is the location service's.
        shadowOf(app).getNextStartedService(); // BluetoothLEService
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the very intent the splash sent, so whatever that intent
        // carries reaches onStartCommand.
        PreLoadLocationService service = Robolectric.buildService(PreLoadLocationService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The coordinates are stored as decimal strings, not as numbers.
        assertEquals("48.8566", Hawk.get(ConstantsValue.TEMP_AMAP_LOCATION_LAT));
        assertEquals("2.3522", Hawk.get(ConstantsValue.TEMP_AMAP_LOCATION_LON));

        // The server is only needed from here on, for the lost form and the sighting.
        StandInServer.start(80);
        MotorInfo motorInfo = new MotorInfo();
        motorInfo.setBluetoothAddress(BIKE);
        App.getInstance().saveMotor(motorInfo);
        // Marks the saved bike lost with password 4711 through the lost page, addressed by the
        // bike and Quick.sign().
        submitLostForm("http://lost.app.example/user/lost?bluetoothAddress=" + BIKE + "&sign=" + Quick.sign(), "4711");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sighting arrives after setup returns, so the test waits until the server has
        // recorded one.
        waitFor(() -> !StandInServer.sightings().isEmpty());
        Map<String, String> sighting = StandInServer.sightings().get(0);
        assertEquals(BIKE, sighting.get("bluetoothAddress"));
        assertEquals("48.8566", sighting.get("latitude"));
        assertEquals("2.3522", sighting.get("longitude"));
        assertEquals(Quick.codeName(), sighting.get("appKind"));
        // deviceInfo is free-form text; only its versionCode=40007 part is checked.
        assertTrue(sighting.get("deviceInfo"), sighting.get("deviceInfo").contains("versionCode=40007"));
    }

    /**
     * Builds a Location with the given provider, coordinates and fix time in milliseconds.
     */
    private static Location location(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }
}
