/*
 * Stand-in for the game's web site, which served the applet's code base and answered scores.php.
 * A small HTTP server on localhost: it serves the files of one folder (the code base that
 * `mvn package` builds in target/codebase) and keeps the times that won games send to
 * scores.php, answering each with its rank among the times received for that mode.
 * The applet asks for getCodeBase() + "/scores.php", a path that begins with "//", which the
 * JDK's com.sun.net.httpserver refuses; hence the plain socket server.
 *
 * Start: java -cp target/classes site.SiteStandIn target/codebase
 */
package site;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteStandIn implements Runnable {
    File root;
    ServerSocket server;
    Map<String, List<Integer>> times = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "target/codebase"), 8080);
        System.out.println("Site stand-in on http://localhost:8080/");
    }

    /** Serves root on the port (0: any free one) until the returned socket is closed. */
    public static ServerSocket start(File root, int port) throws IOException {
        SiteStandIn site = new SiteStandIn();
        site.root = root;
        site.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(site).start();
        return site.server;
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException e) {
                ;
            }
        }
    }

    void answer(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            // The headers are read to their end, so that closing the socket does not reset it.
            while (!in.readLine().isEmpty()) {
            }
            String target = request[1];
            int q = target.indexOf('?');
            String name = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
            File file = new File(root, name);
            String status = "200 OK";
            String type = "text/plain";
            byte[] body;
            if (name.equals("scores.php")) {
                try {
                    body = (score(target.substring(q + 1)) + "\n").getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    status = "400 Bad Request";
                    body = "Bad request\n".getBytes(StandardCharsets.UTF_8);
                }
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = URLConnection.guessContentTypeFromName(name);
            } else {
                status = "404 Not Found";
                body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!request[0].equals("HEAD")) out.write(body);
        } catch (Exception e) {
            ;
        }
    }

    /** Takes expert=true|false&time=SECONDS and answers with the time's rank in its mode. */
    synchronized String score(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String mode = Boolean.parseBoolean(params.get("expert")) ? "expert" : "beginners";
        int time = Integer.parseInt(params.get("time"));
        List<Integer> list = times.computeIfAbsent(mode, m -> new ArrayList<>());
        list.add(time);
        int rank = 1;
        for (int t : list) {
            if (t < time) rank++;
        }
        return "Your time of " + time + " seconds ranks " + rank + " of " + list.size() + " in " + mode + " mode.";
    }
}
