/*
 * Stand-in for Facebook's Graph API picture edge (graph.facebook.com, /v11.0/{id}/picture): the
 * profile picture of a user id. With redirect=false it answers JSON {"data": {height, width,
 * is_silhouette, url}}; otherwise it redirects (302) to the picture's URL. An id that is not a
 * Facebook user id (digits) is answered 400 with a Graph error.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class GraphService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        // "", "v11.0", id, "picture"
        if (path.length != 4 || !"picture".equals(path[3]) || !"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 400, "Unknown path components: " + exchange.getRequestURI().getPath(), 2500);
            return;
        }
        String id = path[2];
        if (!id.matches("\\d+")) {
            error(exchange, 400, "Unsupported get request. Object with ID '" + id + "' does not exist.", 100);
            return;
        }
        String url = "https://platform-lookaside.fbsbx.com/platform/profilepic/?asid=" + id + "&height=50&width=50";
        if (query != null && query.contains("redirect=false")) {
            JsonObject data = new JsonObject();
            data.addProperty("height", 50);
            data.addProperty("is_silhouette", false);
            data.addProperty("url", url);
            data.addProperty("width", 50);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            StubServer.reply(exchange, 200, "application/json", answer.toString());
        } else {
            exchange.getResponseHeaders().set("Location", url);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String message, int code) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "GraphMethodException");
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        StubServer.reply(exchange, status, "application/json", answer.toString());
    }
}
