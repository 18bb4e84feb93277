/*
 * Signs merchant requests, sends them to the bank's API and checks the bank's signature on each
 * reply, for four operations: order status query, order detail query over a time range, refund,
 * and reconciliation for a past day. One of the initialize or force_initialize methods must
 * succeed first. It loads the configuration into shared static settings, opens the append-mode log
 * and sets up signing. Each operation method then checks its arguments, builds XML with
 * B2COPRequest, logs it and hands it to executeOperation, which signs, posts and verifies. The
 * verified response goes to B2COPReply, and failures return null with the reason left in lastErr.
 * Static helpers validate dates and amounts and replace substrings.
 */
package com.bravero.netpay.b2cAPI;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>通信组件类：<p>
 * <p>
 * 该组件完成与银行服务器端的HTTP/HTTPS通讯功能，并对请求报文签名、对回应报文验签。<br>
 * 实现功能：<br>
 * <ul>
 * <li>▲ 根据订单号查询单笔订单的交易状态；</li>
 * <li>▲ 按时间段查询订单明细；</li>
 * <li>▲ 商户退款；</li>
 * <li>▲ 商户对账，对账日期必须早于当前日期；</li>
 * </ul>
 * <p>
 */
public class HZBANKB2CClient {
    /**
     * Configuration, the log writer and the initialized flag live in static fields of
     * BRAVEROSetting, so every instance of this client shares them. lastErr and the connection are
     * per instance.
     */
    private String lastErr;

    /**
     * 返回最后的错误信息
     */
    public String getLastErr() {
         return lastErr;
    }

    /**
     * <p>
     * 初始化配置组件
     * <p>
     * to configure the object.<br>
     * it have to be invoked first.<p>
     *
     * @param cfgPath
     *            properties file path
     * @return 成功-0 else- 错误代码 <p>
     * 任何参数变更后的,请调用一次force_initialize()
     */
    synchronized public int initialize(String cfgPath) {
        // The flag is static, so once any instance has initialized, this returns 0 without reading
        // cfgPath; a changed file only takes effect through force_initialize.
        if (BRAVEROSetting.isAPIInitialize) {
            //if already initialized, return ok.
             return 0;
        }
        int ret;
        //parse configuration file.
        BRAVEROSetting cfg=new BRAVEROSetting();
        // A nonzero parse code is returned unchanged with the parser's message copied to lastErr;
        // the log and signing steps are then skipped and the initialized flag is left as it was.
        ret=cfg.parseXML(cfgPath);
        if (ret != 0) {
            lastErr=cfg.GetLastErr();
            return ret;
        }
        //初始化 LogWriter
        if (BRAVEROSetting.EnableLog == true) {
            String logfName=BRAVEROSetting.LogPath + "//BraveroB2CAPILog.log";
            try {
                // Opened in append mode, so entries from earlier runs are kept; a writer left from
                // an earlier initialization is closed first. If it cannot be opened,
                // initialization returns -1 before the signing check runs.
                if (BRAVEROSetting.logWriter != null) BRAVEROSetting.logWriter.close();
                BRAVEROSetting.logWriter=new FileWriter(logfName, true);
            } catch (Exception e) {
                BRAVEROSetting.logWriter=null;
                return -1;
            }
        }
        // log() writes only when a writer is set, so with logging disabled and no earlier writer
        // this call does nothing.
        log("API Initialize","解析配置文件", "初始化成功");
        //初始化签名控件
        try {
            // Exceptions from the constructor are swallowed; success is judged only by the static
            // isAPIPropertySetted flag checked next, so a failure surfaces as 签名控件初始化失败 and not as
            // an exception.
            new NetSignServer();
        } catch(Exception e){
        }
        if (NetSignServer.isAPIPropertySetted == false) {
            lastErr="签名控件初始化失败";
            return -1;
        }
        // Set last, so executeOperation refuses to run until configuration, log and signing setup
        // have all passed.
        BRAVEROSetting.isAPIInitialize=true;
        return 0;
    }

    /**
    * <p>
    * 强制初始化配置组件(覆盖)
    * <p>
    * to configure the object.<br>
    * it have to be invoked first.<p>
    *
    * @param cfgPath
    *            properties file path
    * @return 成功-0 else- 错误代码 <p>
    * 任何参数变更后的,请调用一次force_initialize()
    */
   synchronized public int force_initialize(String cfgPath) {
       // Same steps as initialize(String) without the already-initialized shortcut, so each call
       // rereads the file and replaces the shared settings and log writer.
       int ret;
       //parse configuration file.
       BRAVEROSetting cfg=new BRAVEROSetting();
       ret=cfg.parseXML(cfgPath);
       if (ret != 0) {
           lastErr=cfg.GetLastErr();
           return ret;
       }
       //初始化 LogWriter
       if (BRAVEROSetting.EnableLog == true) {
           String logfName=BRAVEROSetting.LogPath + "//BraveroB2CAPILog.log";
           try {
               if (BRAVEROSetting.logWriter != null) BRAVEROSetting.logWriter.close();
               BRAVEROSetting.logWriter=new FileWriter(logfName, true);
           } catch (Exception e) {
               BRAVEROSetting.logWriter=null;
               return -1;
           }
       }

       log("API Initialize","解析配置文件", "初始化成功");

       //重置签名控件状态并重新初始化
       try {
           // Clearing the static flag first makes the check below reflect this construction only;
           // otherwise a flag left set by an earlier initialization would pass even if signing
           // setup now fails.
           NetSignServer.isAPIPropertySetted=false;
           new NetSignServer();
       } catch(Exception e){
       }
       if (NetSignServer.isAPIPropertySetted == false) {
           lastErr="签名控件初始化失败";
           return -1;
       }
       BRAVEROSetting.isAPIInitialize=true;
       return 0;
   }

    /**
     * <p>
     * 初始化配置组件
     * <p>
     * to configure the object.<br>
     * it have to be invoked first.<p>
     *
     * @param cfgInputStream
     *            properties inputstream
     * @return 成功-0 else- 错误代码 <p>
     * 任何参数变更后的,请调用一次force_initialize()
     */
    synchronized public int initialize(InputStream cfgInputStream) {
        // Same sequence as the path version, with the configuration read from a stream.
        if (BRAVEROSetting.isAPIInitialize) {
            //if already initialized, return ok.
            return 0;
        }
        int ret;
        //parse configuration file.
        BRAVEROSetting cfg=new BRAVEROSetting();
        ret=cfg.parseXML(cfgInputStream);
        if (ret != 0) {
            lastErr=cfg.GetLastErr();
            return ret;
        }
        //初始化 LogWriter
        if (BRAVEROSetting.EnableLog == true) {
            String logfName=BRAVEROSetting.LogPath + "//BraveroB2CAPILog.log";
            try {
                if (BRAVEROSetting.logWriter != null) BRAVEROSetting.logWriter.close();
                BRAVEROSetting.logWriter=new FileWriter(logfName, true);
            } catch (Exception e) {
                BRAVEROSetting.logWriter=null;
                return -1;
            }
        }
        log("API Initialize","解析配置文件", "初始化成功");
        //初始化签名控件
        try {
            new NetSignServer();
        } catch(Exception e){
        }
        if (NetSignServer.isAPIPropertySetted == false) {
            lastErr="签名控件初始化失败";
            return -1;
        }
        BRAVEROSetting.isAPIInitialize=true;
        return 0;
    }

    /**
     * <p>
     * 强制初始化配置组件(覆盖)
     * <p>
     * to configure the object.<br>
     * it have to be invoked first.<p>
     *
     * @param cfgInputStream
     *            properties inputstream
     * @return 成功-0 else- 错误代码 <p>
     * 任何参数变更后的,请调用一次force_initialize()
     */
    synchronized public int force_initialize(InputStream cfgInputStream) {
        int ret;
        //parse configuration file.
        BRAVEROSetting cfg=new BRAVEROSetting();
        ret=cfg.parseXML(cfgInputStream);
        if (ret != 0) {
            lastErr=cfg.GetLastErr();
            return ret;
        }
        //初始化 LogWriter
        if (BRAVEROSetting.EnableLog == true) {
            String logfName=BRAVEROSetting.LogPath + "//BraveroB2CAPILog.log";
            try {
                if (BRAVEROSetting.logWriter != null) BRAVEROSetting.logWriter.close();
                BRAVEROSetting.logWriter=new FileWriter(logfName, true);
            } catch (Exception e) {
                BRAVEROSetting.logWriter=null;
                return -1;
            }
        }

        log("API Initialize","解析配置文件", "初始化成功");

        //重置签名控件状态并重新初始化
        try {
            // As in the path version, the flag is cleared so that only this construction can set
            // it.
            NetSignServer.isAPIPropertySetted=false;
            new NetSignServer();
        } catch(Exception e){
        }
        if (NetSignServer.isAPIPropertySetted == false) {
            lastErr="签名控件初始化失败";
            return -1;
        }
        BRAVEROSetting.isAPIInitialize=true;
        return 0;
    }

    /**
     * Appends one tab-separated line: timestamp, operation name, bracketed action, then the
     * message, ending in CRLF. The write is flushed at once. With no writer open it returns
     * silently. A write error is stored in lastErr, replacing any error the caller had just set
     * there.
     */
    private void log(String dealName, String action, String msg) {
        try {
            if (BRAVEROSetting.logWriter == null) return;
            // A new formatter per call; the time comes from the local clock in the default time
            // zone.
            String tn=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String line=tn + "\t" + dealName + "\t[" + action + "]\t";
            BRAVEROSetting.logWriter.write(line);
            if (msg != null && msg.trim().length() != 0) {
                    // A null, empty or whitespace-only message leaves the line ending with the tab
                    // after the action.
                    BRAVEROSetting.logWriter.write(replace(replace(msg,"&lt;", "<"), "&gt;", ">"));
            }
            BRAVEROSetting.logWriter.write("\r\n");
            BRAVEROSetting.logWriter.flush();
        }catch (IOException ex) {
            lastErr="记录日志文件错误:" + ex.toString();
        }
    }

    /**
     * Created on this instance's first executeOperation and reused afterwards; the UseSSL value
     * read at creation stays in effect even if force_initialize later changes the setting.
     */
    private B2CConnection connection;
    /**
     * 发送请求数据 执行操作 并返回结果
     *
     * @param opName
     *            操作
     * @param reqData
     *            请求的数据
     * @return 返回String
     */
    public String executeOperation(String opName, String reqData) {
        String repContent=null;
        String content=null;
        try {
            // Checked on every call, so before a successful initialization nothing is signed or
            // sent and null is returned.
            if (BRAVEROSetting.isAPIInitialize == false) {
                lastErr="bravero API组件未初始化或初始化失败，请重新初始化";
                return null;
            }
            //拼接请求地址及URL编码后的请求数据
            String fullURL=BRAVEROSetting.ApiURL + "?dse_operationName=" + opName;
            // reqData is URL encoded in GBK, the charset its signature covers. opName above is
            // appended without encoding.
            content="&reqData=" + URLEncoder.encode(reqData, "GBK");

            if (connection == null) {
                connection=new B2CConnection(BRAVEROSetting.UseSSL);
            }
            //签名部分
            NetSignServer netSignServer=new NetSignServer();
            // The signature covers the GBK bytes of the raw reqData, the same text placed
            // URL-encoded in content above.
            netSignServer.NSSetPlainText(reqData.getBytes("GBK"));
            String DN=BRAVEROSetting.MerchantCertDN;
            // Detached signature made with the merchant certificate named by the configured DN; a
            // negative getLastErrnum marks failure.
            byte[] signData=netSignServer.NSDetachedSign(DN);
            if (netSignServer.getLastErrnum()<0) {
                lastErr="商户端签名失败";
                return null;
            }
            // The signature bytes are read as a GBK string and URL-encoded with the platform
            // default charset, then appended as the last request parameter.
            content=content + "&signData=" + URLEncoder.encode(new String(signData,"GBK"));
            netSignServer=null;

            // Posts content to fullURL over the shared connection; a null result is reported as a
            // communication error.
            repContent=connection.sendAndReceive(fullURL, content);

            if (repContent == null) {
                lastErr="通讯异常!";
                return null;
            }

            //从返回的结果中解析出数字签名及报文字段以供签名验证
            repContent.replace('\r', ' ');
            repContent.replace('\n', ' ');
            // Trimming removes surrounding whitespace before the tags are searched for.
            repContent=repContent.trim();
            int begIndex=repContent.indexOf("<opRep>");
            int endIndex=repContent.indexOf("</opRep>");
            // The signed part runs from "<opRep>" through the end of "</opRep>", hence +8, the
            // closing tag's length. When the opening tag is absent, indexOf gives -1 and substring
            // throws, which the catch below turns into a null result.
            String origData=repContent.substring(begIndex, endIndex+8);

            begIndex=repContent.indexOf("<signData>");
            endIndex=repContent.indexOf("</signData>");
            // +10 skips the "<signData>" tag itself. Example: for "<signData>XYZ</signData>" at
            // index 0, begIndex is 0 and endIndex 13, so substring(10,13) yields "XYZ".
            String signMsg=repContent.substring(begIndex+10, endIndex);
            //验证银行签名
            netSignServer=new NetSignServer();
            // Checks the bank's detached signature against the exact opRep text, tags included,
            // both as GBK bytes.
            netSignServer.NSDetachedVerify(signMsg.getBytes("GBK"), origData.getBytes("GBK"));
            // On success the whole trimmed response, not only the opRep part, is returned for
            // B2COPReply to parse.
            if (netSignServer.getLastErrnum() >= 0) return repContent;
            // The response is escaped to &lt; and &gt; here. log() reverses that when lastErr is
            // written to the log file.
            lastErr="验证银行签名失败；response xml:" + replace(replace(repContent, "<", "&lt;"),">", "&gt;");
            return null;
        } catch (Exception e) {
            // The raw response is printed to standard output only if it had arrived before the
            // exception; lastErr holds the exception text.
            if (repContent != null) System.out.println("repXML:" + repContent);
            lastErr="method executeOperation exception" + e.toString();
            return null;
        }
    }

    //根据订单号进行交易状态的查询
    /**
     * 根据订单号进行交易状态的查询
     *
     */
    public B2COPReply queryOrder(String OrderId) {
        // Whitespace-only ids count as empty, but a non-empty id is sent untrimmed.
        if (OrderId == null || OrderId.trim().length() == 0) {
            lastErr="订单号输入不能为空";
            log("支付接口查询", "交易请求信息", "订单号输入不能为空");
            return null;
        }
        B2COPRequest req=new B2COPRequest();
        req.addParam("orderId", OrderId);
        req.setOpName("PY8001");
        // A null from getXML is treated as a packing error and nothing is sent.
        String xml=req.getXML();
        if (xml == null) {
            lastErr="请求数据组包错误";
            log("支付接口查询", "交易请求信息", "请求数据组包错误");
            return null;
        }
        log("支付接口查询", "交易请求报文", xml);
        // The operation code appears twice, in setOpName and here, where it becomes
        // dse_operationName in the URL; each operation method passes the same code to both.
        String repXML=executeOperation("PY8001", xml);

        if (repXML == null) {
            log("支付接口查询", "交易返回信息", "ERROR:" + lastErr);
            return null;
        }

        B2COPReply reply=new B2COPReply();
        // Any nonzero result rejects the reply; its return code and parser message are logged and
        // null is returned.
        int ret=reply.parseXML(repXML);
        if (ret != 0) {
            lastErr=reply.getLastErr();
            log("支付接口查询", "交易返回信息", "RETURN:" + reply.getRetCode() + " |ERROR:" + reply.getLastErr());
            return null;
        }
        // The full response is logged only on success; failure paths log only the error text.
        log("支付接口查询", "交易返回报文", repXML);
        return reply;
    }


    /**
     * 查询订单明细情况
     */
    public B2COPReply queryOrderDetail(String beginTime, String endTime, int flag, int begIndex, String begOrder, String endOrder ) {
        // The times are checked only for presence; their format is not checked and they are sent
        // as given.
        if (beginTime == null || beginTime.trim().length() == 0) {
            lastErr="查询起始时间不能为空";
            log("支付接口查询(明细查询)", "交易请求信息", "查询起始时间不能为空");
            return null;
        }
        if (endTime == null || endTime.trim().length() == 0) {
            lastErr="查询结束时间不能为空";
            log("支付接口查询(明细查询)", "交易请求信息", "查询结束时间不能为空");
            return null;
        }
        // Only 0, 1 or 2 pass; for example 3 or -1 is rejected before any request is built.
        if (flag<0 || flag>2) {
            lastErr="查询订单状态有误";
            log("支付接口查询(明细查询)", "交易请求信息", "查询订单状态有误:" + flag);
            return null;
        }
        // The pairing is enforced one way only: endOrder without begOrder is allowed, begOrder
        // without endOrder is not. Null bounds are passed to addParam as null.
        if (begOrder!=null && endOrder == null) {
            lastErr="当起始订单号不为空时,结束订单也不请请允许为空";
            log("支付接口查询(明细查询)", "交易请求信息", "当起始订单号不为空时,结束订单也不请请允许为空:");
            return null;
        }

        B2COPRequest req=new B2COPRequest();
        req.addParam("begTime", beginTime);
        req.addParam("endTime", endTime);
        req.addParam("flag", String.valueOf(flag));
        // begIndex is sent as a decimal string with no range check.
        req.addParam("begIndex", String.valueOf(begIndex));
        req.addParam("begOrder", begOrder);
        req.addParam("endOrder", endOrder);
        req.setOpName("PY8002");

        String xml=req.getXML();
        if (xml == null) {
            lastErr="请求数据组包错误";
            log("支付接口查询(明细查询)", "交易请求信息", "请求数据组包错误");
            return null;
        }
        log("支付接口查询(明细查询)", "交易请求报文", xml);
        String repXML=executeOperation("PY8002", xml);

        if (repXML == null) {
            log("支付接口查询(明细查询)", "交易返回信息", "ERROR:" + lastErr);
            return null;
        }

        B2COPReply reply=new B2COPReply();
        int ret=reply.parseXML(repXML);
        if (ret != 0) {
            lastErr=reply.getLastErr();
            log("支付接口查询(明细查询)", "交易返回信息", "RETURN:" + reply.getRetCode() + " |ERROR:" + reply.getLastErr());
            return null;
        }

        log("支付接口查询(明细查询)", "交易返回报文", repXML);
        return reply;

    }

    /**
     * 商户退款
     *
     */
    public B2COPReply Refund(String operator,String flow,String order,String date,String amount) {
        // Checks run in order and stop at the first failure, each setting lastErr and logging the
        // same reason.
        if (operator == null || operator.trim().length() == 0) {
            lastErr="操作员号不能为空";
            log("商户退款", "交易请求信息", "操作员号不能为空");

            return null;
        }
        if (flow == null || flow.trim().length() == 0) {
            lastErr="退款流水号输入不能为空";
            log("商户退款", "交易请求信息", "退款流水号输入不能为空");
            return null;
        }
        if (order == null || order.trim().length() == 0) {
            lastErr="退款订单号输入不能为空";
            log("商户退款", "交易请求信息", "退款订单号输入不能为空");
            return null;
        }
        // date must be exactly eight digits forming a real calendar date in yyyyMMdd form; null
        // fails too.
        if (!isValidDate(date,"yyyyMMdd")) {
            lastErr="订单时间输入参数错误";
            log("商户退款", "交易请求信息", "订单时间输入参数错误");
            return null;
        }
        // moneyCheck also rejects null; this earlier check only gives a more specific message.
        if (amount == null) {
            lastErr="退款金额不能为空";
            log("商户退款", "交易请求信息", "退款金额不能为空");
            return null;
        }
        if (!moneyCheck(amount)) {
            lastErr="退款金额输入不合法";
            log("商户退款", "交易请求信息", "退款金额输入不合法");
            return null;
        }
        // moneyCheck accepts zero and negatives, for example "0.00" or "-1", so the positive
        // amount rule is enforced here.
        if (Double.parseDouble(amount) <= 0) {
            lastErr="退款金额输入不合法";
            log("商户退款", "交易请求信息", "退款金额输入不合法");
            return null;
        }
        B2COPRequest req=new B2COPRequest();
        req.addParam("userId", operator);
        req.addParam("flow", flow);
        req.addParam("order", order);
        req.addParam("date", date);
        // amount is sent exactly as passed, without the trimming moneyCheck applied while checking
        // it.
        req.addParam("amount", amount);
        req.setOpName("PY8007");

        String xml=req.getXML();
        if (xml == null) {
            lastErr="请求数据组包错误";
            log("商户退款", "交易请求信息", "请求数据组包错误");
            return null;
        }
        log("商户退款", "交易请求报文", xml);
        String repXML=executeOperation("PY8007", xml);

        if (repXML == null) {
            log("商户退款", "交易返回信息", "ERROR:" + lastErr);
            return null;
        }

        B2COPReply reply=new B2COPReply();
        int ret=reply.parseXML(repXML);
        if (ret != 0) {
            lastErr=reply.getLastErr();
            log("商户退款", "交易返回信息", "RETURN:" + reply.getRetCode() + " |ERROR:" + reply.getLastErr());
            return null;
        }

        log("商户退款", "交易返回报文", repXML);
        return reply;
    }

    /**
     * 商户对账
     *
     */
    public B2COPReply checkOrderDate(String checkDate) {
        // Today's date in yyyyMMdd form, from the local clock and default time zone.
        SimpleDateFormat SDF=new SimpleDateFormat("yyyyMMdd");
        String checkTempDate=SDF.format(new Date());
        if (checkDate == null || checkDate.trim().length() == 0) {
            lastErr="对账日期不能为空";
            log("商户对账", "交易请求信息", "对账日期不能为空");

            return null;
        }
        if (!isValidDate(checkDate,"yyyyMMdd")) {
            lastErr="对账日期输入参数错误";
            log("商户对账", "交易请求信息", "对账日期输入有误");
            return null;
        }
        // Both values are eight-digit yyyyMMdd numbers, so integer order matches calendar order,
        // and isValidDate has already ensured the parse succeeds. Equality is rejected too, so
        // only days before today pass.
        if (Integer.parseInt(checkDate) >= Integer.parseInt(checkTempDate)) {
            lastErr="对账日期必须早于当前日期";
            log("商户对账", "交易请求信息", "对账日期必须早于当前日期");
            return null;
        }

        B2COPRequest req=new B2COPRequest();
        req.addParam("checkDate", checkDate);
        req.setOpName("PY8009");

        String xml=req.getXML();
        if (xml == null) {
            lastErr="请求数据组包错误";
            log("商户对账", "交易请求信息", "请求数据组包错误");
            return null;
        }
        log("商户对账", "交易请求报文", xml);
        String repXML=executeOperation("PY8009", xml);

        if (repXML == null) {
            log("商户对账", "交易返回信息", "ERROR:" + lastErr);
            return null;
        }

        B2COPReply reply=new B2COPReply();
        int ret=reply.parseXML(repXML);
        if (ret != 0) {
            lastErr=reply.getLastErr();
            log("商户对账", "交易返回信息", "RETURN:" + reply.getRetCode() + " |ERROR:" + reply.getLastErr());
            return null;
        }

        log("商户对账", "交易返回报文", repXML);
        return reply;
    }

    /** 校验日期格式 */

    public static boolean isValidDate(String dateStr, String pattern) {
        SimpleDateFormat sdf=new SimpleDateFormat(pattern);
        String s="0123456789";
        // The length must equal the pattern's length, so "yyyyMMdd" requires exactly eight
        // characters.
        if (dateStr == null || dateStr.length() != pattern.length()) return false;
        // Each character must be an ASCII digit, so a pattern that contains separators can never
        // match.
        for (int i=0; i<dateStr.length(); i++) {
            if (s.indexOf(dateStr.substring(i,i+1)) == -1) return false;

        }
        try {
            // Strict parsing rejects out-of-range fields such as month 13 or day 32, which lenient
            // mode would roll into a later month or year.
            sdf.setLenient(false);
            sdf.parse(dateStr);
        } catch (ParseException ex) {
            return false;
        }
        return true;
    }

    /** 检查金额格式 首位为0时其后必须为小数点 最多只能2位小数 */
    public static boolean moneyCheck(String moneyString) {
        if (moneyString == null) {
            return false;
        }
        String stringTemp=moneyString.trim();
        try {
            // The trimmed text must parse as a float; empty or blank input fails here, so
            // substring(0,1) below never runs on an empty string.
            Float.parseFloat(stringTemp);
        } catch (NumberFormatException e) {
            return false;
        }

        int stringlength=stringTemp.length();
        if (stringTemp.indexOf(".") != -1) {
            int dot=stringTemp.indexOf(".");
            // Length minus the dot's index counts the dot plus the digits after it, so more than 3
            // means over two decimals. Example: "12.345" gives 6-2=4 and is rejected; "12.34"
            // gives 3 and passes.
            if (stringlength-dot >3) {
                    return false;
            }
        }
        // A leading zero must be the whole value or be followed by a dot: "0" and "0.5" pass, "05"
        // fails.
        if ((stringTemp.substring(0,1)).equals("0")) {
            if (stringlength != 1) {
                if (!(stringTemp.substring(1,2)).equals(".")) {
                     return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 替换字符串中的特定字符
     *
     * @param strSource
     *            原始字符串
     * @param strFrom
     *            准备替换的字符
     * @param strTo
     *            Replace the character
     * @return 替换后的新字符串
     */
    public static String replace(String strSource, String strFrom, String strTo) {
        String strDest="";

        int intFromLen=strFrom.length();
        int intPos;

        // Replaces every non-overlapping match from left to right, and inserted text is not
        // rescanned. For example, replace("a<b<c", "<", "&lt;") gives "a&lt;b&lt;c".
        while ((intPos=strSource.indexOf(strFrom)) != -1) {
            strDest=strDest + strSource.substring(0, intPos);
            strDest=strDest + strTo;
            strSource=strSource.substring(intPos+intFromLen);
        }

        // The text after the last match is appended unchanged, or the whole source when there is
        // no match.
        strDest=strDest + strSource;
        return strDest;
    }

}
