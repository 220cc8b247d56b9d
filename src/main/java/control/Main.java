/*
 * Reads each .osm file named on the command line into two layers, one line painting per way and
 * one point painting per tagged node, and gathers the box around all nodes. Once every file is
 * read, show builds the window on the Swing event thread, with a tile source chooser, the
 * MapViewer and its layer panel. It then centres on the box and sizes the legend.
 */
package control;

import control.io.OSM_Doc_IO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import model.GeoPosition;
import model.Node;
import model.OSMContainer;
import model.Way;

import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.source.MyOSMTileSource;

import view.ColorHolder;
import view.DoubleColorHolder;
import view.LayerOrganizerPanel;
import view.MapViewer;
import view.shapes.Layer;
import view.shapes.LinePainting;
import view.shapes.NodePainting;

/**
 * Startet den Viewer: "-v" fuer Ausgaben, jedes weitere Argument ist eine .osm-Datei.
 */
public class Main
{

    public static void main(String[] args)
    {
        MapViewer viewer = new MapViewer();
        // The box starts inverted, so the first node sets all four edges. With no node read,
        // minLat stays above maxLat, which show takes as no data.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (String arg : args)
        {
            if (arg.equals("-v"))
            {
                StartParameter.verbose = true;
                continue;
            }
            File file = new File(arg);
            if (!file.exists())
            {
                // A name that is not an existing path is looked up again under
                // OSM_Doc_IO.PATH_TO_OSMFILES.
                file = new File(OSM_Doc_IO.PATH_TO_OSMFILES, arg);
            }
            OSMContainer osm = OSM_Doc_IO.readFile(file);
            // The ways layer is added before the nodes layer, so the points are painted over the
            // lines.
            Layer ways = new Layer(file.getName(), "way", new DoubleColorHolder(Color.BLUE, Color.CYAN, "Ways"));
            for (Way way : osm.getWays().values())
            {
                ways.add(new LinePainting(way.getID(), way.getGeometry(), ways.getColorHolder()));
            }
            Layer nodes = new Layer(file.getName(), "node", new ColorHolder(Color.RED, "Nodes"));
            for (Node node : osm.getNodes().values())
            {
                // nodes without tags are only way vertices
                if (node.getTags() != null)
                {
                    nodes.add(new NodePainting(node.getID(), new GeoPosition(node.getLatitude(), node.getLongitude()), nodes.getColorHolder()));
                }
                // Untagged nodes count too, so every way vertex lies inside the box.
                minLat = Math.min(minLat, node.getLatitude());
                maxLat = Math.max(maxLat, node.getLatitude());
                minLon = Math.min(minLon, node.getLongitude());
                maxLon = Math.max(maxLon, node.getLongitude());
            }
            viewer.getLayers().add(ways);
            viewer.getLayers().add(nodes);
        }
        // Order is minLat, minLon, maxLat, maxLon, and show reads the indexes that way.
        final double[] bounds = {minLat, minLon, maxLat, maxLon};
        SwingUtilities.invokeLater(() -> show(viewer, bounds));
    }

    private static void show(MapViewer viewer, double[] bounds)
    {
        JComboBox<MyOSMTileSource.BaseLayer> baseLayers = new JComboBox<>(MyOSMTileSource.BaseLayer.values());
        baseLayers.addActionListener(e -> viewer.setTileSource(((MyOSMTileSource.BaseLayer) baseLayers.getSelectedItem()).getSource()));
        viewer.setTileSource(MyOSMTileSource.BaseLayer.values()[0].getSource());

        JFrame frame = new JFrame("OSM Viewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(baseLayers, BorderLayout.NORTH);
        frame.add(viewer, BorderLayout.CENTER);
        frame.add(new LayerOrganizerPanel(viewer), BorderLayout.EAST);
        frame.setSize(1200, 800);
        // The fit below compares against the viewer's width and height, so it runs after the frame
        // is sized and shown.
        frame.setVisible(true);

        // centred on the data, at the largest zoom at which all of it fits; else the whole world
        if (bounds[0] > bounds[2])
        {
            viewer.setCenter(0, 0, 1);
        }
        else
        {
            OsmMercator mercator = OsmMercator.MERCATOR_256;
            int zoom = MapViewer.MAX_ZOOM;
            // Each step down halves the pixel span; the y span is south minus north because y
            // grows southwards. For 0.01 degrees of longitude the span is about 932 px at zoom 17
            // and 466 px at zoom 16, so a viewer 800 px wide ends at 16.
            while (zoom > MapViewer.MIN_ZOOM
                && (mercator.lonToX(bounds[3], zoom) - mercator.lonToX(bounds[1], zoom) > viewer.getWidth()
                || mercator.latToY(bounds[0], zoom) - mercator.latToY(bounds[2], zoom) > viewer.getHeight()))
            {
                zoom--;
            }
            // The vertical midpoint is taken in pixels, because Mercator stretches latitudes
            // unevenly; longitude is linear, so the mean in degrees is enough.
            double centerY = (mercator.latToY(bounds[0], zoom) + mercator.latToY(bounds[2], zoom)) / 2;
            viewer.setCenter(mercator.yToLat(centerY, zoom), (bounds[1] + bounds[3]) / 2, zoom);
        }
        viewer.recomputeLegend((Graphics2D) viewer.getGraphics());
    }
}
