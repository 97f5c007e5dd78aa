/*
 * Stand-in for the outside servers the app talks to, which can't be had here: the SOAP admin
 * service (GetCompanyDetails, ValidateUserFromAppInstaller) and the host of the APK files.
 * It answers from the plain data file service-data.txt beside it, and serves the APK files of
 * apk/ under /apk/. A request it can't read gets a SOAP Fault.
 *
 * Start: java stubs/StubService.java [port] [data file]   (defaults: 8080, stubs/service-data.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StubService implements HttpHandler {

    public static final String SERVICE_PATH = "/service";
    public static final String APK_PATH = "/apk/";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://fosmsadmin.dradenix.com";

    final Path folder;
    final List<String[]> companies = new ArrayList<>();
    final List<String[]> users = new ArrayList<>();
    /** Each app line with the version lines under it. */
    final Map<String[], List<String[]>> apps = new LinkedHashMap<>();

    StubService(Path dataFile) throws IOException {
        folder = dataFile.toAbsolutePath().getParent();
        List<String[]> versions = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            switch (fields[0]) {
                case "company": companies.add(fields); break;
                case "user": users.add(fields); break;
                case "app": apps.put(fields, versions = new ArrayList<>()); break;
                case "version": versions.add(fields); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubService(dataFile));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/service-data.txt");
        HttpServer server = start(port, data);
        int bound = server.getAddress().getPort();
        System.out.println("Stub service: http://127.0.0.1:" + bound + SERVICE_PATH
                + "  APK files: http://127.0.0.1:" + bound + APK_PATH);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith(APK_PATH)) {
                serveApk(exchange, path.substring(APK_PATH.length()));
                return;
            }
            String answer = null;
            if (exchange.getRequestMethod().equals("POST") && path.equals(SERVICE_PATH)) {
                answer = answer(exchange.getRequestBody().readAllBytes());
            }
            if (answer == null) {
                send(exchange, 500, "text/xml; charset=utf-8", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
                        + "<faultstring>The request could not be read.</faultstring></soapenv:Fault>"));
            } else {
                send(exchange, 200, "text/xml; charset=utf-8", envelope(answer));
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer to a SOAP request, or null when it can't be read. */
    String answer(byte[] request) {
        Element operation;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
            Node body = document.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
            Node child = body == null ? null : body.getFirstChild();
            while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
                child = child.getNextSibling();
            }
            operation = (Element) child;
        } catch (Exception e) {
            return null;
        }
        if (operation == null || !NAMESPACE.equals(operation.getNamespaceURI())) {
            return null;
        }
        switch (operation.getLocalName()) {
            case "GetCompanyDetails": return companyDetails();
            case "ValidateUserFromAppInstaller":
                return validateUser(text(operation, "UserId"), text(operation, "Password"), text(operation, "CompanyName"));
            default: return null;
        }
    }

    String companyDetails() {
        StringBuilder xml = new StringBuilder("<GetCompanyDetailsResponse xmlns=\"" + NAMESPACE + "\"><GetCompanyDetailsResult>");
        if (companies.isEmpty()) {
            xml.append(result("1", "No companies are available."));
        } else {
            xml.append(result("0", companies.size() + " companies found.")).append("<CompanyList>");
            for (String[] company : companies) {
                xml.append("<CompanyDetailsRecords>")
                        .append(element("CompanyID", company[1]))
                        .append(element("CompanyDesc", company[2]))
                        .append(element("CompanyDescState", company[2]))
                        .append(element("WebServiceURL", SERVICE_PATH))
                        .append(element("Active", "1"))
                        .append("</CompanyDetailsRecords>");
            }
            xml.append("</CompanyList>");
        }
        return xml.append("</GetCompanyDetailsResult></GetCompanyDetailsResponse>").toString();
    }

    String validateUser(String userId, String password, String company) {
        StringBuilder xml = new StringBuilder("<ValidateUserFromAppInstallerResponse xmlns=\"" + NAMESPACE + "\"><ValidateUserFromAppInstallerResult>");
        String[] user = null;
        for (String[] candidate : users) {
            if (candidate[1].equals(userId) && candidate[2].equals(password) && candidate[3].equals(company)) {
                user = candidate;
            }
        }
        if (user == null) {
            xml.append(result("1", "The user id, password or company is not valid."));
        } else {
            xml.append(result("0", "Welcome, " + user[4] + ".")).append(element("UserName", user[4])).append("<DradeNixApplications>");
            for (Map.Entry<String[], List<String[]>> app : apps.entrySet()) {
                String[] a = app.getKey();
                if (!a[1].equals(company)) {
                    continue;
                }
                xml.append("<DradeNixApplication>")
                        .append(element("applicationName", a[2]))
                        .append(element("appPackageName", a[3]))
                        .append(element("appLogo", logo(a[4])))
                        .append("<AppVersions>");
                for (String[] v : app.getValue()) {
                    xml.append("<ApplicationVersionDetails>")
                            .append(element("apkTitle", v[1]))
                            .append(element("apkVersionNo", v[2]))
                            .append(element("apkVersionDesc", v[3]))
                            .append(element("apkReleaseDate", v[4]))
                            .append(element("apkFileName", v[5]))
                            .append(element("IsPhoneCompatible", v[6]))
                            .append(element("IsAppWorksInTablet", v[7]))
                            .append(element("buildNumber", v[8]))
                            .append(element("apkPackageName", v[9]))
                            .append("</ApplicationVersionDetails>");
                }
                xml.append("</AppVersions></DradeNixApplication>");
            }
            xml.append("</DradeNixApplications>");
        }
        return xml.append("</ValidateUserFromAppInstallerResult></ValidateUserFromAppInstallerResponse>").toString();
    }

    void serveApk(HttpExchange exchange, String fileName) throws IOException {
        for (List<String[]> versions : apps.values()) {
            for (String[] v : versions) {
                if (v[5].equals(fileName)) {
                    send(exchange, 200, "application/vnd.android.package-archive",
                            Files.readAllBytes(folder.resolve("apk").resolve(fileName)));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    String logo(String fileName) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(folder.resolve(fileName)));
        } catch (IOException e) {
            return "";
        }
    }

    static String text(Element parent, String localName) {
        Node node = parent.getElementsByTagNameNS("*", localName).item(0);
        return node == null ? "" : node.getTextContent();
    }

    static String result(String code, String message) {
        return element("ResponseCode", code) + element("ResponseMessage", message);
    }

    static String element(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
