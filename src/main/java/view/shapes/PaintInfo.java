/*
 * The base of every map painting. MapViewer first asks needPainting with the view's bounds in
 * degrees. For a painting that passes, it then calls updateShape with the panel pixel of
 * refLatitude and refLongitude and the current zoom, sets the holder's colour and the stroke, and
 * calls paint. Subclasses set the reference position and build outlineShape from the reference
 * pixel, so the order of these calls matters.
 */
package view.shapes;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;

import view.ColorHolder;
import view.MapViewer;

/**
 * Something painted on the map at a geographic reference position, in the color of its
 * ColorHolder and, if it has one, with its stroke.
 */
public abstract class PaintInfo {

    protected long id;
    /**
     * Set by subclasses; MapViewer converts this position to pixels for updateShape.
     */
    protected double refLatitude, refLongitude;
    /** pixel position of the reference point at the last updateShape */
    protected double refPointX, refPointY;
    /**
     * The shape in panel pixels built by updateShape; it holds the previous view until updateShape
     * runs again.
     */
    protected Shape outlineShape;
    protected boolean isPainted;
    protected ColorHolder colorHolder;
    /**
     * Null means MapViewer paints with the stroke the graphics had before its painting loop.
     */
    protected BasicStroke stroke;

    public PaintInfo(long id, ColorHolder colorHolder) {
        this(id, colorHolder, null);
    }

    public PaintInfo(long id, ColorHolder colorHolder, BasicStroke stroke) {
        this.id = id;
        this.colorHolder = colorHolder;
        this.stroke = stroke;
    }

    public double getRefLatitude() {
        return refLatitude;
    }

    public double getRefLongitude() {
        return refLongitude;
    }

    public ColorHolder getColorHolder() {
        return colorHolder;
    }

    /**
     * @return the stroke, or null to paint with the default one
     */
    public BasicStroke getStroke() {
        return stroke;
    }

    /**
     * Brings the screen shape to the map's current position and zoom.
     *
     * @param refX pixel x of the reference longitude
     * @param refY pixel y of the reference latitude
     */
    public abstract void updateShape(double refX, double refY, int zoom, MapViewer mapViewer);

    /**
     * @return true if something was drawn
     */
    public abstract boolean paint(Graphics2D g2);

    /**
     * @return true if this lies in the given bounds, which paint then draws
     */
    public abstract boolean needPainting(float minLat, float minLong, float maxLat, float maxLong);
}
