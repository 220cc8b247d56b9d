/*
 * Read-only access to a latitude and longitude in degrees.
 */
package model;

/**
 * A position in WGS84 degrees.
 */
public interface GeoPosition2D {

	double getLatitude();

	double getLongitude();
}
