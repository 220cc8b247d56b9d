/*
 * Supplies ready-made z/x/y tile sources for base maps and makes them usable where an overlay
 * source is expected. Each BaseLayer constant holds one source, created when the enum loads, with
 * its own zoom cap. The dark variant swaps in dark gray loading and error tiles. Static factories
 * build further sources whose URLs come from overridden getTileUrl methods. A static cache
 * directory path is kept for all instances.
 */
package org.openstreetmap.gui.jmapviewer.source;

import control.StartParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * OSM Base- and base Overlay Maps
 *
 */

public class MyOSMTileSource extends OSMTileSource implements OverlaySource {
	public static final String png = "png";
	public static final String jpg = "jpg";

	public MyOSMTileSource(String name, String urlPath) {
		super(name,urlPath);
	}
	/**
	 * The value becomes what getMaxZoom returns through the parent, for example 19 for MAPNIK_DE.
	 */
	public MyOSMTileSource(String name, String urlPath, int maxSourceZoom) {
		this(name,urlPath);
		this.maxSourceZoom = maxSourceZoom;
	}



	/**
	 * Each constant's source is a single instance shared by every caller of getSource.
	 */
	public static enum BaseLayer  {
		MAPNIK_DE(new MyOSMTileSource("Mapnik_De", "https://a.tile.openstreetmap.de", 19)),
		MAPNIK_NOLABEL(new MyOSMTileSource("No_Label", "https://tiles.wmflabs.org/osm-no-labels", 20)),
		MAPNIK_MONO(new MyOSMTileSource("Black&White", "https://tiles.wmflabs.org/bw-mapnik", 18)),
		CARTO_DARK(new MyOSMTileSource("CartoDB_dark", "http://a.basemaps.cartocdn.com/dark_all", 22) {
			// Filled once per instance when the anonymous source is created, then returned for
			// both loading and error tiles.
			BufferedImage image = blackImage();
			public BufferedImage getImageLoading() {return image;}
			public BufferedImage getImageError()   {return image;}
			BufferedImage blackImage() {
					BufferedImage bi = new BufferedImage(256, 256,BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = bi.createGraphics();
					g.setColor(Color.darkGray);
					g.fillRect(0, 0, 256, 256);
					g.dispose();
					return bi;
				}
			}),
			CARTO_LIGHT(new MyOSMTileSource("CartoDB_light", "http://a.basemaps.cartocdn.com/light_all", 22)),
			TONER(new MyOSMTileSource("Toner", "http://a.tile.stamen.com/toner-lite", 20)),
			OUTDOOR(new MyOSMTileSource("Outdoor", "http://b.tile.thunderforest.com/outdoors", 22));

			private final MyOSMTileSource source;
			BaseLayer(MyOSMTileSource tileSource) {
				source = tileSource;
			}
			public MyOSMTileSource getSource() {
				return source;
			}
	}
	
	
    /**
     * Static and mutable: setCacheDir changes the path for every source, starting from the
     * start-parameter default.
     */
    public static String cacheDir = StartParameter.TILE_CACHE;
    
    public static String getCacheDir() {return cacheDir;}
    public static void setCacheDir(String cacheDir) {
		MyOSMTileSource.cacheDir = cacheDir;
	}

	@Override 
    public Color backgroundColor() {return Color.white;}
	    
    /**
     * Each call returns a new source. The null base URL is never read because getTileUrl is
     * overridden to build the full address from zoom, x and y, and TileUpdate.None is selected.
     */
    public static OSMTileSource COMMANDER() {
    	return new OSMTileSource("Commander", null){
    		public String getTileUrl(int zoom, int tilex, int tiley) {
    			return "http://tile.cloudmade.com/YOUR_API_KEY/999/256/" + zoom + "/" + tilex + "/" + tiley + ".png";
    		}
    		public TileSource.TileUpdate getTileUpdate() {
    			return TileSource.TileUpdate.None;
    		}
    		public String getTileType() {
    			return "png";
    		}
    	};
	}
    public static OSMTileSource PALE() {
    	return new OSMTileSource("Pale", null){
    		public String getTileUrl(int zoom, int tilex, int tiley) {
    			return "http://tile.cloudmade.com/YOUR_API_KEY/998/256/" + zoom + "/" + tilex + "/" + tiley + ".png";
    		}
    		public TileSource.TileUpdate getTileUpdate() {
    			return TileSource.TileUpdate.None;
    		}
    		public String getTileType() {
    			return "png";
    		}
    	};
    }
    public static OSMTileSource OSMGOOGLE() {
    	return new OSMTileSource("OSM as Google", null){
    		public String getTileUrl(int zoom, int tilex, int tiley) {
    			return "http://tile.cloudmade.com/YOUR_API_KEY/9/256/" + zoom + "/" + tilex + "/" + tiley + ".png";
    		}
    		public TileSource.TileUpdate getTileUpdate() {
    			return TileSource.TileUpdate.None;
    		}
    		public String getTileType() {
    			return "png";
    		}
    	};
    }
    
    /**
     * There is no legend, so callers get null rather than an empty array.
     */
    @Override
	public String[] getLegendeUrl() {return null;}
    
    @Override
    public boolean hasTransparentBackground() {
    	return false;
    }
}
