package org.openstreetmap.gui.jmapviewer.source;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * Tile source of a base map, with its copyright and the images shown where no tile is drawn.
 */
public interface BackgroundSource extends TileSource {

	/**
	 * @return pixels of overlap on every side of a delivered tile
	 */
	public int getOverlappingPixels();

	/**
	 * MapViewer draws this text in the bottom-right corner over the map.
	 */
	public String getCopyright();

	public void setCopyright(String copyrightText);

	/**
	 * @return distance in metres between two points in degrees
	 */
	public double getDistanceMeter(Point2D.Double originCoord, Point2D.Double secondCoord, boolean longitudeFirst);

	/** shown above the maximum zoom */
	public BufferedImage getImageHighZoom();

	/** shown while a tile is loaded */
	public BufferedImage getImageLoading();

	/** shown below the minimum zoom */
	public BufferedImage getImageLowZoom();

	/** shown where a tile cannot be had */
	public BufferedImage getImageError();
}
