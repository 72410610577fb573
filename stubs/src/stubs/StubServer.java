package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's server, which getDIR() points at: serves the files of a data folder
 * (shdr.txt, slst.txt, msg1.txt, p01.jpg) on 127.0.0.1, with "{DIR}" in text files replaced by
 * this server's own address, and the station streams under /stream/NAME: the folder's tone.mp3
 * sent in a loop, a burst first and then at the audio's own pace. A request with
 * "Icy-MetaData: 1" is answered with icy-metaint and a metadata block carrying
 * StreamTitle='Live on stream NAME' after every METAINT bytes of audio.
 */
public class StubServer {
    public static final int METAINT = 8192;
    public static final int BURST_SECONDS = 4;
    public final File data;
    public final HttpServer server;

    public StubServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The address getDIR() must return, ending in "/". */
    public String dir() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.startsWith("stream/")) {
                stream(exchange, out, path.substring("stream/".length()));
                return;
            }
            File file = new File(data, path);
            if (path.isEmpty() || path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".txt")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{DIR}", dir()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (IOException e) {
            // The client went away; a stream ends this way.
        }
    }

    void stream(HttpExchange exchange, OutputStream out, String name) throws IOException {
        byte[] audio = Files.readAllBytes(new File(data, "tone.mp3").toPath());
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        // Every station name gets the same looped tone.mp3 and the name reaches only the
        // StreamTitle, where a real radio server sends each station its own audio.
        byte[] meta = metadataBlock("Live on stream " + name);
        // Like a radio server: a burst of BURST_SECONDS of audio, then audio at its own pace.
        long bytesPerSecond = audio.length * 1000L / Mp3DurationReader.durationMs(audio);
        long started = System.nanoTime();
        long sent = 0;
        int position = 0;
        int sinceMeta = 0;
        while (true) {
            long due = (sent - BURST_SECONDS * bytesPerSecond) * 1000 / bytesPerSecond
                    - (System.nanoTime() - started) / 1000000;
            if (due > 0) {
                try {
                    Thread.sleep(due);
                } catch (InterruptedException e) {
                    return;
                }
            }
            int length = Math.min(audio.length - position, icy ? METAINT - sinceMeta : 4096);
            out.write(audio, position, length);
            sent += length;
            position = (position + length) % audio.length;
            sinceMeta += length;
            if (icy && sinceMeta == METAINT) {
                out.write(meta);
                sinceMeta = 0;
            }
        }
    }

    /** One ICY metadata block: a length byte in units of 16, then the text padded with zeros. */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** Runs the server alone: java stubs.StubServer DATA_FOLDER PORT */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + stub.data + " at " + stub.dir());
        Thread.currentThread().join();
    }
}
