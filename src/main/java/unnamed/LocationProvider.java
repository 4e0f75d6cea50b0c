/*
 * Wraps a single coarse, low-power location fix in an RxJava Observable. Subscribing blocks the
 * subscribing thread in a Looper loop until the first update arrives. The listener then emits that
 * location, completes, and quits the loop so the subscribe call returns.
 */
package unnamed;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import rx.Observable;
import rx.Subscriber;

public class LocationProvider {
	private final LocationManager locationManager;

	public LocationProvider(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public Observable<Location> observeLocation() {
		return Observable.create(new Observable.OnSubscribe<Location>() {
			@Override
			public void call(final Subscriber<? super Location> subscriber) {
				LocationListener locationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						subscriber.onNext(location);
						subscriber.onCompleted();
						// Quitting ends the Looper.loop call below and lets call return.
						Looper.myLooper().quit();
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}
				};
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				// Passing true limits the choice to enabled providers.
				String provider = locationManager.getBestProvider(criteria, true);
				// Looper.prepare throws if the thread already has a Looper, as the main thread
				// does, so subscribe on a worker thread.
				Looper.prepare();
				locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
				Looper.loop();
			}
		});
	}
}
