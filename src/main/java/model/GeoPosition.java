/*
 * An immutable latitude/longitude pair, built directly or from a JTS Coordinate whose axis order
 * the caller states.
 */
package model;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A fixed position in WGS84 degrees.
 */
public class GeoPosition implements GeoPosition2D {

	private final double latitude;
	private final double longitude;

	public GeoPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @param c JTS coordinate with x = longitude and y = latitude
	 */
	public GeoPosition(Coordinate c) {
		this(c, true);
	}

	/**
	 * @param longitudeFirst true if x is the longitude, false if x is the latitude
	 */
	public GeoPosition(Coordinate c, boolean longitudeFirst) {
		// With longitudeFirst, Coordinate(13.4, 52.5) gives latitude 52.5 and longitude 13.4;
		// without it, the same coordinate gives latitude 13.4.
		this(longitudeFirst ? c.y : c.x, longitudeFirst ? c.x : c.y);
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}
}
