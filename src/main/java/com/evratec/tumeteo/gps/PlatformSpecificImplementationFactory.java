package com.evratec.tumeteo.gps;

import android.content.Context;
import android.location.LocationManager;

public class PlatformSpecificImplementationFactory {

    // Method to get instance for getting last location
    public static ILastLocationFinder getLastLocationFinder(Context context) {
        ILastLocationFinder lastLocationFinder = null;
        // Gingerbread has a method to get the last location based on accuracy and time
        if (GPSConstants.SUPPORTS_GINGERBREAD) {
            lastLocationFinder = new GingerbreadLastLocationFinder(context);
        }
        else {
            lastLocationFinder = new LegacyLastLocationFinder(context);
        }
        return lastLocationFinder;
    }

    // Method to get instance for requesting location updates
    public static LocationUpdateRequester getLocationUpdateRequester(LocationManager
            locationManager) {
        LocationUpdateRequester locationUpdateRequester = null;
        // Choose the implementation for the platform version
        if (GPSConstants.SUPPORTS_GINGERBREAD) {
            locationUpdateRequester = new GingerbreadLocationUpdateRequester(locationManager);
        }
        else {
            locationUpdateRequester = new FroyoLocationUpdateRequester(locationManager);
        }
        return locationUpdateRequester;
    }
}
