/*
 * Requests WMS tiles from a service that expects the bounding box in EPSG:25833 rather than in
 * degrees. getTileUrl computes the tile's degree bounds as the base class does and projects the
 * north-west and south-east corners with GeoTools. It then fills the same template as the base
 * class, using the projected box. If the projection fails, it logs the exception and returns null.
 * Distances are measured with the shared Web Mercator helper.
 */
package org.openstreetmap.gui.jmapviewer.source;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.GeoTools;

import org.opengis.util.FactoryException;
import org.opengis.referencing.operation.TransformException;

public class BerlinFISBroker extends AbstractWMSTileSource {
	
	private static final DecimalFormat latLonFormat = new DecimalFormat(
            "###0.0000000", new DecimalFormatSymbols(Locale.US));
	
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
	 * Switches the code used for {crs}, {srs} and {proj} to EPSG:25833 and requests layer 1.
	 */
	public BerlinFISBroker(String name, String url) { 
		super(name,url);
		myProjCode = "EPSG:25833" ;
		layers = "1";
		}
	
	@Override
    public String getTileUrl(int zoom, int tilex, int tiley) {
    	try {
    	double n  = osmMercator.yToLat(tiley * getTileSize() - this.randPixel, zoom);
        double w  = osmMercator.xToLon(tilex * getTileSize() - this.randPixel, zoom);
        double s  = osmMercator.yToLat((tiley + 1) * getTileSize() + this.randPixel, zoom);
        double e  = osmMercator.xToLon((tilex + 1) * getTileSize() + this.randPixel, zoom);
        
        // bounding box is requested in UTM (EPSG:25833)
        GeoTools gt = new GeoTools("EPSG:4326","EPSG:25833");
		// Only the two opposite corners are projected. The bbox takes x from each corner and y
		// from the other, in the same w, s, e, n order as the base class.
		Coordinate nw = gt.toUTM(new Coordinate(w,n),true);
		Coordinate se = gt.toUTM(new Coordinate(e,s),true);
		String bbox = String.format("%s,%s,%s,%s", latLonFormat.format(nw.x),latLonFormat.format(se.y),
	        	latLonFormat.format(se.x),latLonFormat.format(nw.y));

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

    	// The URL is printed to standard output as well as returned.
    	System.out.println(baseUrl + nowrequestParams);
    	return baseUrl + nowrequestParams;
    	
    	}catch (FactoryException ex) {
    		Logger.getLogger(BerlinFISBroker.class.getName()).log(Level.SEVERE, null, ex);
    	} catch (TransformException ex) {
    		Logger.getLogger(BerlinFISBroker.class.getName()).log(Level.SEVERE, null, ex);    		
    	}
	return null;
    }
	
	@Override
	public double getDistanceMeter(Point2D.Double originCoord, Point2D.Double secondCoord, boolean longitudeFirst) {
	// longitudeFirst means each point holds longitude in x, so y and x are swapped to pass
	// latitude first; otherwise x is read as latitude.
	if (longitudeFirst)
		return osmMercator.getDistance(originCoord.getY(), originCoord.getX(), secondCoord.getY(), secondCoord.getX());
	return osmMercator.getDistance(originCoord.getX(), originCoord.getY(), secondCoord.getX(), secondCoord.getY());
    }
	
	
}
