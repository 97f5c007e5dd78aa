/*
 * Sends one SOAP request per call over a new HTTP connection and hands back the raw reply text,
 * leaving parsing to callers. The SOAPAction header is built from NAMESPACE and the method name,
 * and serviceUrl is read on every call, so reassigning it redirects every later call.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts SOAP envelopes to the admin service and returns its answer.
 */
public final class SoapClient {

    public static final String NAMESPACE = "http://fosmsadmin.dradenix.com";

    /**
     * The service address; runs and tests point it at the service they use.
     */
    public static String serviceUrl = "https://fosmsadmin.example/service";

    /**
     * Returns the response body, a SOAP Fault included, or "" when no answer could be had.
     */
    public static String call(String method, String envelope) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A silent service blocks the calling thread up to 15 s to connect and 30 s per read
            // before the call ends in "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // Example: method X gives the header value NAMESPACE/X wrapped in double quotes.
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "/" + method + "\"");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // Status 400 and above reads the error stream, so a SOAP Fault sent with status 500
            // still reaches the caller.
            InputStream input = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream in = input) {
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            }
            // Always decoded as UTF-8, whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, from a bad address to a timeout, gives "", the same value as an empty
            // reply.
            return "";
        }
    }

}
