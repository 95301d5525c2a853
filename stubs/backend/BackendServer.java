// Stand-in for the app's vendor web backend, which can't be had here: a small HTTP server that
// answers the requests that the app makes itself. The app's URLs stay as they are; the JVM's
// http.proxyHost and http.proxyPort point them here, so each request names its path in full.
//   liveWeatherStations.php  the station list, from the JSON data file given at start
//   sstImage.php             a sea temperature image: a small PNG
// Run: java -cp target/classes backend.BackendServer PORT stubs/backend/stations.json
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class BackendServer {
    public static void main(String[] args) throws IOException {
        final byte[] stations = Files.readAllBytes(Paths.get(args[1]));
        final byte[] image = seaTemperatureImage();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/liveWeatherStations.php")) {
                send(exchange, 200, "application/json", stations);
            } else if (path.endsWith("/sstImage.php")) {
                send(exchange, 200, "image/png", image);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        });
        server.start();
    }

    private static byte[] seaTemperatureImage() throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            Color band = new Color(40 + 3 * x, 90, 215 - 3 * x);
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, band.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
