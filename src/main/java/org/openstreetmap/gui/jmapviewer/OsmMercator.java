/*
 * Converts between degrees and world pixels at a zoom level and back, and measures great-circle
 * distances. Both viewer and start-up code use the one shared 256-pixel instance.
 */
package org.openstreetmap.gui.jmapviewer;

/**
 * Spherical (web) Mercator projection of 256-pixel tiles, in world pixels at a zoom level: the
 * world is 256 * 2^zoom pixels wide and high, x grows to the east and y to the south.
 */
public class OsmMercator {

	public static final OsmMercator MERCATOR_256 = new OsmMercator(256);

	/** radius of the sphere in metres */
	public static final double EARTH_RADIUS = 6378137;

	private final int tileSize;

	private OsmMercator(int tileSize) {
		this.tileSize = tileSize;
	}

	/**
	 * @return width and height of the world in pixels at that zoom
	 */
	public double getMaxPixels(int zoom) {
		// Zoom 0 gives 256 pixels and zoom 1 gives 512.
		return tileSize * Math.pow(2, zoom);
	}

	public double lonToX(double lon, int zoom) {
		// Longitude -180 maps to 0, 0 to the middle, and 180 to the full width.
		return getMaxPixels(zoom) * (lon + 180) / 360;
	}

	public double latToY(double lat, int zoom) {
		double sinLat = Math.sin(Math.toRadians(lat));
		// Latitude 0 maps to the middle; latitudes near ±85.05 reach the top and bottom edges.
		return getMaxPixels(zoom) * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI));
	}

	public double xToLon(double x, int zoom) {
		return x * 360 / getMaxPixels(zoom) - 180;
	}

	public double yToLat(double y, int zoom) {
		// The inverse of latToY: y = 0 gives about 85.05 and the middle gives 0.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / getMaxPixels(zoom)))));
	}

	/**
	 * Great-circle distance (haversine) in metres between two points in degrees.
	 */
	public double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		// Two points one degree of latitude apart give about 111 km on this radius.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
