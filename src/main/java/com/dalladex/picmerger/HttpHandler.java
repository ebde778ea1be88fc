package com.dalladex.picmerger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /**
     * Sends a GET to the url and returns the response body as text, or null when the request
     * fails or the server answers with an error status.
     */
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(reqUrl).openConnection();
            connection.setRequestMethod("GET");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) > 0) {
                body.write(buffer, 0, size);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            System.out.println("HttpHandler: " + e);
            return null;
        }
    }
}
