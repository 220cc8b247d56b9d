/*
 * Holds one OSM node. Its position is fixed when it is built, and its tags are attached
 * afterwards.
 */
package model;

/**
 * An OSM node: a position with its id and, if it has any, its tags.
 */
public class Node {

	private final long id;
	/**
	 * Coordinates are kept as float, so they keep about seven significant digits.
	 */
	private final float latitude;
	private final float longitude;
	private Tags tags;

	public Node(long id, float latitude, float longitude) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public long getID() {
		return id;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void putTags(Tags tags) {
		this.tags = tags;
	}

	/**
	 * @return the tags, or null for a node that has none
	 */
	public Tags getTags() {
		return tags;
	}
}
