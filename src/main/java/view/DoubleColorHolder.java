/*
 * Adds a fill colour. The legend uses it for the swatch, and the outer colour for the swatch
 * border.
 */
package view;

import java.awt.Color;

/**
 * Color holder with an outer color and an inner (fill) color.
 */
public class DoubleColorHolder extends ColorHolder {

    protected Color fillColor;

    public DoubleColorHolder(Color color, Color fillColor, String description) {
        super(color, description);
        this.fillColor = fillColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getFillColorTiling() {
        return fillColor;
    }
}
