/*
 * Checks the request URLs that the tile sources build: an OSM base layer, a WMS source through a
 * minimal subclass, and BerlinFISBroker with metre coordinates. It also checks that two different
 * sources agree on the distance of one degree of latitude in either coordinate order.
 */
package org.openstreetmap.gui.jmapviewer.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;
import org.openstreetmap.gui.jmapviewer.OsmMercator;

public class TileSourcesTest {

	/** the smallest WMS source: the distance is not what these tests look at */
	static class TestWMS extends AbstractWMSTileSource {
		/**
		 * Sets the inherited layers field directly; a comma-separated value stands for several
		 * layers.
		 */
		TestWMS(String layers) {
			super("Test WMS", "http://localhost/wms?");
			this.layers = layers;
		}

		@Override
		public double getDistanceMeter(Point2D.Double originCoord, Point2D.Double secondCoord, boolean longitudeFirst) {
			return 0;
		}
	}

	@Test
	public void baseLayerAndCommanderUrls() {
		MyOSMTileSource mapnik = MyOSMTileSource.BaseLayer.MAPNIK_DE.getSource();
		// getTileUrl takes zoom, x and y in that order, and they appear in the URL as /3/4/2.
		assertEquals("https://a.tile.openstreetmap.de/3/4/2.png", mapnik.getTileUrl(3, 4, 2));
		assertEquals(19, mapnik.getMaxZoom());
		assertEquals(22, MyOSMTileSource.BaseLayer.CARTO_LIGHT.getSource().getMaxZoom());
		assertEquals("http://tile.cloudmade.com/YOUR_API_KEY/999/256/1/2/3.png", MyOSMTileSource.COMMANDER().getTileUrl(1, 2, 3));
	}

	@Test
	public void wmsUrlHasTheTileBoundsInDegrees() {
		// tile 1/1/0 is the north-east quarter of the world
		assertEquals("http://localhost/wms?Service=WMS&Request=GetMap&Version=1.1.1&Layers=L19&styles=default"
			+ "&crs=EPSG:4326&srs=EPSG:4326&bbox=0.0000000,0.0000000,180.0000000,85.0511288"
			+ "&width=256&height=256&format=image/png", new TestWMS("L19").getTileUrl(1, 1, 0));
	}

	@Test
	public void wmsLegendUrlPerLayer() {
		String base = "http://localhost/wms?Service=WMS&Request=GetLegendGraphic&Version=1.1.1&Layer=";
		assertArrayEquals(new String[] {base + "L19"}, new TestWMS("L19").getLegendeUrl());
		// A comma-separated layers value gives one legend URL per layer, in the same order.
		assertArrayEquals(new String[] {base + "a", base + "b"}, new TestWMS("a,b").getLegendeUrl());
	}

	@Test
	public void berlinUrlHasTheTileBoundsInMetres() {
		OsmMercator mercator = OsmMercator.MERCATOR_256;
		// lonToX and latToY give world pixels at zoom 15, and dividing by 256 with truncation
		// gives the tile that holds the point.
		int x = (int) (mercator.lonToX(13.405, 15) / 256);
		int y = (int) (mercator.latToY(52.52, 15) / 256);
		String url = new BerlinFISBroker("Berlin", "http://localhost/wms?").getTileUrl(15, x, y);

		assertTrue(url, url.contains("&crs=EPSG:25833&srs=EPSG:25833&"));
		String[] bbox = url.substring(url.indexOf("bbox=") + 5, url.indexOf("&width")).split(",");
		double west = Double.parseDouble(bbox[0]), south = Double.parseDouble(bbox[1]);
		double east = Double.parseDouble(bbox[2]), north = Double.parseDouble(bbox[3]);
		// A zoom-15 tile spans about 40075 km / 32768 ≈ 1223 m at the equator and about 744 m at
		// 52.5° N, so a 1500 m tolerance lets the corner fall anywhere around the point.
		assertEquals(391779, west, 1500);
		assertEquals(5820072, south, 1500);
		assertTrue(west < east && east - west < 1500);
		assertTrue(south < north && north - south < 1500);
	}

	@Test
	public void distanceOfOneDegreeOfLatitude() {
		Point2D.Double lonLat1 = new Point2D.Double(13.4, 52), lonLat2 = new Point2D.Double(13.4, 53);
		Point2D.Double latLon1 = new Point2D.Double(52, 13.4), latLon2 = new Point2D.Double(53, 13.4);
		BackgroundSource[] sources = {new OSMTileSource("OSM", "http://localhost"), new BerlinFISBroker("Berlin", "http://localhost/wms?")};
		for (BackgroundSource source : sources) {
			// 111319 m is one degree of arc on a sphere of radius 6378137 m; the boolean says
			// whether x or y holds the longitude, and both orders must give the same result.
			assertEquals(111319, source.getDistanceMeter(lonLat1, lonLat2, true), 10);
			assertEquals(111319, source.getDistanceMeter(latLon1, latLon2, false), 10);
		}
	}
}
