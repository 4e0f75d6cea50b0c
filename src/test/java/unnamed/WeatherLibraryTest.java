/*
 * Runs the weather library's pieces under Robolectric against a local WeatherServer. Before each
 * test, a server starts on a free port and the weather.endpoint system property is set to its
 * address; after each test, the server is stopped. The API tests block on their observables and
 * check the parsed fields. The location test drives the shadow LocationManager. The rest check the
 * formatters and the view factory, and the assertError helper checks which error an observable
 * ends with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherLibraryTest {
    /**
     * Used both as the query coordinates and as the simulated fix; the asserted results expect
     * Lisbon within one degree of this point in places.json.
     */
    private static final double LISBON_LON = -9.1, LISBON_LAT = 38.7;
    private WeatherServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startWeatherServer() throws Exception {
        // Port 0 lets the system pick a free port, so the endpoint below must read the port back
        // from getPort.
        server = new WeatherServer("stubs/weatherserver/places.json", 0);
        System.setProperty("weather.endpoint", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopWeatherServer() {
        // stop(0) closes the listener at once, so each test starts with a fresh server and a new
        // port.
        server.stop();
    }

    @Test
    public void currentWeatherIsTheNearestPlaceAsServed() {
        CurrentWeather weather = new WeatherApi().getCurrentWeather(LISBON_LON, LISBON_LAT).toBlocking().single();
        assertEquals("Lisbon", weather.getCityName());
        assertEquals("clear sky", weather.getDescription());
        assertEquals(62f, weather.getHumidity(), 0);
        assertEquals(21.5f, weather.getTemperature(), 0);
        assertEquals(24f, weather.getMaxTemperature(), 0);
    }

    @Test
    public void forecastHasOneEntryADayWithItsRange() {
        List<WeatherData> forecast = new WeatherApi().getForecast(LISBON_LON, LISBON_LAT).toBlocking().single();
        assertEquals(3, forecast.size());
        assertEquals("Lisbon", forecast.get(2).getCityName());
        assertEquals("light rain", forecast.get(2).getDescription());
        assertEquals(15f, forecast.get(2).getTemperature(), 0);
        assertEquals(19.5f, forecast.get(2).getMaxTemperature(), 0);
        // The server stamps entry day as now + day * 86400, so entries 2 and 0 differ by 172800
        // whatever the clock reads.
        assertEquals(2 * 86400, forecast.get(2).getTimestamp() - forecast.get(0).getTimestamp());
    }

    @Test
    public void anUnknownPlaceIsAnHttpException() {
        // The test expects no served place within one degree of (0, 0), so the server replies with
        // cod 404 in the body while the HTTP status is still 200.
        assertError(HttpException.class, new WeatherApi().getCurrentWeather(0, 0));
        assertError(HttpException.class, new WeatherApi().getForecast(0, 0));
    }

    @Test
    public void observeLocationEmitsTheFixAndErrorsWithNoProvider() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // subscribeOn moves the subscription to another thread, so toFuture returns at once
        // instead of blocking this thread before any fix is sent.
        Future<Location> fix = new LocationProvider(locationManager).observeLocation()
                .subscribeOn(Schedulers.newThread()).toBlocking().toFuture();
        // Polls up to 500 × 10 ms = 5 s until a listener is registered, because simulateLocation
        // reaches only listeners that are already registered.
        for (int i = 0; i < 500 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Location sent = new Location(LocationManager.NETWORK_PROVIDER);
        sent.setLatitude(LISBON_LAT);
        sent.setLongitude(LISBON_LON);
        shadowOf(locationManager).simulateLocation(sent);
        assertEquals(LISBON_LAT, fix.get(5, TimeUnit.SECONDS).getLatitude(), 0);

        // With every provider now disabled, subscribing must end in IllegalArgumentException.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertError(IllegalArgumentException.class,
                new LocationProvider(locationManager).observeLocation().subscribeOn(Schedulers.newThread()));
    }

    @Test
    public void dayLabels() {
        DateLabelFormatter formatter = new DateLabelFormatter(context);
        // Seconds since the epoch, the same unit as the forecast timestamps.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Today", formatter.getDayLabel(now));
        assertEquals("Tomorrow", formatter.getDayLabel(now + 86400));
        // Three days ahead, the expected label is the full weekday name in the default locale.
        assertEquals(new java.text.SimpleDateFormat("EEEE").format(new java.util.Date((now + 3 * 86400) * 1000)),
                formatter.getDayLabel(now + 3 * 86400));
    }

    @Test
    public void temperatureRoundsHalfUp() {
        assertEquals("22°", TemperatureFormatter.format(21.5f));
        // Rounding goes toward positive infinity at .5: 21.5 gives 22, and -0.5 gives 0, not -1.
        assertEquals("0°", TemperatureFormatter.format(-0.5f));
    }

    @Test
    public void sdkViewFactoryGivesTheModernHelperWithTheCallback() {
        ViewHelperCallback callback = new ViewHelperCallback() {
        };
        ViewHelper helper = SdkViewFactory.create(context, callback);
        // This passes only when Robolectric's SDK level is at least 35, as well as when the helper
        // is a ModernHelper.
        assertTrue(Build.VERSION.SDK_INT >= 35 && helper instanceof ModernHelper);
        assertEquals(callback, ((ModernHelper) helper).callback);
    }

    private static void assertError(Class<? extends Throwable> expected, Observable<?> observable) {
        // materialize turns the error into a notification, so first() returns it instead of
        // throwing. If the observable emits or completes first, getThrowable is null, and the
        // assertion fails with the message "null".
        Throwable error = observable.materialize().toBlocking().first().getThrowable();
        assertTrue(String.valueOf(error), expected.isInstance(error));
    }
}
