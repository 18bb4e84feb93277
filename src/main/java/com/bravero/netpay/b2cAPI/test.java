/*
 * Runs a manual check from the command line. It first initializes a HZBANKB2CClient from a
 * configuration file path and stops with the client's error text if that fails. It then passes a
 * fixed signature string and a short source message, both converted to GBK bytes, to
 * NetSignServer.NSDetachedVerify. Finally it reads the result code from getLastErrnum and prints
 * it.
 */
package com.bravero.netpay.b2cAPI;

import java.io.UnsupportedEncodingException;

public class test {
    public static void main(String[] args) {
        HZBANKB2CClient client=new HZBANKB2CClient();
        // A non-zero return means initialization failed; the reason is then read from getLastErr
        // and the run stops before any verification.
        int ret=client.initialize("C:\\hzbankjava\\ini\\B2CMerchant.xml");
        if (ret!=0)
        {
           System.out.print("初始化失败,错误信息："+client.getLastErr());
           return;
        }
        // The signature is kept as a literal and converted to GBK bytes together with srcMsg just
        // before the verify call.
        String signMsg="MIIEvAYJKoZIhvcNAQcCoIIErTCCBKkCAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCA6gwggOkMIIDDaADAgECAhBwgsm3ecNvYUJ8KPilYx4wMA0GCSqGSIb3DQEBBQUAMCQxCzAJBgNVBAYTAkNOMRUwEwYDVQQKEwxDRkNBIFRFU1QgQ0EwHhcNMDkwMTE2MDc1MzQ2WhcNMTEwMTE2MDc1MzQ2WjB1MQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENBMQ0wCwYDVQQLEwR0Y2NiMRQwEgYDVQQLEwtFbnRlcnByaXNlczEqMCgGA1UEAxQhMDQxQFpbNzU3MTExMDAzMF1AaHpiYW5rQDAwMDAwMDAzMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCykQTm3gyac490uo1FeARzf1gH0zgaUyBhm4glhTXuT+UpRgyOwQmOzqTYHCVbKyc6r+5/DkE7WjKbOPo9emABrsZ9XwwMMBzaZCTnQs93tou/jJT9JHoxxQyOVGB4TQUlVIWD3AavlLtjiOnvEHEDh0wA5Vgf39pzDLOggS6CMQIDAQABo4IBhDCCAYAwHwYDVR0jBBgwFoAURnLcJXKfAk5Vg7WA+Qvb6ZOz9EUwHQYDVR0OBBYEFPRUdHD4CEFf9e3qUPCYFbvDkHeKMAsGA1UdDwQEAwIFoDAMBgNVHRMEBTADAQEAMDsGA1UdJQQ0MDIGCCsGAQUFBwMBBggrBgEFBQcDAgYIKwYBBQUHAwMGCCsGAQUFBwMEBggrBgEFBQcDCDCB5QYDVR0fBIHdMIHaME6gTKBKpEgwRjELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgVEVTVCBDQTEMMAoGA1UECxMDQ1JMMRIwEAYDVQQDEwljcmwxMjdfMjkwgYeggYSggYGGf2xkYXA6Ly8yMTAuNzQuNDEuODc6Mzg5L0NOPWNybDEyN18yOSxPVT1DUkwsTz1DRkNBIFRFU1QgQ0EsQz1DTj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwDQYJKoZIhvcNAQEFBQADgYEAgoM7mQnlC3Fw4EQBRPfDS7SYxMcmkRkcq+NDDRqZ7akYHRt8xJSOFJ5HzlC11ucQrOyaC9rSqCfYPkS9vilyo0VVZJC5dhE9JwmZxDt80E3jHPW53qW/6sfkhNH5GeZAPDpFqr4yPinZC4yXBwnCaoesFJbCkKzh/VVEVMKqHkAxgd0wgdoCAQEwODAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENBAhBwgsm3ecNvYUJ8KPilYx4wMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYAEAvjB6do6WqUy74jhU7NiWnnXgbhmeNAA7CKBujZGdAuM7jZ9I6eUMZJ6PbDZjTwHoXokLzWCrWKoh68eCQwqiUcJBZHFMhrf16NKCy0AvSJ+tiwn2IxEoSiZll3WOZxrz2p/Ww1t13glm456agpYdGFd4e8tBDC0L592zoXCQw==";
        String srcMsg="756056415|123";
        NetSignServer nss = new NetSignServer();
         int verifyCode=-1;
        try
        {
            
           // The return value of NSDetachedVerify is not used; the outcome is read afterwards
           // through getLastErrnum.
           nss.NSDetachedVerify( signMsg.getBytes("GBK") , srcMsg.getBytes("GBK"));

           verifyCode=nss.getLastErrnum();

        // A negative code is treated as failure, and zero or positive codes fall to the else
        // branch, which prints the code.
        if (verifyCode < 0)
        {
           System.out.print("商户端验证签名失败：return code:" + verifyCode);
           return;
        }
        else
           System.out.println("lin xiaoyu shit" + verifyCode);
        }
        catch (UnsupportedEncodingException e)
        {
            // Only the getBytes calls throw this exception; the handler prints the stack trace and
            // the method then ends without reporting a code.
            e.printStackTrace();
        }
    }
}
