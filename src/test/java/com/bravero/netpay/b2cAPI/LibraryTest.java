/*
 * Tests configuration loading, request building, reply parsing and the client's static helpers. It
 * uses a copy of the sample configuration whose LogPath points at target/test-log. The helpers
 * sample, with and stream build and alter that configuration as text, and BankOperationsTest uses
 * them too. The settings are static and shared, so tests that need initialize to load again first
 * reset BRAVEROSetting.isAPIInitialize.
 */
package com.bravero.netpay.b2cAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LibraryTest {
    static final File LOG_DIR = new File("target/test-log");
    static final File LOG = new File(LOG_DIR, "BraveroB2CAPILog.log");

    /** the sample configuration with its log in target/test-log */
    static String sample() throws Exception {
        // The directory is created here so the client can write its log file into it.
        LOG_DIR.mkdirs();
        try (InputStream in = LibraryTest.class.getResourceAsStream("/B2CMerchant.xml")) {
            // The resource is read as UTF-8, and stream() turns the altered copy back into UTF-8
            // bytes.
            return with(new String(in.readAllBytes(), StandardCharsets.UTF_8), "LogPath", LOG_DIR.getPath());
        }
    }

    static String with(String config, String name, String value) {
        // Replaces the first element of that name whose start and end tags sit on one line, and
        // returns the text unchanged if there is none. The name is taken as a regular expression
        // and the value as a replacement string, so a $ or \ in the value is read as a group
        // reference or an escape.
        return config.replaceFirst("<" + name + ">.*</" + name + ">", "<" + name + ">" + value + "</" + name + ">");
    }

    static InputStream stream(String config) {
        return new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8));
    }

    static String merchantXml() {
        // A request built after initialization carries the merchant ID from the settings, so its
        // XML shows which MerchantID is in effect.
        B2COPRequest req = new B2COPRequest();
        req.setOpName("PY8001");
        return req.getXML();
    }

    @Test
    public void initializeFromFileWritesLog() throws Exception {
        File cfg = new File(LOG_DIR, "B2CMerchant.xml");
        String config = sample();
        Files.write(cfg.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Reset so that initialize loads this file instead of keeping the settings of an earlier
        // test.
        BRAVEROSetting.isAPIInitialize = false;
        LOG.delete();
        assertEquals(0, new HZBANKB2CClient().initialize(cfg.getPath()));
        // The log was deleted just before, so the success message found here comes from this
        // initialization.
        String log = new String(Files.readAllBytes(LOG.toPath()));
        assertTrue(log.contains("初始化成功"));
    }

    @Test
    public void initializeFromStream() throws Exception {
        BRAVEROSetting.isAPIInitialize = false;
        assertEquals(0, new HZBANKB2CClient().initialize(stream(with(sample(), "MerchantID", "200000002"))));
        assertTrue(merchantXml().contains("<merchantID>200000002</merchantID>"));
    }

    @Test
    public void forceInitializeChangesMerchantID() throws Exception {
        HZBANKB2CClient client = new HZBANKB2CClient();
        assertEquals(0, client.force_initialize(stream(with(sample(), "MerchantID", "300000003"))));
        // This returns 0 but keeps 300000003. Once initialized, initialize does not load the new
        // configuration, while force_initialize replaced what was loaded before.
        assertEquals(0, client.initialize(stream(with(sample(), "MerchantID", "400000004"))));
        assertTrue(merchantXml().contains("<merchantID>300000003</merchantID>"));
    }

    @Test
    public void configurationErrors() throws Exception {
        BRAVEROSetting.isAPIInitialize = false;
        HZBANKB2CClient client = new HZBANKB2CClient();
        assertEquals(-1, client.initialize("no/such/B2CMerchant.xml"));
        assertTrue(client.getLastErr().contains("no/such/B2CMerchant.xml"));
        // MerchantID is never closed, so the parser fails and the code is -2.
        assertEquals(-2, client.initialize(stream("<B2CMerchant><MerchantID>1</B2CMerchant>")));
        // Removing the ApiURL element gives -3, with the element's name in the message.
        assertEquals(-3, client.initialize(stream(sample().replaceFirst("<ApiURL>.*</ApiURL>", ""))));
        assertTrue(client.getLastErr().contains("ApiURL"));
        // nothing runs before an initialization has passed
        assertNull(client.queryOrder("20261201001"));
        assertTrue(client.getLastErr().startsWith("bravero API组件未初始化"));
    }

    @Test
    public void testMainVerifiesBankSampleSignature() throws Exception {
        // Loads the sample settings before test.main runs.
        assertEquals(0, new HZBANKB2CClient().force_initialize(stream(sample())));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what test.main prints. The finally block restores System.out even if main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("失败"));
        // Success is judged from the output alone: no "失败" anywhere, and a last printed value of
        // 0.
        assertTrue(printed.toString().trim().endsWith("0"));
    }

    @Test
    public void replyMainRuns() {
        // Passes if main completes without throwing.
        B2COPReply.main(new String[0]);
    }

    @Test
    public void isValidDate() {
        // 2024 is a leap year and 2023 is not, so only the first February 29 is valid. Month 13, a
        // seven-digit date and a date with dashes are all refused.
        assertTrue(HZBANKB2CClient.isValidDate("20240229", "yyyyMMdd"));
        assertFalse(HZBANKB2CClient.isValidDate("20230229", "yyyyMMdd"));
        assertFalse(HZBANKB2CClient.isValidDate("20241301", "yyyyMMdd"));
        assertFalse(HZBANKB2CClient.isValidDate("2024121", "yyyyMMdd"));
        assertFalse(HZBANKB2CClient.isValidDate("2024-1-1", "yyyyMMdd"));
    }

    @Test
    public void moneyCheck() {
        // Up to two decimals are accepted, "0" included. Three decimals, a leading zero, letters
        // and null are refused.
        assertTrue(HZBANKB2CClient.moneyCheck("12.34"));
        assertTrue(HZBANKB2CClient.moneyCheck("0.5"));
        assertTrue(HZBANKB2CClient.moneyCheck("0"));
        assertFalse(HZBANKB2CClient.moneyCheck("12.345"));
        assertFalse(HZBANKB2CClient.moneyCheck("05"));
        assertFalse(HZBANKB2CClient.moneyCheck("abc"));
        assertFalse(HZBANKB2CClient.moneyCheck(null));
        // replace substitutes every occurrence, not only the first.
        assertEquals("a&lt;b&lt;c", HZBANKB2CClient.replace("a<b<c", "<", "&lt;"));
    }

    @Test
    public void requestXml() throws Exception {
        // Without an operation name, getXML gives null.
        assertNull(new B2COPRequest().getXML());
        // Loads the sample so the request carries merchant ID 100000001.
        new HZBANKB2CClient().force_initialize(stream(sample()));
        B2COPRequest req = new B2COPRequest();
        req.setOpName("PY8007");
        req.addParam("flow", "a<b&c>");
        req.addParam("order", null);
        // The merchant ID comes first, then the parameters in the order they were added. The
        // characters &, < and > are escaped, and a null value gives an empty element.
        assertEquals("<?xml version=\"1.0\" encoding=\"gb2312\"?><HZBANKB2C><reqParam><merchantID>100000001</merchantID>"
                + "<flow>a&lt;b&amp;c&gt;</flow><order></order></reqParam></HZBANKB2C>", req.getXML());
    }

    @Test
    public void replyParsing() {
        B2COPReply reply = new B2COPReply();
        // A reply needs both opRep and signData. A missing one gives -1 with its own message, and
        // unfinished XML also gives -1.
        assertEquals(-1, reply.parseXML("<HZBANKB2C><signData>s</signData></HZBANKB2C>"));
        assertEquals("XML包格式错：找不到节点opRep", reply.getLastErr());
        assertEquals(-1, reply.parseXML("<HZBANKB2C><opRep><retCode>0000</retCode><errMsg>ok</errMsg></opRep></HZBANKB2C>"));
        assertEquals("XML包格式错：找不到节点signData", reply.getLastErr());
        assertEquals(-1, reply.parseXML("<HZBANKB2C><opRep>"));
        assertEquals(0, reply.parseXML("<HZBANKB2C><opRep><retCode>0000</retCode><errMsg>ok</errMsg>"
                + "<opResult><orderId>1</orderId><amount>2.00</amount></opResult>"
                + "<opResultSet><opResult><orderId>3</orderId></opResult><opResult><orderId>4</orderId></opResult></opResultSet>"
                + "</opRep><signData>s</signData></HZBANKB2C>"));
        assertEquals("0000", reply.getRetCode());
        assertEquals("2.00", reply.getOpResult().getValueByName("amount"));
        assertEquals(2, reply.getOpResultSet().getOpresultNum());
        assertEquals("4", reply.getOpResultSet().getResultValueByName(1, "orderId"));
        assertEquals("s", reply.getSignData());
        // an empty errMsg and a reply declared GB2312 with Chinese text
        assertEquals(0, reply.parseXML("<?xml version=\"1.0\" encoding=\"GB2312\"?><HZBANKB2C><opRep><retCode>0000</retCode>"
                + "<errMsg/><opResult><accountName>账户名称</accountName></opResult></opRep><signData>s</signData></HZBANKB2C>"));
        assertEquals("", reply.getErrorMessage());
        assertEquals("账户名称", reply.getOpResult().getValueByName("accountName"));
    }
}
