/*
 * Serves map tiles whose URLs are the base URL followed by zoom, x and y with a png suffix, at 256
 * pixels and with no overlap. The zoom cap comes from maxSourceZoom, which subclasses set, while
 * the minimum is fixed at 0. Status images are shared static tiles: white beyond the source's
 * zoom, and light gray while loading, at low zoom and on error.
 */
package org.openstreetmap.gui.jmapviewer.source;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * OSM Base- and base Overlay Maps
 *
 */

public class OSMTileSource implements BackgroundSource {

	protected String name,url;
	/**
	 * maxSourceZoom defaults to 20 and is what getMaxZoom reports.
	 */
	protected int maxSourceZoom = 20,minZoom = 0;
	protected String copyright = "\u00a9 OpenStreetMap contributors (CC BY-SA)"; 

	public OSMTileSource(String name, String urlPath) {
		this.name = name;
		url = urlPath;
	}

	@Override
	public int getMaxZoom() {
		return getMaxSourceZoom();
	}
	public int getMaxSourceZoom() {
		return maxSourceZoom;
	}
	@Override
	public int getMinZoom() {
		return 0;
	}

	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public String getTileType() {
		return "png";
	}
	@Override
	public TileSource.TileUpdate getTileUpdate() {
		return TileSource.TileUpdate.IfNoneMatch;
	}

	@Override
	public String getTileUrl(int zoom, int x, int y) {
		// For example, url "base" with zoom 3, x 4 and y 2 yields "base/3/4/2.png"; a url ending
		// in a slash would produce a double slash.
		return this.url + '/' + zoom + '/' + x + '/' + y + ".png";
	}
	@Override
	public int getTileSize() {
		return 256;
	}

	@Override
	public int getOverlappingPixels() {
		return 0;
	}
	
	@Override
    public String getCopyright() {
   		return copyright;
    }  
    @Override
    public void setCopyright(String copyrightText) {
    	copyright = copyrightText;
    }
    @Override
	public double getDistanceMeter(Point2D.Double originCoord, Point2D.Double secondCoord, boolean longitudeFirst) {
		// With longitudeFirst the points hold longitude in x, so y is passed first as latitude;
		// otherwise x is read as latitude.
		if (longitudeFirst)
			return OsmMercator.MERCATOR_256.getDistance(originCoord.getY(), originCoord.getX(), secondCoord.getY(), secondCoord.getX());
		else
			return OsmMercator.MERCATOR_256.getDistance(originCoord.getX(), originCoord.getY(), secondCoord.getX(), secondCoord.getY());
	}

	/**
	 * Created once at class load and returned by every instance, so drawing on it would change it
	 * for all sources.
	 */
	public static final BufferedImage Grau256 = createPlaceholdertile();
	private static BufferedImage createPlaceholdertile() {
        BufferedImage bi = new BufferedImage(256, 256,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        return bi;
    }
	public static final BufferedImage White256 = createWhiteTile();
	private static BufferedImage createWhiteTile() {
		BufferedImage bi = new BufferedImage(256, 256,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 256, 256);
		g.dispose();
		return bi;
	}
	@Override
	public BufferedImage getImageHighZoom() {return White256;}
	@Override
	public BufferedImage getImageLoading() {return Grau256;}
	@Override
	public BufferedImage getImageLowZoom() {return Grau256;}
	@Override
	public BufferedImage getImageError()   {return Grau256;}
    
}
