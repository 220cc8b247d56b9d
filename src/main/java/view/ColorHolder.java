/*
 * Holds the colour and legend text that the paintings of a layer share, so a change reaches all of
 * them.
 */
package view;

import java.awt.Color;

/**
 * The color a layer is painted in, with the description shown for it.
 */
public class ColorHolder {

    protected Color color;
    protected String description;

    public ColorHolder(Color color, String description) {
        // set directly: subclasses override setColor and are not yet built here
        this.color = color;
        this.description = description;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the color the shapes are painted in
     */
    public Color getTilingColor() {
        // Gives the same colour as getColor; MapViewer paints and outlines with this one.
        return color;
    }
}
