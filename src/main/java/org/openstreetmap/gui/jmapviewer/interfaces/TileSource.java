/*
 * Tells a viewer, for one tile set, which zooms exist, how large the tiles are and where each tile
 * is fetched.
 */
package org.openstreetmap.gui.jmapviewer.interfaces;

/**
 * A source of map tiles: where each tile of a zoom level is found, and how large it is.
 */
public interface TileSource {

	/**
	 * How a cached tile is checked for a newer version.
	 */
	public enum TileUpdate {
		/**
		 * IfNoneMatch asks the server whether a cached tile changed; None never checks.
		 */
		IfNoneMatch, None
	}

	public int getMaxZoom();

	public int getMinZoom();

	public String getName();

	/**
	 * @return file type of the tiles, e.g. "png"
	 */
	public String getTileType();

	public TileUpdate getTileUpdate();

	/**
	 * @return the URL of one tile, or null if it cannot be had
	 */
	public String getTileUrl(int zoom, int tilex, int tiley);

	/**
	 * @return edge length of a tile in pixels
	 */
	public int getTileSize();
}
