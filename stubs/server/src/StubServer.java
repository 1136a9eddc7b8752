// Stands in for the maker's server (prasadik_url): the JSON services the app posts to and the files it downloads.
// Own code on the JDK's HTTP server, serving from its own data folder on this machine.
// Run: java stubs/server/src/StubServer.java [port=8642] [dataDir=stubs/server/data]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int myPort = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File myDataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(myPort, myDataDir);
        System.out.println("Server stand-in on http://localhost:" + myPort + "/ serving " + myDataDir.getAbsolutePath());
    }

    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer myServer = HttpServer.create(new InetSocketAddress(port), 0);
        myServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The app joins prasadik_url (ending in "/") with paths starting in "/": fold the "//"
                    // (read from the raw request target, which java.net.URI would take for a host)
                    String myPath = exchange.getRequestURI().toString().split("[?#]")[0].replaceAll("/{2,}", "/");
                    myPath = URLDecoder.decode(myPath.replace("+", "%2B"), "UTF-8");
                    String myBody = readAll(exchange.getRequestBody());
                    String myAnswer = answer(myPath, myBody, dataDir);
                    if (myAnswer != null) {
                        send(exchange, 200, "application/json; charset=utf-8", myAnswer.getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendFile(exchange, myPath, dataDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", new byte[0]);
                } finally {
                    exchange.close();
                }
            }
        });
        myServer.start();
        return myServer;
    }

    /** The JSON answer of a service path, or null when the path is a file of the data folder. */
    static String answer(String path, String body, File dataDir) throws IOException {
        if (path.equals("/GCM_Device_Notification.svc/RegisterDevice")) {
            // Records the device; Success only when both ids are given
            String myRegId = field(body, "RegId");
            String myDeviceId = field(body, "DeviceId");
            if (myRegId.isEmpty() || myDeviceId.isEmpty()) {
                return response("Fail", "\"Message\": \"RegId and DeviceId are required.\"");
            }
            dataDir.mkdirs();
            FileWriter myWriter = new FileWriter(new File(dataDir, "devices.txt"), true);
            myWriter.write(myDeviceId + "\t" + myRegId + "\t" + field(body, "PluginId") + "\n");
            myWriter.close();
            return response("Success", "\"Message\": \"Device registered.\"");
        }
        if (path.equals("/checkSubscription_Device.svc/RegisterUser")) {
            // A licence server: this stand-in grants no licence, every registration is refused
            return response("Fail", "\"Message\": \"Registration refused: this server grants no licence.\", \"UserStatus\": \"0\"");
        }
        return null;
    }

    /** {"ResponseHeader":{"ResponseType":type},"ResponseDetail":{detail}}, the shape every service answers in. */
    static String response(String type, String detail) {
        return "{\"ResponseHeader\": {\"ResponseType\": \"" + type + "\"}, \"ResponseDetail\": {" + detail + "}}";
    }

    /** A string field of the flat JSON the app posts ("" when missing). */
    static String field(String json, String name) {
        Matcher myMatcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return myMatcher.find() ? myMatcher.group(1) : "";
    }

    /** A GET of a file under the data folder; 404 when missing or outside it. */
    static void sendFile(HttpExchange exchange, String path, File dataDir) throws IOException {
        File myBase = dataDir.getCanonicalFile();
        File myFile = new File(myBase, path).getCanonicalFile();
        if (!exchange.getRequestMethod().equals("GET") || !myFile.isFile() || !myFile.getPath().startsWith(myBase.getPath() + File.separator)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String myType = URLConnection.guessContentTypeFromName(myFile.getName());
        send(exchange, 200, myType != null ? myType : "application/octet-stream", Files.readAllBytes(myFile.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream myOut = exchange.getResponseBody();
            myOut.write(data);
            myOut.close();
        }
    }

    static String readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream myBytes = new java.io.ByteArrayOutputStream();
        byte[] myBuffer = new byte[8192];
        for (int myCount; (myCount = in.read(myBuffer)) > 0; ) {
            myBytes.write(myBuffer, 0, myCount);
        }
        return new String(myBytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
