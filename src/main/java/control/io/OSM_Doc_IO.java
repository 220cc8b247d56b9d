package control.io;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import control.StartParameter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Node;
import model.OSMContainer;
import model.OSMRelation;
import model.Tags;
import model.Way;

public class OSM_Doc_IO {

	/**
	 * If set to false, readFile drops "source" and "created_by" tags while reading.
	 */
	public static boolean storeSourceInfoTag = true;

	public static boolean storeCreatedByInfoTag = true;

	public static boolean warnIfNodesCanNotBeFound = true;
	/**
	 * default Speicherort der osm-Datein
	 */
	public static String PATH_TO_OSMFILES = StartParameter.getProgrammLocation() + File.separator + "osm";
	/**
	 * Not read anywhere in this class.
	 */
	private static boolean NO_STORE = false;

	/**
	 * read a .osm-file and returns it als OSMContainer
	 *
	 * @param File file the File to leed on
	 * @return OSMContainer the content of the file
	 */
	public static OSMContainer readFile(File file) {
		// This parser works line by line, not as XML. Each element is expected to start on its own
		// line, with attributes in the order id, lat, lon and type, ref, role.
		FileReader fr = null;
		int linenumber = 0;
		OSMContainer osm = new OSMContainer();
		// nodes des aktuell gelesenen ways
		LinkedList<Node> wayNodes = new LinkedList<Node>();
		long id = -1;
		Tags tags = null;
		Node node = null;
		Way way = null;
		OSMRelation relation = null;
		try {
			fr = new FileReader(file, StandardCharsets.UTF_8);
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			// Anfuehrungszeichen, das die Datei fuer Attributwerte verwendet
			char anzeichen;
			try {
				// The character right after "version=" in the first line is the quote used for all
				// attribute values. For example, "version='1.0'" gives an apostrophe. If the first
				// line has no version, a double quote is used.
				anzeichen = line.charAt(line.indexOf("version=") + 8);
			} catch (Exception ex) {
				anzeichen = '"';
			}
			while (br.ready()) {
				linenumber++;
				line = br.readLine();
				if (line.contains("<node")) {
					// The + 4 skips past id= and the opening quote. The end is searched from
					// idstart + 1, so the id has at least one character.
					int idstart = line.indexOf("id=") + 4;
					// the id
					id = Long.parseLong(line.substring(idstart, line.indexOf(anzeichen, idstart + 1)));
					if (tags == null) {
						tags = new Tags();
					}
					tags.put("id", id + "");
					int startLat = line.indexOf("lat=") + 5;
					int startLon = line.indexOf("lon=") + 5;
					// If "lat=" is missing, indexOf returns -1 and startLat becomes 4, so that
					// line is skipped.
					if (startLat < 5) {
						continue;
					}
					// If a number fails to parse, the node is still created, with 0 for that
					// coordinate.
					float latitude = 0;
					float longitude = 0;
					try {
						latitude = Float.parseFloat(line.substring(startLat, line
							.indexOf(anzeichen, startLat)));
						longitude = Float.parseFloat(line.substring(startLon,
							line.indexOf(anzeichen, startLon)));
					} catch (NumberFormatException exc) {
						System.err.println("Fehler in Zeile " + linenumber + ". " + line);
						exc.printStackTrace();
					}
					node = new Node(id, latitude, longitude);
					// node complete
					if (line.contains("/>")) {
						osm.put(node.getID(), node);
						node = null;
						tags = null;
					}

					continue;
				} else if (line.contains("</node>")) {
					if (node == null) {
						System.err.println("null-Node geschlossen in Zeile " + linenumber);
						continue;
					}

					// add all tags to the node
					if (tags != null) {
						node.putTags(tags);
					}
					// add the node to all Nodes enthaltene
					osm.put(node.getID(), node);
					// free memory
					node = null;
					tags = null;
					// read the next node
					continue;

				} else if (line.contains("<tag")) {
					// Searching for "k=" from index 4 skips "<tag". The + 3 skips k= and the
					// opening quote.
					int startKey = line.indexOf("k=", 4) + 3;
					int startValue = line.indexOf("v=", startKey) + 3;
					if (tags == null) {
						tags = new Tags();
					} // das "= 3" muss ausgelagert sein
					String key = line.substring(startKey, line.indexOf(anzeichen,
						startKey));
					if (!storeSourceInfoTag && key.equals("source")
						|| !storeCreatedByInfoTag
						&& key.equals("created_by"))
					{
						continue;
					}
					String value = line.substring(startValue, line.indexOf(
						anzeichen, startValue));

					tags.put(unescape(key), unescape(value));

					continue;
				} else if (line.contains("<way")) {
					int idstart = line.indexOf("id=") + 4;
					// the id
					id = Long.parseLong(line.substring(idstart, line.indexOf(
						anzeichen, idstart + 1)));
					if (tags == null) {
						tags = new Tags();
					}
					tags.put("id", id + "");
					continue;
					// neuer node im way hinzufuügen.
				} else if (line.contains("<nd")) {
					// The + 5 skips "ref=" and the quote. A node only resolves if it appeared
					// earlier in the file.
					int startRef = line.indexOf("ref") + 5;
					// end by using " in the line. should be fallback
					long nodeId = Long.parseLong(line.substring(startRef,
						line.indexOf(anzeichen, startRef + 1)));
					// find the node in the last read osm;
					Node refNode = osm.getNodes().get(nodeId);
					if (refNode == null) {
						if (warnIfNodesCanNotBeFound) {
							System.err.println("Node mit Nr " + nodeId + " für Way " + id
								+ " nicht gefunden. Zeile " + linenumber);
						}
					} else {
						//follow node
						wayNodes.add(refNode);
					}
				}
				// This is not chained with else, so a line that matched "<nd" is still checked for
				// a closing way.
				if (line.contains("</way>")) {
					// einzelne nodes erhalten keinen way-eintrag
					if (wayNodes.size() < 2) {
						way = null;
						tags = null;
						wayNodes.clear();
						id = -1;
						continue;
					}
					Coordinate[] c = new Coordinate[wayNodes.size()];
					int i = 0;
					// combine the nodes to a way with correct coordinates
					for (Node pos : wayNodes) {
						// JTS coordinates are x = longitude and y = latitude.
						c[i++] = new Coordinate(pos.getLongitude(), pos.getLatitude());
					}
					Geometry geomUTM = null;

					GeometryFactory gf = new GeometryFactory();
					boolean closed = false;
					Geometry geom84;
					if (wayNodes.get(0).equals(wayNodes.get(wayNodes.size() - 1))) {
						// A closed ring needs at least 4 points, with the first equal to the last.
						// A closed way of 3 nodes (a triangle back to its start) is dropped.
						if (wayNodes.size() < 4) {
							way = null;
							tags = null;
							wayNodes.clear();
							id = -1;
							continue;
						}
						// entry and exit-noe are the same, so the way hopefully
						// is a real way
						try {
							geom84 = gf.createPolygon(gf.createLinearRing(c), new LinearRing[0]);
							closed = true;
						} catch (Exception exc) {
							exc.printStackTrace();
							continue;
						}
					} else {
						// single way without start_node = endnode
						geom84 = gf.createLineString(c);
					}
					// create the actual way
					way = new Way(id, tags, geom84, closed);
					// give the way all nodes it has
					way.setNodes(new ArrayList<>(wayNodes));
					// put the way into the global osm for later use in relations
					osm.put(way.getID(), way);
					way = null;
					tags = null;
					// delete da linked list
					wayNodes.clear();
					continue;
				} else if (line.contains("<relation")) {
					int idstart = line.indexOf("id=") + 4;
					// the id
					id = Long.parseLong(line.substring(idstart, line.indexOf(
						anzeichen, idstart + 1)));
					tags = new Tags();
					tags.put("id", id + "");
					// The relation is registered as soon as it opens. Members are added to it
					// afterwards.
					relation = new OSMRelation(id, tags);
					osm.put(relation);
					continue;
				} else if (line.contains("<member")) {
					try {
						int typestart = line.indexOf("type=") + 6;
						int typeEnd = line.indexOf(anzeichen, typestart);
						String type = line.substring(typestart, typeEnd).toLowerCase();

						int refStart = line.indexOf("ref=", typeEnd) + 5;
						int refEnd = line.indexOf(anzeichen, refStart);
						long refid = Long.parseLong(line.substring(refStart, refEnd));

						int roleStart = line.indexOf("role=", refEnd) + 6;
						int roleEnd = line.indexOf(anzeichen, roleStart);
						String role = unescape(line.substring(roleStart, roleEnd));

						// Members resolve only against ways and nodes read earlier in the file.
						// Members that are unknown, or of any other type, are silently skipped.
						if (type.equals("way")) {
							Way refWay = osm.getWays().get(refid);
							if (refWay != null) {
								relation.addMember(refWay, role);
							}
						} else if (type.equals("node")) {
							Node refNode = osm.getNodes().get(refid);
							if (refNode != null) {
								relation.addMember(refNode, role);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (line.contains("</relation")) {
					tags = null;
					relation = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException ex) {
					Logger.getLogger(OSM_Doc_IO.class.getName()).log(Level.SEVERE, null,
							ex);
				}
			}
		}
		return osm;
	}

	/**
	 * schreibt ein .osm-file
	 *
	 * @param File file for the file which hols the OSM-structure
	 * @param String osmInhalt for the content of the file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void write(File file, String osmInhalt)
		throws FileNotFoundException, IOException {
		try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
			BufferedWriter bw = new BufferedWriter(fw);

			// split at each new line
			String[] input = osmInhalt.split("\n");

			for (String line : input) {
				bw.write(line);
				bw.newLine();
				bw.flush();
			}
			bw.close();
		}

	}

	/**
	 * schreibt ein .osm-file
	 *
	 * @param File file for the file which hols the OSM-structure
	 * @param InputStream is for the content of the file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void write(File file, InputStream is)
		throws FileNotFoundException, IOException {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream. The stream is not closed here, so it stays the
			// caller's to close.
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
		}

	}

	/**
	 * schreibt ein .osm-file
	 *
	 * @param File file for the file which hols the OSM-structure
	 * @param OSMContainer osm the content of the osm-Datei
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void write(File file, OSMContainer osm)
		throws FileNotFoundException, IOException {
		try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
			BufferedWriter bw = new BufferedWriter(fw);
			// Apostrophe quotes are used throughout, so readFile detects an apostrophe from
			// version='0.6'.
			bw.write("<?xml version='1.0' encoding='UTF-8'?>\n<osm version='0.6' upload='false' generator='GISViewer'>\n");
			// alle nodes des Containers schreiben
			for (Node node : osm.getNodes().values()) {
				bw.write("  <node id='" + node.getID() + "' visible='true' lat='"
					+ node.getLatitude() + "' lon='" + node.getLongitude() + "'");
				// Nodes without tags are written as a self-closing element.
				if (node.getTags() != null && !node.getTags().isEmpty()) {
					bw.write(">\n");
					for (Map.Entry<String, String> tag : node.getTags().entrySet()) {
						bw.write("    <tag k='" + escape(tag.getKey()) + "' v='" + escape(tag.getValue())
							+ "' />\n");
					}
					bw.write("  </node>\n");
				} else {
					bw.write("/>\n");
				}
			}
			bw.flush();
			for (Way way : osm.getWays().values()) {
				bw.write("  <way id='" + way.getID() + "' visible='true' >\n");
				for (Node node : way.getNodes()) {
					bw.write("    <nd ref='" + node.getID() + "' />\n");
				}
				if (way.getTags() != null && !way.getTags().isEmpty()) {
					for (Map.Entry<String, String> tag : way.getTags().entrySet()) {
						bw.write("    <tag k='" + escape(tag.getKey()) + "' v='" + escape(tag.getValue())
							+ "' />\n");
					}
				}
				bw.write("  </way>\n");
			}
			// relations last, so that readFile finds their members
			for (OSMRelation relation : osm.getRelations()) {
				bw.write("  <relation id='" + relation.getID() + "' visible='true' >\n");
				for (Map.Entry<Object, String> member : relation.getMembers()) {
					if (member.getKey() instanceof Way) {
						bw.write("    <member type='way' ref='" + ((Way) member.getKey()).getID());
					} else {
						bw.write("    <member type='node' ref='" + ((Node) member.getKey()).getID());
					}
					bw.write("' role='" + escape(member.getValue()) + "' />\n");
				}
				for (Map.Entry<String, String> tag : relation.getTags().entrySet()) {
					bw.write("    <tag k='" + escape(tag.getKey()) + "' v='" + escape(tag.getValue())
						+ "' />\n");
				}
				bw.write("  </relation>\n");
			}
			bw.write("</osm>");
			bw.flush();
			bw.close();
			fw.close();
		}
	}

	/**
	 * Writes &, ' and < as entities, so that a value stays whole inside the apostrophes.
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
	}

	/**
	 * Reads the five XML entities back; &amp; last, so that "&amp;lt;" gives "&lt;".
	 */
	private static String unescape(String text) {
		return text.replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<")
			.replace("&gt;", ">").replace("&amp;", "&");
	}
}
