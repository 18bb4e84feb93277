/*
 * Posts a URL-encoded form to the bank over HTTP or HTTPS and returns the reply body decoded as
 * GBK. Any failure gives null and keeps no error detail.
 */
package com.bravero.netpay.b2cAPI;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>标题: 通讯类</p>
 * <p>描述: 以HTTP/HTTPS POST方式向银行服务器发送请求，并取回响应报文</p>
 */
public class B2CConnection {
    private boolean useSSL;

    /**
     * @param useSSL 是否使用HTTPS，证书由JVM自身的信任库验证
     */
    public B2CConnection(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * 发送请求并接收响应
     * @param url 请求地址
     * @param content 已URL编码的表单数据
     * @return 按GBK解码的响应报文，失败返回null
     */
    public String sendAndReceive(String url, String content) {
        try {
            // With SSL on, a leading http: in any letter case becomes https:, so a configured http
            // address still goes over TLS. An address already starting with https is left as it
            // is.
            String target = useSSL ? url.replaceFirst("^(?i)http:", "https:") : url;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes("GBK"));
            os.close();
            // Any status other than 200 counts as failure, even if the bank sent a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] reply = is.readAllBytes();
            is.close();
            return new String(reply, "GBK");
        } catch (Exception e) {
            return null;
        }
    }
}
