// Stand-in for the RKL certificate service, which can't be had here: java stubs/RklServer.java
// Answers status SUCCESS and one "certificate", the request body in Base64.
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

public class RklServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
        server.createContext("/", exchange -> {
            String certificate = Base64.getEncoder().encodeToString(exchange.getRequestBody().readAllBytes());
            byte[] body = ("{\"attestation_response\":{\"status\":\"SUCCESS\"},\"certificates\":[\"" + certificate + "\"]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
