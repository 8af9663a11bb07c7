// Stand-in for the Google Maps API (play-services-maps 16.1.0 is not served here): the map renderer
// is not rebuilt. It keeps what the app asks of the map so that the app runs and can be checked.
package com.google.android.gms.maps.model;

/**
 * Empty here, holding no image.
 */
public final class BitmapDescriptor {
}
