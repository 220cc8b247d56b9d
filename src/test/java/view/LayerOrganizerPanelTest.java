/*
 * Builds a visible frame on the Swing event thread with a MapViewer and its LayerOrganizerPanel.
 * It then clicks the panel's buttons and checks the viewer's layer list and what is painted. Every
 * step that touches components goes through invokeAndWait, so it runs on the event thread and is
 * finished before the assertions run. A real display is needed, since the frame is shown.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import model.GeoPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import view.shapes.Layer;
import view.shapes.NodePainting;

/**
 * The panel beside a viewer with the layers A, B and C in a shown frame; its rows list C, B, A.
 */
public class LayerOrganizerPanelTest {

    private JFrame frame;
    private MapViewer viewer;
    private LayerOrganizerPanel panel;
    private Layer a, b, c;

    /**
     * Each layer holds one node in its own color, so a painted pixel of that color proves that the
     * layer is drawn.
     */
    private static Layer layer(String name, Color color, double lon) {
        Layer layer = new Layer(name, "node", new ColorHolder(color, name));
        layer.add(new NodePainting(1, new GeoPosition(52.52, lon), layer.getColorHolder()));
        return layer;
    }

    @Before
    public void setUp() throws Exception {
        // At zoom 16 a degree of longitude is about 46603 pixels, so 0.001° puts A and C about 47
        // pixels either side of B, all in view.
        a = layer("A", Color.RED, 13.404);
        b = layer("B", Color.GREEN, 13.405);
        c = layer("C", Color.BLUE, 13.406);
        SwingUtilities.invokeAndWait(() -> {
            viewer = new MapViewer();
            viewer.getLayers().addAll(Arrays.asList(a, b, c));
            panel = new LayerOrganizerPanel(viewer);
            frame = new JFrame();
            frame.add(viewer, BorderLayout.CENTER);
            frame.add(panel, BorderLayout.EAST);
            frame.setSize(800, 400);
            frame.setVisible(true);
            viewer.setCenter(52.52, 13.405, 16);
            // Fills the legend, so that the hidden-layer check also covers the legend.
            viewer.recomputeLegend(null);
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** the panel's buttons of that text, top row first */
    private static <T extends AbstractButton> List<T> buttons(Container container, Class<T> type, String text, List<T> found) {
        // Searches depth first in component order, so the list runs top row first if the rows are
        // added from the top. A button that matches is not searched inside.
        for (Component component : container.getComponents()) {
            // A null text matches every button of the type.
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                buttons((Container) component, type, text, found);
            }
        }
        return found;
    }

    private void click(String text, int index) throws Exception {
        // The index-th button with that text, clicked on the event thread.
        SwingUtilities.invokeAndWait(() -> buttons(panel, AbstractButton.class, text, new ArrayList<>()).get(index).doClick());
    }

    private boolean painted(Color color) throws Exception {
        // Paints the whole viewer off screen and looks for the exact ARGB value anywhere in it.
        BufferedImage image = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> viewer.paint(image.createGraphics()));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void mapCheckBoxHidesTheLayerInMapAndLegend() throws Exception {
        assertEquals(true, painted(Color.BLUE));
        // The first check box of the top row, which is layer C, the last in the list.
        JCheckBox topRowInMap = buttons(panel, JCheckBox.class, null, new ArrayList<>()).get(0);
        SwingUtilities.invokeAndWait(() -> topRowInMap.doClick());

        assertFalse(c.isVisibleInMap());
        assertFalse("neither in the map nor in the legend", painted(Color.BLUE));
        assertEquals(true, painted(Color.GREEN));
    }

    @Test
    public void upAndDownReorderTheLayers() throws Exception {
        // The first button labelled UP belongs to B, because the top row's up button reads BOTTOM;
        // B moves above C, which means after it in the list.
        click("UP", 0);
        assertEquals(Arrays.asList(a, c, b), viewer.getLayers());
        // the top row's UP wraps to the bottom
        click("BOTTOM", 0);
        // The rows were B, C, A, so B from the top row goes to the start of the list.
        assertEquals(Arrays.asList(b, a, c), viewer.getLayers());
        // the bottom row's DOWN wraps to the top
        click("TOP", 0);
        assertEquals(Arrays.asList(a, c, b), viewer.getLayers());
        // The rows read B, C, A again, and the first DOWN is B's, which puts B below C.
        click("DOWN", 0);
        assertEquals(Arrays.asList(a, b, c), viewer.getLayers());
    }
}
