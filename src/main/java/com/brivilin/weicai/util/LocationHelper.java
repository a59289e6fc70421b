/*
 * Checks the location permission, picks the newest last known fix across the enabled providers,
 * and turns it into a city and address with Geocoder on an I/O thread, delivering the result on
 * the main thread. It never starts fresh location updates, so a device without a cached fix gets
 * no answer.
 */
package com.brivilin.weicai.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * City and address of the device, from the platform's last known location and its geocoder.
 */
public class LocationHelper {

    public interface Listener {
        void onLocation(String city, String address);
    }

    /**
     * Without the location permission it asks for it with requestCode and reports nothing. With
     * it, the newest last known position is geocoded off the main thread and its city and first
     * address line reach the listener on the main thread; with no position or address, nothing.
     */
    public void request(Activity activity, int requestCode, final Listener listener) {
        // Only the coarse permission is checked; once the user answers, the activity has to call
        // request again to get a location.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders lists only the providers this app is allowed to read.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Compares fix times so the most recent provider wins, e.g. a network fix from a
            // minute ago beats a GPS fix from an hour ago.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) return;
        final Location position = newest;
        final Geocoder geocoder = new Geocoder(activity.getApplicationContext());
        Observable.<Address>create(emitter -> {
            List<Address> addresses = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(), 1);
            // Asks for a single result; an empty or null list completes without calling the
            // listener.
            if (addresses != null && !addresses.isEmpty()) emitter.onNext(addresses.get(0));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> listener.onLocation(address.getLocality(), address.getAddressLine(0)),
                        Throwable::printStackTrace);
    }
}
