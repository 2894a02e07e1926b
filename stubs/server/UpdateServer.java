/*
 * Stand-in for the game's update server (HTTP on this machine): /update answers the update check
 * with "version#smsText#smsNumber", or an empty body when there is no new version; /rules serves the
 * regulations (UTF-8). Run: java -cp <app classes and MicroEmulator> server.UpdateServer PORT [ANSWER]
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UpdateServer implements HttpHandler {
    /** The answer to the update check: empty when there is no new version. */
    public static String update = "";
    public static final String RULES = "Regulamin gry Zwierzaki. Gr\u0119 zamawiasz SMSem, pomoc w grze kupujesz SMSem; "
            + "op\u0142at\u0119 pobiera operator. Zapisana gra zostaje w telefonie.";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UpdateServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            update = args[1];
        }
        start(Integer.parseInt(args[0]));
    }

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = path.equals("/update") ? update.getBytes("UTF-8") : path.equals("/rules") ? RULES.getBytes("UTF-8") : null;
        if (body == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = x.getResponseBody();
            out.write(body);
            out.close();
        }
        x.close();
    }
}
