/*
 * Pairs a relation's id and tags with an ordered list of its members.
 */
package model;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An OSM relation: its tags and its members (ways and nodes), each with its role, in order.
 */
public class OSMRelation {

	private final long id;
	private final Tags tags;
	/**
	 * The key is the Way or Node itself, so callers tell them apart with instanceof. Duplicates
	 * are kept.
	 */
	private final List<Map.Entry<Object, String>> members = new ArrayList<>();

	public OSMRelation(long id, Tags tags) {
		this.id = id;
		this.tags = tags;
	}

	public long getID() {
		return id;
	}

	public Tags getTags() {
		return tags;
	}

	public void addMember(Way way, String role) {
		members.add(new AbstractMap.SimpleEntry<>(way, role));
	}

	public void addMember(Node node, String role) {
		members.add(new AbstractMap.SimpleEntry<>(node, role));
	}

	/**
	 * @return the members (Way or Node) with their roles, in the order they were added
	 */
	public List<Map.Entry<Object, String>> getMembers() {
		return members;
	}
}
