/*
 * Drives a MapViewer against tile sources and reads its centre pixel: a pre-filled cache, a local
 * HttpServer that serves a single tile, and a host that never answers. The cache folder is a
 * static setting of MyOSMTileSource, so setUp points it at a temporary folder and tearDown
 * restores the old value. Downloads finish in the background, so shows keeps repainting until the
 * expected color appears.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openstreetmap.gui.jmapviewer.OsmMercator;
import org.openstreetmap.gui.jmapviewer.source.MyOSMTileSource;

/**
 * A 256 x 256 viewer that shows exactly tile 0/0 of its zoom, with the tile cache in a temporary
 * folder.
 */
public class MapViewerTilesTest {

    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    private final MapViewer viewer = new MapViewer();
    /**
     * Read when the test instance is created, before setUp changes the setting, so tearDown can
     * restore it.
     */
    private final String cacheDir = MyOSMTileSource.getCacheDir();

    @Before
    public void setUp() {
        MyOSMTileSource.setCacheDir(cache.getRoot().getPath());
        viewer.setSize(256, 256);
        showTile0(1);
    }

    @After
    public void tearDown() {
        MyOSMTileSource.setCacheDir(cacheDir);
    }

    private void showTile0(int zoom) {
        OsmMercator mercator = OsmMercator.MERCATOR_256;
        // World pixel (128, 128) is the centre of tile 0/0 at any zoom, so the 256 by 256 viewer
        // shows exactly that tile.
        viewer.setCenter(mercator.yToLat(128, zoom), mercator.xToLon(128, zoom), zoom);
    }

    private static BufferedImage image(Color color) {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        return image;
    }

    private int centerPixel() {
        return MapViewerTest.paint(viewer).getRGB(128, 128);
    }

    /** paints until the centre shows the color, for at most 10 seconds */
    private boolean shows(Color color) throws InterruptedException {
        for (int i = 0; i < 100 && centerPixel() != color.getRGB(); i++) {
            Thread.sleep(100);
        }
        return centerPixel() == color.getRGB();
    }

    @Test
    public void cachedTileIsDrawnWithoutDownload() throws Exception {
        // Tiles are cached as <cache folder>/<source name>/<zoom>/<x>/<y>.png, so this file is
        // found for the source named cached.
        File tile = new File(cache.getRoot(), "cached/1/0/0.png");
        tile.getParentFile().mkdirs();
        ImageIO.write(image(Color.GREEN), "png", tile);
        // nothing answers there
        viewer.setTileSource(new MyOSMTileSource("cached", "http://localhost:1"));

        // A cached tile is drawn during the first paint, with no wait.
        assertEquals("at the first paint", Color.GREEN.getRGB(), centerPixel());
    }

    @Test
    public void missingTileIsDownloadedCachedAndDrawn() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/tiles/1/0/0.png", exchange -> {
            requests.incrementAndGet();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image(Color.MAGENTA), "png", png);
            // The body is buffered first, so its exact length can be sent in the headers.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            viewer.setTileSource(new MyOSMTileSource("served", "http://localhost:" + server.getAddress().getPort() + "/tiles"));

            // Before the download finishes, the tile shows the color of the Grau256 placeholder.
            assertEquals("loading", MyOSMTileSource.Grau256.getRGB(0, 0), centerPixel());
            assertTrue(shows(Color.MAGENTA));
            // Repeated paints while the tile was loading must not request it again.
            assertEquals(1, requests.get());
            assertEquals(Color.MAGENTA.getRGB(), ImageIO.read(new File(cache.getRoot(), "served/1/0/0.png")).getRGB(5, 5));
        } finally {
            // stop(0) closes the server at once, even if a test fails.
            server.stop(0);
        }
    }

    @Test
    public void unreachableTileShowsErrorAndHighZoomItsImage() throws Exception {
        final BufferedImage error = image(Color.ORANGE);
        // The source is built with 20; at zoom 21 the centre shows the color of White256.
        viewer.setTileSource(new MyOSMTileSource("unreachable", "http://localhost:1", 20) {
            @Override
            public BufferedImage getImageError() {
                return error;
            }
        });

        assertTrue(shows(Color.ORANGE));
        showTile0(21);
        assertEquals(MyOSMTileSource.White256.getRGB(0, 0), centerPixel());
    }
}
