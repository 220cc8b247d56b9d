/*
 * STAND-IN tile server, not the real one: the tile and WMS servers that the base layers name
 * cannot be reached here. It draws each requested tile itself, on localhost:
 *   - GET .../<z>/<x>/<y>.png   a 256 x 256 PNG with its border and "z/x/y" written in it
 *   - a WMS GetMap request       a PNG of the requested width x height showing its bbox and crs
 * It takes requests in proxy form too ("GET http://host/path"), so the viewer reaches it for the
 * http:// base layers through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 *
 * Start: java stubs/TileServer.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {

    private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png$");

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", TileServer::handle);
        server.start();
        System.out.println("stand-in tile server on localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        BufferedImage image = null;
        Matcher tile = TILE.matcher(path);
        if ("getmap".equalsIgnoreCase(query.get("request"))) {
            int width = Integer.parseInt(query.getOrDefault("width", "256"));
            int height = Integer.parseInt(query.getOrDefault("height", "256"));
            String crs = query.getOrDefault("crs", query.get("srs"));
            String bbox = String.join("\n", String.valueOf(query.get("bbox")).split(","));
            image = draw(width, height, new Color(235, 245, 225), ("WMS " + crs + "\nbbox w,s,e,n:\n" + bbox).split("\n"));
        } else if (tile.matches()) {
            image = draw(256, 256, new Color(240, 235, 220), tile.group(1) + "/" + tile.group(2) + "/" + tile.group(3));
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** query parameters with lower-case names */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** an image with a border and the given lines of text */
    private static BufferedImage draw(int width, int height, Color background, String... lines) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(Color.DARK_GRAY);
        int y = height / 2 - 10;
        for (String line : lines) {
            g.drawString(String.valueOf(line), 8, y);
            y += 16;
        }
        g.dispose();
        return image;
    }
}
