/*
 * Reads a sample OSM file from the test classpath through OSM_Doc_IO and checks the parsed nodes,
 * ways and relations. It also checks the switches that drop source and created_by tags, and that
 * each write overload produces a file that reads back the same. The switches are static fields of
 * OSM_Doc_IO shared by every test in the JVM, so the test that turns them off restores them in
 * finally. Several checks compare key sets as lists, so they rely on the returned maps iterating
 * in a fixed order.
 */
package control.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import model.Node;
import model.OSMContainer;
import model.OSMRelation;
import model.Way;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OSM_Doc_IOTest {

	/**
	 * A fresh folder for each test, deleted after it, so the written files never collide.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static File sample() throws Exception {
		// getResource gives null if sample.osm is not on the test classpath, and then toURI throws
		// a NullPointerException.
		return new File(OSM_Doc_IOTest.class.getResource("/sample.osm").toURI());
	}

	/**
	 * Keeps the nodes' order, so the order of a way's node list can be compared as well as its
	 * members.
	 */
	private static List<Long> ids(List<Node> nodes) {
		List<Long> ids = new ArrayList<>();
		for (Node node : nodes) {
			ids.add(node.getID());
		}
		return ids;
	}

	@Test
	public void readFileReadsNodesWaysAndRelations() throws Exception {
		OSMContainer osm = OSM_Doc_IO.readFile(sample());

		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), new ArrayList<>(osm.getNodes().keySet()));
		Node plain = osm.getNodes().get(1L);
		// A node without tags has null tags, not an empty map, so callers must check for null
		// before reading them.
		assertNull(plain.getTags());
		// A delta of 0 demands exactly the float parsed from the file.
		assertEquals(52.52f, plain.getLatitude(), 0f);
		assertEquals(13.405f, plain.getLongitude(), 0f);
		Map<String, String> tags = osm.getNodes().get(3L).getTags();
		assertEquals("cafe", tags.get("amenity"));
		assertEquals("survey", tags.get("source"));
		assertEquals("hand", tags.get("created_by"));

		// the closed way of 3 nodes is dropped
		assertEquals(Arrays.asList(10L, 11L), new ArrayList<>(osm.getWays().keySet()));
		Way open = osm.getWays().get(10L);
		assertTrue(open.getGeometry() instanceof LineString);
		assertFalse(open.isClosed());
		// the missing node 99 is skipped
		assertEquals(Arrays.asList(1L, 2L, 3L), ids(open.getNodes()));
		assertEquals(3, open.getGeometry().getNumPoints());
		// Index 1 is the way's second node; JTS coordinates hold longitude in x and latitude in y.
		assertEquals(13.407, open.getGeometry().getCoordinates()[1].x, 1e-4);
		assertEquals(52.521, open.getGeometry().getCoordinates()[1].y, 1e-4);
		assertEquals("residential", open.getTags().get("highway"));
		// Way 11 is closed and is kept, unlike the dropped three-node way, and its geometry is a
		// Polygon rather than a LineString.
		Way closed = osm.getWays().get(11L);
		assertTrue(closed.getGeometry() instanceof Polygon);
		assertTrue(closed.isClosed());

		OSMRelation relation = osm.getRelations().get(0);
		assertEquals("multipolygon", relation.getTags().get("type"));
		assertEquals(2, relation.getMembers().size());
		// == checks identity: relation members point at the same Way and Node objects that the
		// container's maps hold.
		assertTrue(relation.getMembers().get(0).getKey() == open);
		assertEquals("outer", relation.getMembers().get(0).getValue());
		assertTrue(relation.getMembers().get(1).getKey() == osm.getNodes().get(3L));
		assertEquals("label", relation.getMembers().get(1).getValue());
	}

	@Test
	public void readFileDropsSourceAndCreatedByWhenSwitchedOff() throws Exception {
		// These flags are read while tags are parsed, so they must be set before readFile runs.
		OSM_Doc_IO.storeSourceInfoTag = false;
		OSM_Doc_IO.storeCreatedByInfoTag = false;
		try {
			Map<String, String> tags = OSM_Doc_IO.readFile(sample()).getNodes().get(3L).getTags();
			assertEquals("cafe", tags.get("amenity"));
			assertFalse(tags.containsKey("source"));
			assertFalse(tags.containsKey("created_by"));
		} finally {
			// This runs even when an assertion fails, so later tests see both tags kept again.
			OSM_Doc_IO.storeSourceInfoTag = true;
			OSM_Doc_IO.storeCreatedByInfoTag = true;
		}
	}

	/** write(File, OSMContainer) uses apostrophes, which readFile takes from the first line */
	@Test
	public void writtenContainerReadsBackTheSame() throws Exception {
		OSMContainer osm = OSM_Doc_IO.readFile(sample());
		// Node 5 must already carry a tag map. The apostrophe, ampersand and angle brackets must
		// be escaped on writing and restored on reading, or the tag maps below differ.
		osm.getNodes().get(5L).getTags().put("name", "Bob's Fish & <Chips>");
		File file = folder.newFile("written.osm");
		OSM_Doc_IO.write(file, osm);
		assertTrue(Files.readAllLines(file.toPath()).get(0).contains("version='1.0'"));

		OSMContainer back = OSM_Doc_IO.readFile(file);
		assertEquals(osm.getNodes().keySet(), back.getNodes().keySet());
		for (Node node : osm.getNodes().values()) {
			Node other = back.getNodes().get(node.getID());
			assertEquals(node.getLatitude(), other.getLatitude(), 0f);
			assertEquals(node.getLongitude(), other.getLongitude(), 0f);
			assertEquals(node.getTags(), other.getTags());
		}
		assertEquals(osm.getWays().keySet(), back.getWays().keySet());
		for (Way way : osm.getWays().values()) {
			Way other = back.getWays().get(way.getID());
			assertEquals(ids(way.getNodes()), ids(other.getNodes()));
			assertEquals(way.getTags(), other.getTags());
			// assertEquals calls equals(Object), which in JTS is exact: same geometry class and
			// identical coordinates.
			assertEquals(way.getGeometry(), other.getGeometry());
		}
		OSMRelation relation = osm.getRelations().get(0);
		OSMRelation other = back.getRelations().get(0);
		assertEquals(relation.getTags(), other.getTags());
		assertEquals(relation.getMembers().size(), other.getMembers().size());
		// Members are resolved against the newly read objects, not those of the original
		// container.
		assertTrue(other.getMembers().get(0).getKey() == back.getWays().get(10L));
		assertTrue(other.getMembers().get(1).getKey() == back.getNodes().get(3L));
		assertEquals(relation.getMembers().get(1).getValue(), other.getMembers().get(1).getValue());
	}

	@Test
	public void writtenStringAndStreamReadBack() throws Exception {
		// The same sample reaches write once as a UTF-8 string and once as an open stream, and
		// both files must parse to the same counts.
		String content = new String(Files.readAllBytes(sample().toPath()), "UTF-8");
		File fromString = folder.newFile("string.osm");
		OSM_Doc_IO.write(fromString, content);
		File fromStream = folder.newFile("stream.osm");
		// Try-with-resources closes the stream; write receives it already open.
		try (InputStream in = new FileInputStream(sample())) {
			OSM_Doc_IO.write(fromStream, in);
		}

		for (File file : new File[] {fromString, fromStream}) {
			OSMContainer osm = OSM_Doc_IO.readFile(file);
			assertEquals(5, osm.getNodes().size());
			assertEquals(Arrays.asList(10L, 11L), new ArrayList<>(osm.getWays().keySet()));
			assertEquals(2, osm.getRelations().get(0).getMembers().size());
		}
	}
}
