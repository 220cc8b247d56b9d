/*
 * Paints a 400 by 300 MapViewer holding a line layer and a node layer into an off-screen image. It
 * checks pixel colors at projected positions, culling of shapes outside the view, panning by drag,
 * wheel zoom, arrowheads and the order of the legend. No frame is shown: paint is called directly
 * and mouse events are dispatched to the viewer itself. paint and colorNear are also used by
 * MapViewerTilesTest.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import model.GeoPosition;

import org.junit.Before;
import org.junit.Test;

import view.shapes.Layer;
import view.shapes.LinePainting;
import view.shapes.NodePainting;

/**
 * A 400 x 300 viewer centred on 52.52 N, 13.405 E at zoom 15, painted into an image.
 */
public class MapViewerTest {

    private MapViewer viewer;
    private Layer lines;
    private Layer nodes;
    private LinePainting inside;
    private LinePainting outside;

    @Before
    public void setUp() {
        viewer = new MapViewer();
        viewer.setSize(400, 300);
        viewer.setCenter(52.52, 13.405, 15);
        // Lines are drawn in the first color, blue, and the legend swatch is filled with the
        // second one, cyan.
        lines = new Layer("lines", "way", new DoubleColorHolder(Color.BLUE, Color.CYAN, "Lines"));
        // horizontal, from west to east through the centre
        inside = new LinePainting(1, 13.400, 13.410, 52.52, 52.52, lines.getColorHolder());
        // This line lies hundreds of kilometres away, far outside the view.
        outside = new LinePainting(2, 11.0, 11.1, 48.0, 48.1, lines.getColorHolder());
        lines.add(inside);
        lines.add(outside);
        nodes = new Layer("nodes", "node", new ColorHolder(Color.RED, "Nodes"));
        // At zoom 15 near 52.52° N a degree of latitude is about 38300 pixels, so the node lies
        // about 38 pixels above the centre.
        nodes.add(new NodePainting(3, new GeoPosition(52.521, 13.405), nodes.getColorHolder()));
        viewer.getLayers().add(lines);
        viewer.getLayers().add(nodes);
    }

    static BufferedImage paint(MapViewer viewer) {
        BufferedImage image = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // Painting straight into the image's Graphics needs no shown frame.
        viewer.paint(image.createGraphics());
        return image;
    }

    /** whether the color is at (x, y) or one pixel beside it */
    static boolean colorNear(BufferedImage image, double x, double y, Color color) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // The 3 by 3 neighbourhood allows for rounding of the line's position. getRGB
                // throws for points outside the image, so a point must lie at least one pixel
                // inside it.
                if (image.getRGB((int) Math.round(x) + dx, (int) Math.round(y) + dy) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean lineAt(BufferedImage image, double lat, double lon) {
        return colorNear(image, viewer.getMapX(lon, false), viewer.getMapY(lat, false), Color.BLUE);
    }

    @Test
    public void paintsLinesAndNodesWhereTheyLie() {
        BufferedImage image = paint(viewer);

        assertTrue(lineAt(image, 52.52, 13.401));
        assertTrue(lineAt(image, 52.52, 13.405));
        assertTrue(lineAt(image, 52.52, 13.409));
        // 0.0005° north is about 19 pixels above the line, well clear of its pixels.
        assertTrue(!lineAt(image, 52.5205, 13.405));
        // A shape outside the view is never built, so getShape stays null.
        assertNull("culled, so never built", outside.getShape());
        // the node is a 7 pixel square outline around its position
        double x = viewer.getMapX(13.405, false), y = viewer.getMapY(52.521, false);
        assertTrue(colorNear(image, x - 3, y, Color.RED));
        assertTrue(colorNear(image, x + 3, y, Color.RED));
    }

    @Test
    public void dragPansAndTheLineStaysOnItsPositions() {
        paint(viewer);
        double before = viewer.getMapX(13.405, false);
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 150, 1, false, MouseEvent.BUTTON1));
        // The drag goes 50 pixels right and 20 down from the press, so the map must follow by the
        // same amounts.
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 250, 170, 1, false, MouseEvent.BUTTON1));
        BufferedImage image = paint(viewer);

        assertEquals(before + 50, viewer.getMapX(13.405, false), 1e-6);
        assertTrue(lineAt(image, 52.52, 13.401));
        assertTrue(lineAt(image, 52.52, 13.409));
        // The line moved 20 pixels down, so the old centre no longer shows blue.
        assertTrue(!colorNear(image, 200, 150, Color.BLUE));
    }

    @Test
    public void wheelZoomsByOneStepAroundTheCentre() {
        double lon = 13.4;
        // At zoom 15 a degree of longitude is about 23301 pixels, so 13.4 lies about 117 pixels
        // west of the centre.
        double offset = viewer.getMapX(lon, false) - 200;
        // A wheel rotation of -1 at the centre zooms in one step, which doubles every distance
        // from that fixed point.
        viewer.dispatchEvent(new MouseWheelEvent(viewer, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 150, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));

        assertEquals(16, viewer.getZoom());
        assertEquals(2 * offset, viewer.getMapX(lon, false) - 200, 1e-6);
        viewer.setCenter(0, 0, MapViewer.MAX_ZOOM);
        // At MAX_ZOOM a further zoom-in leaves the zoom as it is.
        viewer.dispatchEvent(new MouseWheelEvent(viewer, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 150, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        assertEquals(MapViewer.MAX_ZOOM, viewer.getZoom());
    }

    @Test
    public void horizontalLastSegmentGetsItsArrowhead() {
        // This makes the arrowhead appear from the current zoom of 15.
        inside.arrowheadvisibleFromZoom = 15;
        BufferedImage image = paint(viewer);

        // the wings lie 11 pixels behind the tip and 5 to each side
        double endX = viewer.getMapX(13.410, false), endY = viewer.getMapY(52.52, false);
        assertTrue(colorNear(image, endX - 11, endY - 5, Color.BLUE));
        assertTrue(colorNear(image, endX - 11, endY + 5, Color.BLUE));
    }

    @Test
    public void legendListsTheLayersTopFirst() {
        viewer.recomputeLegend(null);
        BufferedImage image = paint(viewer);

        // swatches in the legend's column: nodes (red) above lines (filled cyan)
        List<Integer> swatches = new ArrayList<Integer>();
        // Scans column 12 of the top 60 rows and keeps each swatch color once, in order of first
        // appearance, which is top to bottom.
        for (int y = 0; y < 60; y++) {
            int rgb = image.getRGB(12, y);
            if ((rgb == Color.RED.getRGB() || rgb == Color.CYAN.getRGB()) && !swatches.contains(rgb)) {
                swatches.add(rgb);
            }
        }
        assertEquals(List.of(Color.RED.getRGB(), Color.CYAN.getRGB()), swatches);
    }
}
