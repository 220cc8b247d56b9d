/*
 * Paints one geographic point as a small square or circle outline around a screen position.
 * Constructors store the position and use it as reference latitude and longitude. needPainting
 * tests the point against the view box, updateShape takes the screen position from its caller and
 * rebuilds the outline, and paint draws that outline when it exists and the point was last found
 * visible.
 */
package view.shapes;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import model.GeoPosition;
import model.GeoPosition2D;

import view.ColorHolder;
import view.MapViewer;

public class NodePainting extends PaintInfo {
    
    /**
     * The GeoPosition2D constructors store the given object, not a copy.
     */
    protected GeoPosition2D positionWGS84;
    protected boolean roundShape = false;
    /**
     * Half-size of the marker in pixels; assigning the field directly leaves the outline stale
     * until setShapeRound or updateShape runs, whereas setRadius rebuilds it.
     */
    public float radius = 3f;
    
    public NodePainting(long id, GeoPosition2D position, ColorHolder color) {
        super(id, color);
        this.positionWGS84 = position;
        this.refLatitude = positionWGS84.getLatitude();
        this.refLongitude = positionWGS84.getLongitude();
    }

    public NodePainting(long id, Coordinate position, ColorHolder color) {
        super(id, color);
        this.positionWGS84 = new GeoPosition(position);
        this.refLatitude = positionWGS84.getLatitude();
        this.refLongitude = positionWGS84.getLongitude();
    }

    public NodePainting(long id, GeoPosition2D position, ColorHolder color, BasicStroke stroke) {
        super(id, color, stroke);
        this.positionWGS84 = position;
        this.refLatitude = positionWGS84.getLatitude();
        this.refLongitude = positionWGS84.getLongitude();
    }

    public NodePainting(long id, Coordinate position, ColorHolder color, BasicStroke stroke) {
        super(id, color, stroke);
        this.positionWGS84 = new GeoPosition(position);
        this.refLatitude = positionWGS84.getLatitude();
        this.refLongitude = positionWGS84.getLongitude();
    }

    /**
     * Read from the position each time rather than from the refLatitude field set in the
     * constructors.
     */
    @Override
    public double getRefLatitude() {
        return positionWGS84.getLatitude();
    }

    @Override
    public double getRefLongitude() {
        return positionWGS84.getLongitude();
    }

    public GeoPosition2D getPosition() {
        return positionWGS84;
    }

    /**
     * Equality and hash use id alone plus the exact class.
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
        NodePainting other = (NodePainting) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }
    
    /**
     * Builds the outline from the current reference point and radius: it starts radius pixels left
     * of and above the point and spans 2·radius+1, so radius 3 around (100, 50) covers x 97..104
     * and y 47..54. It must rerun after the reference point changes, which updateShape does.
     */
    public void setShapeRound(boolean isRound) {
        this.roundShape = isRound;
        if (roundShape) {
            this.outlineShape = new Ellipse2D.Double(refPointX - radius, refPointY - radius, radius * 2 + 1, radius * 2 + 1);
        } else {
            this.outlineShape = new Rectangle2D.Double(refPointX - radius, refPointY - radius, radius * 2 + 1, radius * 2 + 1);
        }
    }
    
    public boolean isRoundShape() {
        return roundShape;
    }
    
    /**
     * Takes an int, so only whole-pixel radii can be set through here.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        setShapeRound(roundShape);
    }
    
    @Override
    public void updateShape(double refX, double refY, int zoom, MapViewer mapViewer) {
        this.refPointX = refX;
        this.refPointY = refY;
        setShapeRound(roundShape);
    }

    @Override
    public boolean paint(Graphics2D g2) {
        if (!isPainted) {
            return false;
        }
        if (outlineShape == null) {
            return false;
        }
        g2.draw(outlineShape);
        return true;
    }
    
    @Override
    public boolean needPainting(float minLat, float minLong, float maxLat, float maxLong) {
        if (minLat > positionWGS84.getLatitude()) {
            isPainted = false;
            return false;
        }
        if (maxLat < positionWGS84.getLatitude()) {
            isPainted = false;
            return false;
        }
        if (minLong > positionWGS84.getLongitude()) {
            isPainted = false;
            return false;
        }
        if (maxLong < positionWGS84.getLongitude()) {
            isPainted = false;
            return false;
        }
        isPainted = true;
        return true;
    } 
}
