/*
 * Holds a polyline of geographic points and turns it into a screen path for a map view. Each
 * constructor converts its input into the linestring array, then computes a float
 * latitude/longitude bounding box and takes the first point as reference position. needPainting
 * checks that box against the visible area and records the answer in isPainted. updateShape either
 * rebuilds the path through the MapViewer when the zoom changes or just shifts the cached shapes.
 * paint draws the path only when both earlier steps left it drawable, so callers run them before
 * paint.
 */
package view.shapes;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.GeoPosition;
import model.GeoPosition2D;

import view.ColorHolder;
import view.MapViewer;

public class LinePainting extends PaintInfo {

    /**
     * Shared by all instances and built once; recomputeShape appends only transformed copies of
     * it, so the shared template stays in place.
     */
    protected static Shape arrowHead = createArrowHead();
    protected GeoPosition2D[] linestring;
    /**
     * Zoom the cached shapes were built for; starting at -1 makes the first updateShape with any
     * zoom other than -1 rebuild the path.
     */
    protected short zoom = -1;
    protected Shape drawShape;
    /**
     * Bounding box in degrees, narrowed to float; filled by buildBoundingBox and read by
     * needPainting.
     */
    protected float minLat;
    protected float minLon;
    protected float maxLat;
    protected float maxLon;
    /**
     * Arrowheads are added only when the zoom is at least this value, so with the default 100 they
     * appear only from zoom 100 upward.
     */
    public int arrowheadvisibleFromZoom = 100;

    @Deprecated
    public LinePainting(long id, Collection<? extends GeoPosition2D> linestring, ColorHolder color, BasicStroke stroke) {
        super(id, color, stroke);
        // toArray fills the freshly sized array, so later changes to the collection do not reach
        // this painting; the position objects themselves are shared.
        this.linestring = linestring.toArray(new GeoPosition2D[linestring.size()]);
        buildBoundingBox();
    }

    public LinePainting(long id, Collection<? extends GeoPosition2D> linestring, ColorHolder color) {
        super(id, color);
        this.linestring = linestring.toArray(new GeoPosition2D[linestring.size()]);
        buildBoundingBox();
    }

    /**
     * Parameters come as both longitudes then both latitudes, but the points are built as (lat1,
     * lon1) and (lat2, lon2).
     */
    public LinePainting(long id, double lon1, double lon2, double lat1, double lat2, ColorHolder color) {
        super(id, color);
        this.linestring = new GeoPosition2D[]{new GeoPosition(lat1, lon1), new GeoPosition(lat2, lon2)};
        buildBoundingBox();
    }

    public LinePainting(long id, GeoPosition2D[] linestring, ColorHolder color) {
        super(id, color);
        // Keeps the caller's array itself, so later edits to it show up in rebuilt paths but not
        // in the bounding box computed here.
        this.linestring = linestring;
        buildBoundingBox();
    }

    public LinePainting(long id, Coordinate[] coords, ColorHolder color) {
        super(id, color);
        this.linestring = new GeoPosition2D[coords.length];
        for (int i = 0; i < coords.length; i++) {
            linestring[i] = new GeoPosition(coords[i]);
        }
        buildBoundingBox();
    }

    public LinePainting(long id, Geometry geometry, ColorHolder color, BasicStroke stroke) {
        super(id, color, stroke);
        // The array is sized from getNumPoints and filled from getCoordinates, so the two counts
        // must agree.
        this.linestring = new GeoPosition2D[geometry.getNumPoints()];
        int index = 0;
        for (Coordinate coordinate : geometry.getCoordinates()) {
            this.linestring[index] = new GeoPosition(coordinate);
            index++;
        }
        buildBoundingBox();
    }

    public LinePainting(long id, Geometry geometry, ColorHolder color) {
        super(id, color);
        this.linestring = new GeoPosition2D[geometry.getNumPoints()];
        int index = 0;
        for (Coordinate coordinate : geometry.getCoordinates()) {
            this.linestring[index] = new GeoPosition(coordinate);
            index++;
        }
        buildBoundingBox();
    }

    public LinePainting(long id, Geometry geometry, boolean longitudeFirst, ColorHolder color) {
        super(id, color);
        this.linestring = new GeoPosition2D[geometry.getNumPoints()];
        int index = 0;
        for (Coordinate coordinate : geometry.getCoordinates()) {
            this.linestring[index] = new GeoPosition(coordinate, longitudeFirst);
            index++;
        }
        buildBoundingBox();
    }

    public LinePainting(long id, Geometry geometry, ColorHolder color, BasicStroke stroke, Object showObject) {
        this(id, geometry, color, stroke);
    }

    public LinePainting(long id, Collection<? extends GeoPosition2D> linestring, ColorHolder color, BasicStroke stroke, Object showObject) {
        super(id, color, stroke);
        this.linestring = linestring.toArray(new GeoPosition2D[linestring.size()]);
        buildBoundingBox();
    }

    /**
     * Scans all points for the extreme latitudes and longitudes, starting from infinities so the
     * first point always sets each bound. At least one point is required: with none, reading
     * linestring[0] throws. Example: points (lat 10, lon 5) and (lat 12, lon 3) give lat 10..12,
     * lon 3..5 and reference (10, 5).
     */
    private void buildBoundingBox() {
        minLat = Float.POSITIVE_INFINITY;
        minLon = Float.POSITIVE_INFINITY;
        maxLat = Float.NEGATIVE_INFINITY;
        maxLon = Float.NEGATIVE_INFINITY;
        for (GeoPosition2D gp : linestring) {
            if (gp.getLatitude() < minLat) {
                minLat = (float) gp.getLatitude();
            }
            if (gp.getLatitude() > maxLat) {
                maxLat = (float) gp.getLatitude();
            }
            if (gp.getLongitude() < minLon) {
                minLon = (float) gp.getLongitude();
            }
            if (gp.getLongitude() > maxLon) {
                maxLon = (float) gp.getLongitude();
            }
        }
        refLatitude = (float) linestring[0].getLatitude();
        refLongitude = (float) linestring[0].getLongitude();
    }

    /**
     * Returns the internal array, not a copy.
     */
    public GeoPosition2D[] getLinestring() {
        return linestring;
    }

    /**
     * Hash and equality depend on id alone (equals also needs the exact same class), so two
     * paintings with one id but different points are equal; the long id is folded to an int by XOR
     * of its halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LinePainting other = (LinePainting) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    /**
     * The next zoom change recomputes and overwrites whatever is set here.
     */
    public void setShape(Shape shape) {
        this.drawShape = shape;
    }

    public void setOutline(Shape outline) {
        this.outlineShape = outline;
    }

    public Shape getShape() {
        return this.drawShape;
    }

    public Shape getOutline() {
        return this.outlineShape;
    }

    @Override
    public void updateShape(double refX, double refY, int zoom, MapViewer mapViewer) {
        if (zoom != this.zoom) {
            // set first: recomputeShape decides on the arrowhead from this.zoom
            this.zoom = (short) zoom;
            recomputeShape(mapViewer);
        } else {
            try {
                double x = mapViewer.getMapX(linestring[0].getLongitude(), false);
                double y = mapViewer.getMapY(linestring[0].getLatitude(), false);
                AffineTransform tx = new AffineTransform();
                tx.translate(x - refPointX, y - refPointY);
                drawShape = tx.createTransformedShape(drawShape);
                outlineShape = tx.createTransformedShape(outlineShape);
                refPointX = x;
                refPointY = y;
            } catch (Exception ex) {
                Logger.getLogger(LinePainting.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public boolean paint(Graphics2D g2) {
        // Only the path is drawn, not outlineShape; nothing is drawn before recomputeShape has
        // built a path or after needPainting found the line off view.
        if (drawShape == null) {
            return false;
        }
        if (!isPainted) {
            return false;
        }
        g2.draw(drawShape);
        return true;
    }

    /**
     * Projects each point to map pixels and joins them into one path, storing the first point's
     * pixel position as reference for updateShape's translations. A null or one-point linestring,
     * or a first point that cannot be projected, returns early and keeps the previous shapes. A
     * later point that fails to project is left out, so the path runs straight from the previous
     * good point to the next.
     */
    protected void recomputeShape(MapViewer mapViewer) {

        GeneralPath gp = new GeneralPath();
        GeoPosition2D[] loc = linestring;
        if (loc == null) {
            return;
        }
        gp.reset();
        if (loc.length < 2) {
            return;
        }
        double x;
        double y;
        try {
            x = mapViewer.getMapX(loc[0].getLongitude(), false);
            y = mapViewer.getMapY(loc[0].getLatitude(), false);
        } catch (Exception exception) {
            return;
        }

        gp.moveTo(x, y);
        refPointY = y;
        refPointX = x;

        for (int i = 1; i < loc.length; i++) {
            GeoPosition2D ll = loc[i];
            try {
                // convert geo coordinates to world bitmap pixel 
                x = mapViewer.getMapX(ll.getLongitude(), false);
                y = mapViewer.getMapY(ll.getLatitude(), false);
                gp.lineTo(x, y);
            } catch (Exception e) {
            }
        }
        // The arrow template has its tip at the origin and arms back along +y, so rotating by
        // angle − π/2 turns +y onto the last segment's direction and translating puts the tip on
        // the end point. Example: a segment pointing right has angle 0, so arm (-5, -11) becomes
        // (-11, 5), 11 pixels behind the tip.
        if (zoom >= arrowheadvisibleFromZoom) {

            try {
                double bendX = mapViewer.getMapX(loc[loc.length - 2].getLongitude(), false);
                double bendY = mapViewer.getMapY(loc[loc.length - 2].getLatitude(), false);
                double endX = mapViewer.getMapX(loc[loc.length - 1].getLongitude(), false);
                double endY = mapViewer.getMapY(loc[loc.length - 1].getLatitude(), false);
                // One delta must exceed one pixel, so only a very short last segment gets no
                // arrowhead.
                if (Math.abs(bendY - endY) > 1 || Math.abs(bendX - endX) > 1) {
                    AffineTransform tx = new AffineTransform();
                    double angle = Math.atan2(endY - bendY, endX - bendX);

                    tx.translate(endX, endY);
                    tx.rotate(angle - Math.PI / 2d);
                    Shape ts = tx.createTransformedShape(arrowHead);
                    // Appended unconnected, so the arrow is its own subpath rather than a line
                    // drawn from the end point.
                    gp.append(ts, false);
                    tx.setToIdentity();
                }
            } catch (Exception e) {
            }
        }
        drawShape = gp;
        // Rebuilt together with drawShape so the stroked outline always matches the current path.
        outlineShape = mapViewer.surroundingStroke.createStrokedShape(drawShape);
    }

    @Override
    public boolean needPainting(float minLat, float minLong, float maxLat, float maxLong) {
        if (minLat > this.maxLat) {
            isPainted = false;
            return false;
        }
        if (minLong > maxLon) {
            isPainted = false;
            return false;
        }
        if (maxLat < this.minLat) {
            isPainted = false;
            return false;
        }
        if (maxLong < minLon) {
            isPainted = false;
            return false;
        }
        isPainted = true;
        return true;
    }

    /**
     * Open V with the tip at the origin and arms at (-5, -11) and (5, -11): 10 pixels wide and 11
     * long.
     */
    private static Shape createArrowHead() {
        GeneralPath arrowShape = new GeneralPath();
        arrowShape.moveTo(-5, -11);
        arrowShape.lineTo(0, 0);
        arrowShape.lineTo(5, -11);
        return arrowShape;
    }

}
