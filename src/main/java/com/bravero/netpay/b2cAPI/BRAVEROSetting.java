/*
 * Loads the merchant configuration from a file or a stream and requires six elements to be present
 * and non-blank. Only then does it copy them into static fields that every client instance reads.
 * On failure it leaves those fields as they were and keeps a message for GetLastErr.
 */
package com.bravero.netpay.b2cAPI;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * <p>标题: 商户配置类</p>
 * <p>描述: 读取商户配置文件(B2CMerchant.xml)，每项配置一个元素，存入静态字段，所有客户端实例共用</p>
 */
public class BRAVEROSetting {
    public static boolean isAPIInitialize = false;
    public static boolean EnableLog;
    public static String LogPath;
    public static String ApiURL;
    public static String MerchantCertDN;
    public static String MerchantID;
    public static boolean UseSSL;
    public static FileWriter logWriter;

    // 最后一次操作的错误描述
    private String lastErr;

    /**
     * 读取配置文件
     * @param cfgPath 配置文件路径
     * @return 0-成功 -1-文件不存在或无法读取 -2-XML格式错误 -3-缺少配置项
     */
    public int parseXML(String cfgPath) {
        // The stream is closed here whatever the outcome. Errors raised while parsing are turned
        // into codes by the overload and do not reach this catch.
        try (InputStream in = new FileInputStream(cfgPath)) {
            return parseXML(in);
        } catch (IOException e) {
            lastErr = "配置文件不存在或无法读取:" + cfgPath;
            return -1;
        }
    }

    /**
     * 读取配置
     * @param cfgInputStream 配置内容
     * @return 同 parseXML(String)
     */
    public int parseXML(InputStream cfgInputStream) {
        if (cfgInputStream == null) {
            lastErr = "配置文件不存在或无法读取";
            return -1;
        }
        Document doc;
        try {
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            df.setFeature("http://xml.org/sax/features/external-general-entities", false);
            df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = df.newDocumentBuilder().parse(cfgInputStream);
        } catch (IOException e) {
            lastErr = "配置文件无法读取:" + e.toString();
            return -1;
        } catch (Exception e) {
            lastErr = "配置文件格式错误:" + e.toString();
            return -2;
        }
        String[] names = {"MerchantID", "MerchantCertDN", "ApiURL", "UseSSL", "EnableLog", "LogPath"};
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            NodeList nodeList = doc.getElementsByTagName(names[i]);
            // Only the first element of each name, anywhere in the document, counts. Its text is
            // trimmed, so an element holding only spaces is reported missing, just like an absent
            // one.
            values[i] = nodeList.getLength() == 0 ? "" : nodeList.item(0).getTextContent().trim();
            if (values[i].length() == 0) {
                lastErr = "配置文件缺少配置项:" + names[i];
                return -3;
            }
        }
        // This is reached only when all six values were found, so a failed parse never leaves half
        // of the settings replaced.
        MerchantID = values[0];
        MerchantCertDN = values[1];
        ApiURL = values[2];
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" turn
        // SSL or logging off.
        UseSSL = Boolean.parseBoolean(values[3]);
        EnableLog = Boolean.parseBoolean(values[4]);
        LogPath = values[5];
        return 0;
    }

    /**
     * 得到错误描述
     * @return String 最后一次错误描述
     */
    public String GetLastErr() {
        return lastErr;
    }
}
