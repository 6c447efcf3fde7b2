/*
 * Stand-in for the Wi-Fi camera, a device that is not rebuilt here. It plays the camera on
 * 127.0.0.1: the video page and apply.cgi on port 80, the stream and control commands on port
 * 8899, both behind basic auth admin/admin. Run it with: java stubs/camera/CameraStandIn.java
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Runs two HTTP servers on the loopback address whose handlers share the resolution index, frame
 * rate and control values. On the web port, apply.cgi sets the resolution and frame rate, and the
 * video page reports them as script variables along with the resolution list and control settings.
 * On the stream port, a command request records its query in commands and stores the value for a
 * matching control id. A stream request writes JPEG frames of the current size as multipart parts,
 * sleeping 1000 / frameRate milliseconds between them, until stop clears running or the client
 * goes away. A request without the fixed Authorization header gets a 401, and any other path gets
 * a 404.
 */
public class CameraStandIn {

    /** idx,flag,width,height: the app offers only flag 1 with a width from 320 to 1280. */
    static final String[] RESOLUTIONS = {"0,1,640,480", "1,1,320,240", "2,0,800,600", "3,1,1280,720", "4,1,1920,1080", "5,1,160,120"};
    static final String[] CONTROL_NAMES = {"Brightness", "Contrast"};
    static final int[] CONTROL_IDS = {9963776, 9963777};

    public volatile int resolution = 0;
    public volatile int frameRate = 30;
    public final int[] controlValues = {128, 32};
    /** The command lines received on port 8899, for a look at what the app sent. */
    public final StringBuffer commands = new StringBuffer();

    private HttpServer web;
    private HttpServer stream;
    private volatile boolean running;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        new CameraStandIn().start(80, 8899);
        System.out.println("camera stand-in on 127.0.0.1 ports 80 and 8899");
    }

    public void start(int webPort, int streamPort) throws IOException {
        running = true;
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 0);
        web.createContext("/", this::handleWeb);
        web.start();
        stream = HttpServer.create(new InetSocketAddress("127.0.0.1", streamPort), 0);
        stream.createContext("/", this::handleStream);
        stream.setExecutor(Executors.newCachedThreadPool());
        stream.start();
    }

    public void stop() {
        running = false;
        web.stop(0);
        stream.stop(0);
    }

    public int width() {
        return Integer.parseInt(RESOLUTIONS[resolution].split(",")[2]);
    }

    public int height() {
        return Integer.parseInt(RESOLUTIONS[resolution].split(",")[3]);
    }

    private void handleWeb(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        if (!authorized(exchange)) {
            return;
        }
        if (path.equals("/apply.cgi")) {
            if ("video_idx".equals(query.get("action"))) {
                resolution = Integer.parseInt(query.get("video_idx"));
                frameRate = Integer.parseInt(query.get("video_frame"));
            } else if ("video_frame".equals(query.get("action"))) {
                frameRate = Integer.parseInt(query.get("video_frame"));
            }
        } else if (!path.equals("/wizardvideo.asp")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/html", videoPage().getBytes(StandardCharsets.UTF_8));
    }

    private String videoPage() {
        StringBuilder controls = new StringBuilder();
        for (int i = 0; i < CONTROL_IDS.length; i++) {
            controls.append(i == 0 ? "" : ", ").append("{\"name\": \"").append(CONTROL_NAMES[i])
                    .append("\", \"id\": \"").append(CONTROL_IDS[i])
                    .append("\", \"type\": \"1\", \"min\": \"0\", \"max\": \"255\", \"step\": \"1\", \"value\": \"")
                    .append(controlValues[i]).append("\"}");
        }
        return "<html><head><script>\n"
                + "var cameraList = \"" + String.join("#", RESOLUTIONS) + "\";\n"
                + "var video_width = \"" + width() + "\";\n"
                + "var video_height = \"" + height() + "\";\n"
                + "var ctrlList = [" + controls + "];\n"
                + "var video_frame_save = \"" + frameRate + "\";\n"
                + "var only_stream = \"0\";\n"
                + "</script></head><body>video</body></html>\n";
    }

    private void handleStream(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!authorized(exchange)) {
            return;
        }
        if ("command".equals(query.get("action"))) {
            commands.append(exchange.getRequestURI().getQuery()).append('\n');
            for (int i = 0; i < CONTROL_IDS.length; i++) {
                if (String.valueOf(CONTROL_IDS[i]).equals(query.get("id"))) {
                    controlValues[i] = Integer.parseInt(query.get("value"));
                }
            }
            send(exchange, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
        } else if ("stream".equals(query.get("action"))) {
            exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int n = 0; running; n++) {
                    byte[] jpeg = frame(n);
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(1000 / frameRate);
                }
            } catch (IOException | InterruptedException e) {
                // The viewer went away.
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A frame of the current resolution whose shade moves with the frame number. */
    private byte[] frame(int n) throws IOException {
        BufferedImage image = new BufferedImage(width(), height(), BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(n * 8 % 256, 96, 160));
        graphics.fillRect(0, 0, width(), height());
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static boolean authorized(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
        send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
