/*
 * Collects what a reader puts in, keyed by id, and hands out the live collections.
 */
package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of one .osm file: nodes and ways by id, in the order they were put, and relations.
 */
public class OSMContainer {

	private final Map<Long, Node> nodes = new LinkedHashMap<>();
	private final Map<Long, Way> ways = new LinkedHashMap<>();
	private final List<OSMRelation> relations = new ArrayList<>();

	/**
	 * A second node with the same id replaces the first and keeps the first one's place in the
	 * order.
	 */
	public void put(long id, Node node) {
		nodes.put(id, node);
	}

	public void put(long id, Way way) {
		ways.put(id, way);
	}

	public void put(OSMRelation relation) {
		relations.add(relation);
	}

	public Map<Long, Node> getNodes() {
		return nodes;
	}

	public Map<Long, Way> getWays() {
		return ways;
	}

	public List<OSMRelation> getRelations() {
		return relations;
	}
}
