/*
 * Builds one Apache SIS math transform between two reference systems named by code, then converts
 * JTS coordinates through it one at a time.
 */
package model;

import com.vividsolutions.jts.geom.Coordinate;

import org.apache.sis.geometry.DirectPosition2D;
import org.apache.sis.referencing.CRS;
import org.opengis.geometry.DirectPosition;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.opengis.util.FactoryException;

/**
 * Transforms points from one coordinate reference system to another, given by their codes
 * (for example "EPSG:4326" to "EPSG:25833").
 */
public class GeoTools {

	private final MathTransform transform;

	public GeoTools(String sourceCrs, String targetCrs) throws FactoryException {
		// The operation is looked up once here and reused for every point; an unknown code fails
		// at construction time with a FactoryException.
		transform = CRS.findOperation(CRS.forCode(sourceCrs), CRS.forCode(targetCrs), null).getMathTransform();
	}

	/**
	 * EPSG:4326 takes the latitude first, so a longitude-first coordinate is swapped before the
	 * transform. For EPSG:25833 the result is x = easting and y = northing.
	 */
	public Coordinate toUTM(Coordinate c, boolean longitudeFirst) throws TransformException {
		DirectPosition source = longitudeFirst ? new DirectPosition2D(c.y, c.x) : new DirectPosition2D(c.x, c.y);
		DirectPosition target = transform.transform(source, null);
		// The output coordinate has only x and y; the z stays unset.
		return new Coordinate(target.getOrdinate(0), target.getOrdinate(1));
	}
}
