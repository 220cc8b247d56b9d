/*
 * An OSM way holding its id, tags and geometry, fixed when it is built. Its node list is set
 * later.
 */
package model;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

/**
 * An OSM way with its tags, its nodes and their geometry (LineString, or Polygon if closed).
 */
public class Way {

	private final long id;
	private final Tags tags;
	private final Geometry geometry;
	private final boolean closed;
	/**
	 * Null until setNodes is called. The list passed in is stored as is.
	 */
	private List<Node> nodes;

	public Way(long id, Tags tags, Geometry geometry, boolean closed) {
		this.id = id;
		this.tags = tags;
		this.geometry = geometry;
		this.closed = closed;
	}

	public long getID() {
		return id;
	}

	public Tags getTags() {
		return tags;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	public List<Node> getNodes() {
		return nodes;
	}
}
