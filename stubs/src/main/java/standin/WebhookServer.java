/*
 * Stand-in for a Discord webhook, which cannot be reached here: an HTTPS server on localhost that
 * answers each POST with 204 and prints the body it got. Arguments: a PKCS12 key store, its
 * password and the port.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebhookServer {
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[2])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every POST gets 204 whatever its path or body, unlike Discord, which rejects a
            // malformed payload with 400 and answers 200 with the message when wait=true.
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 204 : 405, -1);
            exchange.close();
        });
        server.start();
        out.println("Webhook stand-in listening on https://localhost:" + args[2]);
    }
}
