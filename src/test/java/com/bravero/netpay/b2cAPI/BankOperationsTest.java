/*
 * Tests the client's four bank operations against the gateway on loopback. One plain-HTTP gateway
 * is started for the whole class, and each test re-initializes the client to point at it, so
 * refunds made by one test stay recorded for the rest. Further tests check what the client refuses
 * before sending anything, a reply whose signature does not match its text, and a query over HTTPS
 * against a second gateway.
 */
package com.bravero.netpay.b2cAPI;

import static com.bravero.netpay.b2cAPI.LibraryTest.sample;
import static com.bravero.netpay.b2cAPI.LibraryTest.stream;
import static com.bravero.netpay.b2cAPI.LibraryTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import bank.B2CGateway;

public class BankOperationsTest {
    private static HttpServer bank;
    private HZBANKB2CClient client = new HZBANKB2CClient();

    @BeforeClass
    public static void startBank() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reads back from the server
        // address.
        bank = B2CGateway.start(0, false);
    }

    @AfterClass
    public static void stopBank() {
        bank.stop(0);
    }

    static String url(HttpServer server, String scheme) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/b2c";
    }

    @Before
    public void pointAtBank() throws Exception {
        // The log file is deleted first, so whatever a test finds in it was written by that test.
        LibraryTest.LOG.delete();
        // force_initialize is used because initialize keeps the settings of an earlier
        // initialization. Only the ApiURL element of the sample configuration is changed.
        assertEquals(0, client.force_initialize(stream(with(sample(), "ApiURL", url(bank, "http")))));
    }

    @Test
    public void queryOrder() throws Exception {
        B2COPReply reply = client.queryOrder("20261201001");
        assertEquals("0000", reply.getRetCode());
        assertEquals("100.00", reply.getOpResult().getValueByName("amount"));
        assertEquals("093015", reply.getOpResult().getValueByName("orderTime"));
        String log = new String(Files.readAllBytes(LibraryTest.LOG.toPath()));
        // The logged request declares gb2312 and puts the merchant ID before the order ID, while
        // the logged reply declares GBK.
        assertTrue(log.contains("[交易请求报文]\t<?xml version=\"1.0\" encoding=\"gb2312\"?><HZBANKB2C><reqParam><merchantID>100000001</merchantID><orderId>20261201001</orderId>"));
        assertTrue(log.contains("[交易返回报文]\t<?xml version=\"1.0\" encoding=\"GBK\"?><HZBANKB2C><opRep><retCode>0000</retCode>"));
    }

    @Test
    public void queryOrderDetail() {
        // With state 1 and index 1 exactly one order, 20261201002, is expected. With state 0 and
        // an order-number range, only the 300.00 order comes back.
        OpResultSet set = client.queryOrderDetail("20261201000000", "20261231235959", 1, 1, null, null).getOpResultSet();
        assertEquals(1, set.getOpresultNum());
        assertEquals("20261201002", set.getResultValueByName(0, "orderId"));
        set = client.queryOrderDetail("20261201000000", "20261231235959", 0, 0, "20261203001", "20261203999").getOpResultSet();
        assertEquals(1, set.getOpresultNum());
        assertEquals("300.00", set.getResultValueByName(0, "amount"));
    }

    @Test
    public void refund() {
        B2COPReply reply = client.Refund("op01", "RF0001", "20261201002", "20261201", "8.50");
        assertEquals("0000", reply.getRetCode());
        assertEquals("8.50", reply.getOpResult().getValueByName("amount"));
    }

    @Test
    public void checkOrderDate() {
        B2COPReply reply = client.checkOrderDate("20261202");
        assertEquals("0000", reply.getRetCode());
        assertEquals(1, reply.getOpResultSet().getOpresultNum());
        assertEquals("20261202001", reply.getOpResultSet().getResultValueByName(0, "orderId"));
    }

    @Test
    public void bankRefusals() {
        assertEquals("E002", client.queryOrder("19990101001").getRetCode());
        // Order 20261203001 was not placed on 20261201, so the bank answers E002 even though the
        // order exists.
        assertEquals("E002", client.Refund("op01", "RF0002", "20261203001", "20261201", "1.00").getRetCode());
        // Refunds add up per order. A refund of 200.00 passes, then a further 100.01 brings the
        // total to 300.01, above the order's amount, and gives E003.
        assertEquals("0000", client.Refund("op01", "RF0003", "20261203001", "20261203", "200.00").getRetCode());
        assertEquals("E003", client.Refund("op01", "RF0004", "20261203001", "20261203", "100.01").getRetCode());
    }

    @Test
    public void localRefusals() {
        // A blank order number counts as empty and nothing is sent. The call returns null and the
        // reason is read from getLastErr.
        assertNull(client.queryOrder(" "));
        assertEquals("订单号输入不能为空", client.getLastErr());
        // Today's date is refused, since only dates before today can be checked.
        assertNull(client.checkOrderDate(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        assertEquals("对账日期必须早于当前日期", client.getLastErr());
        assertNull(client.queryOrderDetail("20261201000000", "20261231235959", 3, 0, null, null));
        assertEquals("查询订单状态有误", client.getLastErr());
        // Giving only one end of the order-number range is refused as well. The message is not
        // checked here.
        assertNull(client.queryOrderDetail("20261201000000", "20261231235959", 1, 0, "20261201001", null));
        assertNull(client.Refund("op01", "RF0005", "20261201001", "20261201", "1.234"));
        assertEquals("退款金额输入不合法", client.getLastErr());
        // A zero amount gets the same message as one with three decimals.
        assertNull(client.Refund("op01", "RF0005", "20261201001", "20261201", "0.00"));
        assertEquals("退款金额输入不合法", client.getLastErr());
        assertNull(client.Refund("op01", "RF0005", "20261201001", "2026121", "1.00"));
        assertEquals("订单时间输入参数错误", client.getLastErr());
        assertNull(client.Refund("op01", "RF0005", "20261201001", null, "1.00"));
        assertEquals("订单时间输入参数错误", client.getLastErr());
    }

    @Test
    public void replyWithForeignSignatureIsRefused() throws Exception {
        // A fake bank that answers every request with a reply of its own making.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            NetSignServer signer = new NetSignServer();
            // The signed text is an E002 opRep, while the reply carries a 0000 opRep. The key used
            // is the one for the merchant's certificate, so the signature cannot pass as the
            // bank's over the text that was sent.
            signer.NSSetPlainText("<opRep><retCode>E002</retCode><errMsg>order not found</errMsg></opRep>".getBytes("GBK"));
            byte[] body = ("<?xml version=\"1.0\" encoding=\"GBK\"?><HZBANKB2C><opRep><retCode>0000</retCode><errMsg>success</errMsg></opRep><signData>"
                    + new String(signer.NSDetachedSign(BRAVEROSetting.MerchantCertDN), "GBK") + "</signData></HZBANKB2C>").getBytes("GBK");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        try {
            // Points the client at the fake server, replacing the settings made in pointAtBank.
            assertEquals(0, client.force_initialize(stream(with(sample(), "ApiURL", url(fake, "http")))));
            assertNull(client.queryOrder("20261201001"));
            assertTrue(client.getLastErr().startsWith("验证银行签名失败"));
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void queryOverHttps() throws Exception {
        HttpServer https = B2CGateway.start(0, true);
        try {
            // Both the https address and UseSSL=true are set. The nested with calls change two
            // elements of the sample.
            assertEquals(0, client.force_initialize(stream(with(with(sample(), "ApiURL", url(https, "https")), "UseSSL", "true"))));
            assertEquals("0000", client.queryOrder("20261201001").getRetCode());
        } finally {
            https.stop(0);
        }
    }
}
