package model;

import java.util.LinkedHashMap;

/**
 * Key/value tags of one OSM element, kept in the order they were read.
 */
public class Tags extends LinkedHashMap<String, String> {
}
