/*
 * Checks how GradientColorHolder maps values onto a table of colors for two- and three-color
 * gradients, and that setColor rebuilds that table. getGradientColor with an int takes a table
 * index, and with a double takes a value in the holder's range.
 */
package view;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class GradientColorHolderTest {

    private static final Color BLACK = new Color(0, 0, 0);

    @Test
    public void twoColorTableAndLookupByValue() {
        Color outer = new Color(200, 100, 0);
        GradientColorHolder holder = new GradientColorHolder(0, 100, BLACK, outer, 1000, "two");

        // The int overload is a table index: entry 100 of 200 lies halfway, so it gives half of
        // (200, 100, 0).
        assertEquals(new Color(100, 50, 0), holder.getGradientColor(100));
        // Values at or below the minimum give the first color, and values at or above the maximum
        // give the last one.
        assertEquals(BLACK, holder.getGradientColor(-5.0));
        assertEquals(BLACK, holder.getGradientColor(0.0));
        assertEquals(outer, holder.getGradientColor(100.0));
        assertEquals(outer, holder.getGradientColor(150.0));
        // 30 of 0..100 over 200 entries is entry 60
        assertEquals(new Color(60, 30, 0), holder.getGradientColor(30.0));
    }

    @Test
    public void threeColorTableHoldsTheCenterColor() {
        Color center = new Color(100, 0, 0);
        GradientColorHolder holder = new GradientColorHolder(0, 50, 100, BLACK, center, new Color(100, 100, 0), 1000, "three");

        // 100 entries from black towards the center in steps of 1/101, then 100 from the center on
        assertEquals(new Color(49, 0, 0), holder.getGradientColor(50));
        // Entry 100 begins the second segment, which starts exactly at the center color.
        assertEquals(center, holder.getGradientColor(100));
        assertEquals(center, holder.getGradientColor(50.0));
        // 75.0 is entry 150, 50 steps into the second segment: 100 × 50 / 101 ≈ 49.5, which is
        // kept as 49.
        assertEquals(new Color(100, 49, 0), holder.getGradientColor(75.0));

        // a new outer color keeps the center segment
        holder.setColor(new Color(100, 0, 100));
        assertEquals(center, holder.getGradientColor(50.0));
    }

    @Test
    public void equalColorsGiveThatColorAndAColorChangeBuildsTheTableAgain() {
        GradientColorHolder holder = new GradientColorHolder(0, 100, BLACK, BLACK, 1000, "flat");
        assertEquals(BLACK, holder.getGradientColor(50.0));

        holder.setColor(new Color(200, 100, 0));
        // After the rebuild, 50.0 is entry 100 of 200, halfway from black to (200, 100, 0).
        assertEquals(new Color(100, 50, 0), holder.getGradientColor(50.0));
    }
}
