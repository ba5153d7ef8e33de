/*
 * Each request URL is built from the trimmed server base, the path and the query, and is sent with
 * HttpURLConnection. A multipart entity is streamed as it is; any other body becomes UTF-8 JSON
 * through the shared Gson. read() turns every answer outside 2xx into a NetException carrying the
 * status. The token stored by setAccessToken is state shared by all non-anonymous calls.
 * uploadImageToS3 reuses send and read, but it sends no token and no JSON.
 */
package com.evlemex.festyvent.tools.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Calls the API server. Every call blocks until the answer is read, so callers stay off the main
 * thread. Bodies and answers are JSON; a multipart entity goes as it is.
 */
public class ConnectionManager {
    /**
     * The XXX pattern reads and writes offsets such as +02:00 or Z; Gson instances are
     * thread-safe, so one static copy serves every caller.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    private final String serverUrl;
    private AccessToken accessToken;

    public ConnectionManager(String serverUrl) {
        // Drops one trailing slash so that joining with a path gives a single slash: a base of
        // "host/" with the path "x" becomes "host/x"; a base of "host//" keeps one slash.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public Object callServer(String path, String httpMethod, Object body, boolean anonymous) throws NetException {
        // Sends with the token unless the call is anonymous, but reads no object: responseClass is
        // null, so the result is always null, while read() still throws on a status outside 2xx.
        return callServer(path, httpMethod, body, anonymous, null, null);
    }

    /**
     * Sends the call with the id token unless anonymous, and reads the answer into responseClass
     * (nothing is read without one). A non-empty query is appended to the path.
     */
    public <T> T callServer(String path, String httpMethod, Object body, boolean anonymous, Class<T> responseClass, String query) throws NetException {
        // A slash is added only when the path lacks one, so the path "events" with the query "a=1"
        // gives base + "/events?a=1". A null or empty query adds no question mark, and the query
        // is appended as given without encoding.
        String url = serverUrl + (path.startsWith("/") ? "" : "/") + path + (query != null && !query.isEmpty() ? "?" + query : "");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod);
            // The token text goes raw into the Authorization header with no scheme prefix; a null
            // token means the call is sent without the header.
            if (!anonymous && accessToken != null) {
                connection.setRequestProperty("Authorization", accessToken.accessToken);
            }
            // The entity supplies its own content type, so it is written byte for byte instead of
            // being turned into JSON.
            if (body instanceof HttpEntity) {
                HttpEntity entity = (HttpEntity) body;
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            } else if (body != null && !"".equals(body)) {
                send(connection, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            String answer = read(connection);
            // Without responseClass the answer is still read, so status errors surface, but the
            // text is then discarded.
            return responseClass == null ? null : GSON.fromJson(answer, responseClass);
        } catch (IOException e) {
            // Connection and stream failures carry code 0 because no HTTP status was received; the
            // message can be null.
            throw new NetException(e.getMessage(), 0);
        }
    }

    /**
     * PUTs the file's bytes to the upload URL the server handed out.
     */
    public void uploadImageToS3(String url, String localFilePath) throws IOException, NetException {
        // No access token is sent here, and the content type is fixed to image/jpeg whatever the
        // file holds.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        // The whole file is read into memory first; a missing file throws IOException straight to
        // the caller, not NetException.
        send(connection, "image/jpeg", Files.readAllBytes(Paths.get(localFilePath)));
        read(connection);
    }

    /**
     * Output must be enabled and the header set before getOutputStream opens the body, because
     * request headers cannot change after that; try-with-resources closes the stream to finish the
     * body.
     */
    private static void send(HttpURLConnection connection, String contentType, byte[] bytes) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
    }

    private static String read(HttpURLConnection connection) throws IOException, NetException {
        // getResponseCode sends the request if it has not gone yet, and waits for the status.
        int status = connection.getResponseCode();
        // Statuses of 400 and above arrive on the error stream, which can be null when the server
        // sent no body; that case gives empty text.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        String text = bytes.toString(StandardCharsets.UTF_8.name());
        // Any status outside 200-299, 3xx included, is a failure. For example, 404 with the body
        // "not found" throws NetException("not found", 404), and an empty 500 gives the message
        // "HTTP 500".
        if (status / 100 != 2) {
            throw new NetException(text.isEmpty() ? "HTTP " + status : text, status);
        }
        return text;
    }
}
