/*
 * Turns tile coordinates into WMS GetMap request URLs and serves as the base for WMS sources.
 * getTileUrl converts a tile's pixel edges to degree bounds through the shared Web Mercator
 * helper, widened by randPixel on every side. It then substitutes those bounds and the protected
 * request settings into the requestTile template and appends the result to baseUrl. Subclasses
 * adjust the protected fields, such as projection code and layers, in their constructors.
 * getLegendeUrl reuses baseUrl, version and layers for legend requests, and every status image is
 * one shared transparent tile.
 */
package org.openstreetmap.gui.jmapviewer.source;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

public abstract class AbstractWMSTileSource implements OverlaySource {
    /** Name of the TileSource */
    protected final String name;
    protected String description;
    protected String copyright = "";
    protected String suffix = "png";
    protected String format = "image/png";
    protected String styles = "default" ;
    protected String version = "1.1.1";
    protected String layers = "L19";
    protected String myProjCode = "EPSG:4326";
    
    protected String baseUrl;
    /**
     * getTileUrl replaces each brace placeholder it knows; any other text is sent as written.
     */
    protected String requestTile = "Service=WMS&Request=GetMap&Version={version}&Layers={layers}&styles={styles}&crs={crs}&srs={srs}&bbox={bbox}&width={width}&height={height}&format={format}";
    protected String requestLegende = "Service=WMS&Request=GetLegendGraphic&Version={version}&Layer={layers}";
    
    
    protected OsmMercator osmMercator = OsmMercator.MERCATOR_256;

    protected int minZoom = 0,maxZoom = 22,maxSourceZoom = 22;
    /**
     * Pixels added on every side of a requested tile: each edge of the box moves out by this many
     * pixels, and width and height grow by twice it, so 2 gives a 260 by 260 image.
     * getOverlappingPixels reports the same number.
     */
    protected int randPixel = 0;
   
    private static final String PATTERN_HEADER = "\\{header\\(([^,]+),([^}]+)\\)\\}";
    private static final String PATTERN_STYLES = "\\{styles\\}";
    private static final String PATTERN_LAYERS = "\\{layers\\}";
    private static final String PATTERN_VERSION = "\\{version\\}";
    private static final String PATTERN_CRS = "\\{crs\\}";
    private static final String PATTERN_SRS = "\\{srs\\}";
    private static final String PATTERN_PROJ = "\\{proj(\\([^})]+\\))?\\}";
    private static final String PATTERN_BBOX = "\\{bbox\\}";
    private static final String PATTERN_W = "\\{w\\}";
    private static final String PATTERN_S = "\\{s\\}";
    private static final String PATTERN_E = "\\{e\\}";
    private static final String PATTERN_N = "\\{n\\}";
    private static final String PATTERN_WIDTH = "\\{width\\}";
    private static final String PATTERN_HEIGHT = "\\{height\\}";
    private static final String PATTERN_FORMAT = "\\{format\\}";
    /**
     * Seven fixed decimals with a US dot separator whatever the default locale, so 13.4 becomes
     * 13.4000000 and a locale comma never mixes into the comma-separated bbox.
     */
    private static final DecimalFormat latLonFormat = new DecimalFormat(
            "###0.0000000", new DecimalFormatSymbols(Locale.US));

    
    public AbstractWMSTileSource(String name, String url) {
	super();
	this.name = name;
	this.baseUrl = url;
	this.description = name;
    }
     
    @Override
    public int getMaxZoom() {
    	return maxZoom;
    }
    @Override
    public int getMinZoom() {
    	return minZoom;
    }

    public TileSource.TileUpdate getTileUpdate() {
    	return TileSource.TileUpdate.IfNoneMatch;
    }
        
    /**
     * Get name of map tile source
     */
    @Override
    public String getName() {
	return this.name;
    }
    public String getDescription() {
   	return this.description;
    }
    
    public Color backgroundColor() {return Color.white;}
    

    @Override
    public String getTileUrl(int zoom, int tilex, int tiley) {
    	// Screen y grows downward, so the tile's top edge gives the north latitude and the next
    	// row's top gives south. For example, with randPixel 0 at zoom 1, tilex 1 spans pixels 256
    	// to 512 of a 512-pixel world, giving w 0 and e 180.
    	double n  = osmMercator.yToLat(tiley * getTileSize() - this.randPixel, zoom);
        double w  = osmMercator.xToLon(tilex * getTileSize() - this.randPixel, zoom);
        double s  = osmMercator.yToLat((tiley + 1) * getTileSize() + this.randPixel, zoom);
        double e  = osmMercator.xToLon((tilex + 1) * getTileSize() + this.randPixel, zoom);
         
        // The box is written in the order w, s, e, n, separated by commas.
        String bbox = String.format("%s,%s,%s,%s", latLonFormat.format(w),latLonFormat.format(s),
        	latLonFormat.format(e),latLonFormat.format(n));

        // PATTERN_PROJ also matches {proj(...)} with an argument and drops that argument. Because
        // replaceAll reads $ and backslash in a replacement specially, the substituted field
        // values must not contain them. Only spaces are percent-encoded; other characters pass
        // through unchanged.
        String nowrequestParams = requestTile
            .replaceAll(PATTERN_PROJ, myProjCode)
        	.replaceAll(PATTERN_VERSION, version)
            .replaceAll(PATTERN_LAYERS, layers)
        	.replaceAll(PATTERN_STYLES, styles)
            .replaceAll(PATTERN_CRS, myProjCode)
            .replaceAll(PATTERN_SRS, myProjCode)
            .replaceAll(PATTERN_BBOX, bbox)
            .replaceAll(PATTERN_W, latLonFormat.format(w))
            .replaceAll(PATTERN_S, latLonFormat.format(s))
            .replaceAll(PATTERN_E, latLonFormat.format(e))
            .replaceAll(PATTERN_N, latLonFormat.format(n))
            .replaceAll(PATTERN_WIDTH, String.valueOf(getTileSize() + 2 * randPixel))
            .replaceAll(PATTERN_HEIGHT, String.valueOf(getTileSize() + 2 * randPixel))
            .replaceAll(PATTERN_FORMAT, format)
    	 	.replace(" ", "%20");

    	// Nothing is inserted between baseUrl and the parameters, so baseUrl must already end
    	// where the query begins.
    	return baseUrl + nowrequestParams;
    }
    public String[] getLegendeUrl() {
    	
    	// A single layer yields a one-element array. With commas, each layer gets its own legend
    	// URL, so "a,b" gives two URLs with Layer=a and Layer=b.
    	if(!layers.contains(",")) 
    		return new String[]{ baseUrl + requestLegende.replaceAll(PATTERN_VERSION, version)
    				.replaceAll(PATTERN_LAYERS, layers) };
    	
    	// split drops trailing empty strings, so a trailing comma adds no URL, while an empty
    	// middle entry as in "a,,b" yields a URL with an empty Layer.
    	String[] l = layers.split(",");
    	for (int i=0; i< l.length; i++) {
    		// Overwrites each layer name in place, reusing the split array as the result.
    		l[i] = baseUrl + requestLegende.replaceAll(PATTERN_VERSION, version)
				.replaceAll(PATTERN_LAYERS, l[i]);
    	}
    	return l; 
    }
    
    @Override
    public String getTileType() {
	return suffix;
    }
    
    @Override
    public int getTileSize() {
      return 256;
    }

 
    public void setMaxZoom(int maxZoom) {
	this.maxZoom = maxZoom;
    }

    public void setMinZoom(int minZoom) {
	this.minZoom = minZoom;
    }
    public int getRandPixel() {
		return randPixel;
	}

    @Override
	public int getOverlappingPixels() {
    	return randPixel;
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
    public boolean hasTransparentBackground() {
    	return false;
    }
    
    /************ transparentes Bild **************/
    private static BufferedImage createTransparentTile() {
    	BufferedImage bi = new BufferedImage(256, 256,
    			BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = bi.createGraphics();
    	g.setColor(new Color(0,0,0,0));
    	g.fillRect(0, 0, 256, 256);
    	g.dispose();
    	return bi;
    }
    /**
     * One image shared by every instance and by all four getters below, so drawing on a returned
     * image would change it everywhere.
     */
    public static final BufferedImage transparent256 = createTransparentTile();
    public BufferedImage getImageHighZoom() {return transparent256;}
    public BufferedImage getImageLoading() {return transparent256;}
    public BufferedImage getImageError()   {return transparent256;}
    public BufferedImage getImageLowZoom() {return transparent256;}
}
