/*
 * Runs Main.main on a sample file and then waits for the window it builds. It finds the MapViewer
 * in a visible frame by walking each container depth-first. The checks cover the two layers of the
 * file, their order, names and keys, and their painting counts.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import view.MapViewer;
import view.shapes.Layer;

public class MainTest
{

    private static MapViewer findViewer(Container container)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof MapViewer)
            {
                return (MapViewer) component;
            }
            // Searches nested containers, so the viewer is found at any depth.
            MapViewer viewer = component instanceof Container ? findViewer((Container) component) : null;
            if (viewer != null)
            {
                return viewer;
            }
        }
        return null;
    }

    @Test
    public void opensTheWindowWithTheFileLayers() throws Exception
    {
        File sample = new File(MainTest.class.getResource("/sample.osm").toURI());
        Main.main(new String[] {sample.getPath()});
        // The empty task runs only after the show task queued by main, so the window exists once
        // this returns.
        SwingUtilities.invokeAndWait(() -> { });

        MapViewer viewer = null;
        for (Frame frame : Frame.getFrames())
        {
            // Later frames are searched only while no viewer has been found yet.
            if (frame.isVisible() && viewer == null)
            {
                viewer = findViewer(frame);
            }
        }
        assertNotNull(viewer);
        assertEquals(2, viewer.getLayers().size());
        Layer ways = viewer.getLayers().get(0);
        Layer nodes = viewer.getLayers().get(1);
        assertEquals("sample.osm", ways.getName());
        assertEquals("way", ways.getKey());
        // The sample file holds two ways.
        assertEquals(2, ways.getPaintInfos().size());
        assertEquals("node", nodes.getKey());
        // only nodes 3 and 5 have tags
        assertEquals(2, nodes.getPaintInfos().size());
        SwingUtilities.getWindowAncestor(viewer).dispose();
    }
}
