/*
 * STAND-IN for the game's server, which is not part of this project. It serves what the client
 * needs to run on one machine, on 127.0.0.1 only:
 *  - HTTP: a GET serves a file of the pages folder; a request carrying form data (a query, or an
 *    urlencoded or multipart body) is answered with a page that lists each field it received.
 *  - UDP: a client that sends a datagram is remembered; each line typed on standard input goes to
 *    the remembered clients as one command packet (a typed "\n" separates commands in a packet);
 *    at the end of the input it goes on serving until it is stopped.
 * Run: java stubs/StubServer.java HTTP_PORT UDP_PORT PAGES_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StubServer {
    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        Path pages = Paths.get(args[2]).toAbsolutePath().normalize();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> serve(exchange, pages));
        http.start();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, Integer.parseInt(args[1])));
        Set<SocketAddress> clients = new CopyOnWriteArraySet<>();
        Thread receiver = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    if (clients.add(packet.getSocketAddress())) {
                        System.out.println("udp client " + packet.getSocketAddress());
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        receiver.setDaemon(true);
        receiver.start();
        System.out.println("stand-in server: http " + args[0] + ", udp " + args[1]);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            byte[] data = (line.replace("\\n", "\n") + "\n").getBytes(StandardCharsets.UTF_8);
            for (SocketAddress client : clients) {
                udp.send(new DatagramPacket(data, data.length, client));
            }
            System.out.println("sent to " + clients.size() + " client(s): " + line);
        }
        // Without more input the server goes on serving until it is stopped.
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange, Path pages) throws java.io.IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String[]> fields = new ArrayList<>();
        if (query != null) {
            decodeUrlencoded(query, fields);
        }
        if (body.length > 0 && type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
        } else if (body.length > 0) {
            decodeUrlencoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        byte[] answer;
        String answerType = "text/html; charset=utf-8";
        int status = 200;
        if (query != null || body.length > 0) {
            StringBuilder page = new StringBuilder("<body bgcolor=\"#305030\">Received " + fields.size() + " fields:<br>");
            for (String[] field : fields) {
                page.append(field[0]).append(" = ").append(field[1]).append("<br>");
                System.out.println("field " + field[0] + " = " + field[1]);
            }
            answer = page.append("<a href=\"/index.html\">Home</a></body>").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = pages.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(pages) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                answerType = file.toString().endsWith(".wav") ? "audio/x-wav" : answerType;
            } else {
                answer = "<body>Not found</body>".getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", answerType);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void decodeUrlencoded(String text, List<String[]> fields) {
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.add(new String[] {URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8)});
            }
        }
    }

    private static void decodeMultipart(byte[] body, String boundary, List<String[]> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headerEnd).contains("filename=");
            fields.add(new String[] {name, file ? value.length() + " bytes" : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)});
        }
    }
}
