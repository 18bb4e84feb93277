/*
 * STAND-IN (stubs/): replaces the bank's B2C payment gateway, which can't be had here. A small
 * HTTP or HTTPS server on loopback: it checks the merchant's signature, answers PY8001, PY8002,
 * PY8007 and PY8009 from bank-orders.txt (kept in memory while it runs, refunds included) and
 * signs each <opRep> with the bank's key through the NetSignServer stand-in.
 * Start: java bank.B2CGateway <port> [https]
 */
package bank;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.bravero.netpay.b2cAPI.NetSignServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class B2CGateway implements HttpHandler {
    /** subject of the bank's certificate (alias bank in the stubs keystore) */
    static final String BANK_DN = "CN=localhost, O=B2C Bank Stand-in, C=CN";

    // each order: orderId, orderDate, orderTime, amount, state
    private final List<String[]> orders = new ArrayList<>();
    private final Map<String, BigDecimal> refunded = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("https"));
        System.out.println("bank stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", new B2CGateway());
        server.start();
        return server;
    }

    /** TLS with the bank's key alone, taken from the stubs keystore. */
    private static SSLContext tlsContext() throws Exception {
        Properties settings = new Properties();
        settings.load(B2CGateway.class.getResourceAsStream("/NetSignServer.properties"));
        char[] pw = settings.getProperty("password").toCharArray();
        KeyStore all = KeyStore.getInstance("PKCS12");
        all.load(B2CGateway.class.getResourceAsStream("/" + settings.getProperty("keyStore")), pw);
        KeyStore tls = KeyStore.getInstance("PKCS12");
        tls.load(null, null);
        tls.setKeyEntry("bank", all.getKey("bank", pw), pw, all.getCertificateChain("bank"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tls, pw);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    B2CGateway() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/bank-orders.txt"), "US-ASCII"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() > 0 && !line.startsWith("#")) orders.add(line.trim().split("\\|"));
        }
        in.close();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String opRep;
        try {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), "US-ASCII"));
            String op = decode(exchange.getRequestURI().getRawQuery()).get("dse_operationName");
            byte[] reqData = form.get("reqData").getBytes("GBK");
            NetSignServer verifier = new NetSignServer();
            verifier.NSDetachedVerify(form.get("signData").getBytes("GBK"), reqData);
            if (verifier.getLastErrnum() < 0) {
                opRep = rep("E001", "bad merchant signature", "");
            } else {
                opRep = answer(op, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reqData)));
            }
        } catch (Exception e) {
            opRep = rep("E009", "bad request", "");
        }
        NetSignServer signer = new NetSignServer();
        signer.NSSetPlainText(opRep.getBytes("GBK"));
        String reply = "<?xml version=\"1.0\" encoding=\"GBK\"?><HZBANKB2C>" + opRep
                + "<signData>" + new String(signer.NSDetachedSign(BANK_DN), "GBK") + "</signData></HZBANKB2C>";
        byte[] body = reply.getBytes("GBK");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String op, Document req) {
        List<String[]> found = new ArrayList<>();
        if ("PY8001".equals(op)) {
            String[] order = find(param(req, "orderId"));
            return order == null ? rep("E002", "order not found", "") : rep("0000", "success", "<opResult>" + fields(order) + "</opResult>");
        }
        if ("PY8002".equals(op)) {
            String beg = param(req, "begTime"), end = param(req, "endTime");
            String begOrder = param(req, "begOrder"), endOrder = param(req, "endOrder"), flag = param(req, "flag");
            for (String[] order : orders) {
                String time = order[1] + order[2];
                if (time.compareTo(beg) >= 0 && time.compareTo(end) <= 0 && order[4].equals(flag)
                        && (begOrder.isEmpty() || order[0].compareTo(begOrder) >= 0)
                        && (endOrder.isEmpty() || order[0].compareTo(endOrder) <= 0)) found.add(order);
            }
            return rep("0000", "success", set(found.subList(Integer.parseInt(param(req, "begIndex")), found.size())));
        }
        if ("PY8007".equals(op)) {
            String[] order = find(param(req, "order"));
            BigDecimal amount = new BigDecimal(param(req, "amount"));
            if (order == null || !order[1].equals(param(req, "date"))) return rep("E002", "order not found", "");
            BigDecimal total = refunded.getOrDefault(order[0], BigDecimal.ZERO).add(amount);
            if (total.compareTo(new BigDecimal(order[3])) > 0) return rep("E003", "refund exceeds what is left of the order", "");
            refunded.put(order[0], total);
            return rep("0000", "success", "<opResult><order>" + order[0] + "</order><amount>" + amount + "</amount></opResult>");
        }
        if ("PY8009".equals(op)) {
            String checkDate = param(req, "checkDate");
            for (String[] order : orders) {
                if (order[1].equals(checkDate)) found.add(order);
            }
            return rep("0000", "success", set(found));
        }
        return rep("E004", "unknown operation", "");
    }

    private String[] find(String orderId) {
        for (String[] order : orders) {
            if (order[0].equals(orderId)) return order;
        }
        return null;
    }

    private static String param(Document req, String name) {
        NodeList nodes = req.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), Charset.forName("GBK")));
        }
        return values;
    }

    private static String fields(String[] order) {
        return "<orderId>" + order[0] + "</orderId><orderDate>" + order[1] + "</orderDate><orderTime>" + order[2]
                + "</orderTime><amount>" + order[3] + "</amount><state>" + order[4] + "</state>";
    }

    private static String set(List<String[]> found) {
        if (found.isEmpty()) return "";
        StringBuilder set = new StringBuilder("<opResultSet>");
        for (String[] order : found) set.append("<opResult>").append(fields(order)).append("</opResult>");
        return set.append("</opResultSet>").toString();
    }

    private static String rep(String retCode, String errMsg, String body) {
        return "<opRep><retCode>" + retCode + "</retCode><errMsg>" + errMsg + "</errMsg>" + body + "</opRep>";
    }
}
