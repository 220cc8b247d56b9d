package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.source.BackgroundSource;
import org.openstreetmap.gui.jmapviewer.source.MyOSMTileSource;

import view.shapes.Layer;
import view.shapes.PaintInfo;

/**
 * Panel with the base map of a tile source and, above it, the layers in list order (index 0 is
 * painted first) and their legend. Dragging with the mouse pans, the wheel zooms.
 */
public class MapViewer extends JPanel {

    public static final int MIN_ZOOM = 0;
    /** the highest zoom of the tile sources */
    public static final int MAX_ZOOM = 22;
    /**
     * Applied separately to connecting and to reading each tile.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final OsmMercator MERCATOR = OsmMercator.MERCATOR_256;

    /**
     * LinePainting strokes its path with it to make its outline.
     */
    public BasicStroke surroundingStroke = new BasicStroke(5f);

    private final List<Layer> layers = new ArrayList<Layer>();
    private int zoom = 1;
    /** world pixel of the panel's centre at the current zoom */
    private double centerX = 256, centerY = 256;
    /** the painted layers; null until painted again */
    private BufferedImage mapImage;
    /** 0 until recomputeLegend */
    private int legendWidth, legendRowHeight;

    private BackgroundSource tileSource;
    /** tiles in memory by source name/zoom/x/y, error images included */
    private final Map<String, BufferedImage> tiles = new ConcurrentHashMap<String, BufferedImage>();
    /** tiles whose download was started; none is asked for twice */
    private final Set<String> requestedTiles = ConcurrentHashMap.newKeySet();
    /**
     * Daemon threads, so pending downloads do not keep the JVM alive once the window is gone.
     */
    private final ExecutorService tileLoader = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "tile loader");
        thread.setDaemon(true);
        return thread;
    });

    public MapViewer() {
        MouseAdapter mouse = new MouseAdapter() {
            // The point of the last press or drag; each drag moves the view by the change since
            // then.
            private Point last;

            @Override
            public void mousePressed(MouseEvent e) {
                last = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Moving the mouse right lowers centerX, so the map follows the pointer.
                centerX -= e.getX() - last.x;
                centerY -= e.getY() - last.y;
                last = e.getPoint();
                needMapUpdate();
                repaint();
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Only the sign of the rotation counts, so each event is one zoom step, clamped to
                // MIN_ZOOM..MAX_ZOOM; rolling away from the user zooms in.
                int newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom - Integer.signum(e.getWheelRotation())));
                // Scaling the centre pixel keeps the same place in the middle. From zoom 1 to 2,
                // 256 becomes 512, still the centre of a 1024-pixel world.
                double scale = Math.pow(2, newZoom - zoom);
                centerX *= scale;
                centerY *= scale;
                zoom = newZoom;
                needMapUpdate();
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    /**
     * @return the live list of layers, index 0 painted first
     */
    public List<Layer> getLayers() {
        // Changes to this list only show after needMapUpdate, because the layer image is otherwise
        // reused.
        return layers;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Shows the given position in the centre of the panel at the given zoom.
     */
    public void setCenter(double lat, double lon, int zoom) {
        this.zoom = zoom;
        centerX = MERCATOR.lonToX(lon, zoom);
        centerY = MERCATOR.latToY(lat, zoom);
        needMapUpdate();
        repaint();
    }

    /**
     * Sets the base map drawn under the layers.
     */
    public void setTileSource(BackgroundSource tileSource) {
        // Only the tiles change, so the cached layer image is kept. Tile keys include the source
        // name, so sources never share tiles.
        this.tileSource = tileSource;
        repaint();
    }

    /**
     * @return pixel x of a longitude in this panel
     */
    public double getMapX(double lon, boolean checkOutside) {
        // The world pixel minus the world pixel of the panel's left edge. At zoom 1, centre 256
        // and width 800, longitude 0 lands at 400.
        return MERCATOR.lonToX(lon, zoom) - centerX + getWidth() / 2.0;
    }

    /**
     * @return pixel y of a latitude in this panel
     */
    public double getMapY(double lat, boolean checkOutside) {
        return MERCATOR.latToY(lat, zoom) - centerY + getHeight() / 2.0;
    }

    /**
     * The layers are painted again at the next repaint.
     */
    public void needMapUpdate() {
        mapImage = null;
    }

    /**
     * Recomputes the shapes of every layer, hidden ones included, without painting.
     */
    public void recalculateShapes() {
        for (Layer layer : layers) {
            for (PaintInfo paintInfo : layer.getPaintInfos()) {
                updateShape(paintInfo);
            }
        }
    }

    private void updateShape(PaintInfo paintInfo) {
        // Passes the panel pixel of the reference position, so a painting lays out its shape
        // relative to it.
        paintInfo.updateShape(getMapX(paintInfo.getRefLongitude(), false), getMapY(paintInfo.getRefLatitude(), false), zoom, this);
    }

    /**
     * @return the layers shown in the legend, top layer first
     */
    private List<Layer> getLegendLayers() {
        List<Layer> legend = new ArrayList<Layer>();
        for (Layer layer : layers) {
            if (layer.isVisibleInMap() && layer.isVisibleInLegende()) {
                // Inserting at the front reverses the order, so the layer painted last is listed
                // first.
                legend.add(0, layer);
            }
        }
        return legend;
    }

    /**
     * Sizes the legend for its layers' labels.
     *
     * @param g graphics whose font metrics are used; null for the panel's own
     */
    public void recomputeLegend(Graphics2D g) {
        FontMetrics metrics = g != null ? g.getFontMetrics(getFont()) : getFontMetrics(getFont());
        // The row height leaves 4 px of padding under the font height, and paintLegend's swatch is
        // 6 px less than the row.
        legendRowHeight = metrics.getHeight() + 4;
        int labelWidth = 0;
        for (Layer layer : getLegendLayers()) {
            labelWidth = Math.max(labelWidth, metrics.stringWidth(layer.getLabel()));
        }
        // A swatch column one row high, the widest label and 8 px of padding: a 20 px row and a 60
        // px label give 88.
        legendWidth = legendRowHeight + labelWidth + 8;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        if (tileSource != null) {
            paintTiles(g2, tileSource);
        }
        // Only the layer image is cached; tiles are drawn on every paint because they keep
        // arriving.
        if (mapImage == null || mapImage.getWidth() != getWidth() || mapImage.getHeight() != getHeight()) {
            paintLayers();
        }
        g2.drawImage(mapImage, 0, 0, null);
        paintLegend(g2);
        if (tileSource != null) {
            String copyright = tileSource.getCopyright();
            FontMetrics metrics = g2.getFontMetrics();
            g2.setColor(Color.BLACK);
            // Right-aligned 4 px from the edge, with its baseline set so descenders stay 2 px
            // above the bottom.
            g2.drawString(copyright, getWidth() - metrics.stringWidth(copyright) - 4, getHeight() - metrics.getDescent() - 2);
        }
    }

    private void paintLayers() {
        // ARGB leaves the untouched pixels transparent, so the tiles show through.
        mapImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = mapImage.createGraphics();
        Stroke defaultStroke = g2.getStroke();
        // The world pixel at the panel's top-left corner.
        double left = centerX - getWidth() / 2.0;
        double top = centerY - getHeight() / 2.0;
        // The bottom edge gives the smallest latitude, because y grows southwards.
        float minLat = (float) MERCATOR.yToLat(top + getHeight(), zoom);
        float maxLat = (float) MERCATOR.yToLat(top, zoom);
        float minLon = (float) MERCATOR.xToLon(left, zoom);
        float maxLon = (float) MERCATOR.xToLon(left + getWidth(), zoom);
        for (Layer layer : layers) {
            if (!layer.isVisibleInMap()) {
                continue;
            }
            for (PaintInfo paintInfo : layer.getPaintInfos()) {
                if (paintInfo.needPainting(minLat, minLon, maxLat, maxLon)) {
                    // Only paintings that pass needPainting get a new shape, so others keep their
                    // old pixels until they are painted again or recalculateShapes runs.
                    updateShape(paintInfo);
                    g2.setColor(paintInfo.getColorHolder().getTilingColor());
                    // Falling back to the stroke saved before the loop keeps one painting's stroke
                    // from carrying over to the next.
                    g2.setStroke(paintInfo.getStroke() != null ? paintInfo.getStroke() : defaultStroke);
                    paintInfo.paint(g2);
                }
            }
        }
        g2.dispose();
    }

    private void paintLegend(Graphics2D g2) {
        List<Layer> legend = getLegendLayers();
        // legendWidth stays 0 until recomputeLegend has run, so nothing is drawn before that.
        if (legendWidth == 0 || legend.isEmpty()) {
            return;
        }
        int x = 5, y = 5, swatch = legendRowHeight - 6;
        int ascent = g2.getFontMetrics(getFont()).getAscent();
        g2.setColor(new Color(255, 255, 255, 210));
        // A mostly opaque white box, one row per layer plus 2 px.
        g2.fillRect(x, y, legendWidth, legendRowHeight * legend.size() + 2);
        for (Layer layer : legend) {
            ColorHolder colorHolder = layer.getColorHolder();
            // A DoubleColorHolder shows its fill colour in the swatch and a plain holder its
            // single colour; both outline it in the tiling colour.
            g2.setColor(colorHolder instanceof DoubleColorHolder ? ((DoubleColorHolder) colorHolder).getFillColorTiling() : colorHolder.getTilingColor());
            g2.fillRect(x + 4, y + 4, swatch, swatch);
            g2.setColor(colorHolder.getTilingColor());
            g2.drawRect(x + 4, y + 4, swatch, swatch);
            g2.setColor(Color.BLACK);
            g2.drawString(layer.getLabel(), x + legendRowHeight + 4, y + 2 + ascent);
            y += legendRowHeight;
        }
    }

    /**
     * Draws the tiles that cover the panel, each placed at its world pixel.
     */
    private void paintTiles(Graphics2D g2, BackgroundSource source) {
        int size = source.getTileSize();
        // The world has 2^zoom tiles on each axis; at MAX_ZOOM 22 this still fits an int.
        int count = 1 << zoom;
        double left = centerX - getWidth() / 2.0;
        double top = centerY - getHeight() / 2.0;
        // Starts at the tile holding the top edge, clamped to 0, and stops at the last tile or
        // below the panel. With top = -100 and 256 px tiles, row 0 is drawn at y = 100 and the
        // band above stays blank.
        for (int y = Math.max(0, (int) Math.floor(top / size)); y < count && y * size < top + getHeight(); y++) {
            for (int x = Math.max(0, (int) Math.floor(left / size)); x < count && x * size < left + getWidth(); x++) {
                // Each image is scaled to the source's tile size, whatever size it has.
                g2.drawImage(getTile(source, zoom, x, y), (int) Math.round(x * size - left), (int) Math.round(y * size - top), size, size, null);
            }
        }
    }

    /**
     * Looks a tile up in memory, then in the cache folder; else starts its download and gives
     * the loading image meanwhile.
     */
    private BufferedImage getTile(BackgroundSource source, int zoom, int x, int y) {
        // Outside the source's zoom range, a placeholder comes back and nothing is fetched.
        if (zoom > source.getMaxZoom()) {
            return source.getImageHighZoom();
        }
        if (zoom < source.getMinZoom()) {
            return source.getImageLowZoom();
        }
        // The key doubles as the path of the cache file under the cache folder.
        String key = source.getName() + "/" + zoom + "/" + x + "/" + y;
        BufferedImage image = tiles.get(key);
        if (image != null) {
            return image;
        }
        File file = new File(MyOSMTileSource.getCacheDir(), key + "." + source.getTileType());
        try {
            // A missing file, or one ImageIO cannot decode, leaves image null; a read error is
            // logged and then treated the same way.
            image = file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException ex) {
            Logger.getLogger(MapViewer.class.getName()).log(Level.WARNING, file.toString(), ex);
        }
        if (image != null) {
            image = withoutMargin(image, source);
            tiles.put(key, image);
            return image;
        }
        // Set.add is false when the key is already present, so each tile is asked for only once
        // per viewer, even if it failed.
        if (requestedTiles.add(key)) {
            tileLoader.execute(() -> loadTile(source, key, file, zoom, x, y));
        }
        // When the download ends it calls repaint, which replaces this placeholder.
        return source.getImageLoading();
    }

    /**
     * Downloads a tile into memory and its cache file; a tile that cannot be had gets the error
     * image.
     */
    private void loadTile(BackgroundSource source, String key, File file, int zoom, int x, int y) {
        try {
            // Any failure here, a null URL included, lands in the catch and leaves the error
            // image.
            URLConnection connection = new URL(source.getTileUrl(zoom, x, y)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                data = in.readAllBytes();
            }
            // ImageIO.read gives null for bytes it cannot decode; such a tile is not cached and
            // gets the error image.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                // in memory first, so the cache file is never read while it is written
                tiles.put(key, withoutMargin(image, source));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            }
        } catch (Exception ex) {
            Logger.getLogger(MapViewer.class.getName()).log(Level.FINE, key, ex);
        }
        // putIfAbsent keeps a tile stored above, so the error image only fills in after a failure.
        tiles.putIfAbsent(key, source.getImageError());
        // Called from a loader thread; the repaint draws the new tile in place of the loading
        // image.
        repaint();
    }

    private static BufferedImage withoutMargin(BufferedImage image, BackgroundSource source) {
        int margin = source.getOverlappingPixels();
        // The margin is cut off all four sides: a 276-pixel tile with a 10-pixel margin becomes
        // 256.
        return image.getSubimage(margin, margin, image.getWidth() - 2 * margin, image.getHeight() - 2 * margin);
    }
}
