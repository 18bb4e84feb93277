/*
 * Parses an XML reply text into a return code, an error message, a signature string and name/value
 * results, keeping them in fields that the getters read afterwards. parseXML builds a DOM tree
 * with external entities turned off and takes the first opRep element. It walks that element's
 * direct children and hands opResult and opResultSet children to retriveOpResult and
 * retriveOpResultSet, which turn child elements into NamedValue lists. It then reads the first
 * signData element in the document. Each failure sets lastErr and returns -1, and success returns
 * 0.
 */
package com.bravero.netpay.b2cAPI;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** 
 * <p>标题:操作响应类 </p> 
 * <p>描述:用于解析标准XML的响应报文 </p> 
 * <p>功能:解析XML文本,获得其中数据,包括:retCode(返回码),errMsg(错误描述),
 * 解析后的请求结果:opResult、opResultSet </p> 
 */ 

public class B2COPReply {
    // Xml响应包中分解出来的公共返回码
    private String              retCode;

    // Xml响应包中分解出来的错误描述
    private String              errMsg;

    // 最后一次操作的错误描述
    private String              lastErr;

    // Xml响应包中分解出来的数字签名
    private String              signData;

    // Xml格式的响应报文
    String                      opRepData;

    // opResult 数据集的数据内容
    private OpResult            result    = new OpResult();

    // opResultSet 数据的内容
    private OpResultSet         resultSet = new OpResultSet();

    /**构造函数*/
    public B2COPReply() {
    }

    /**
     * 解析Xml响应报文
     * @param xmlContent 报文数据内容
     * @return 0-正确解析报文 -1-解析XML出现错误
     */
    public int parseXML(String xmlContent) {

        // Fields are overwritten only when the matching element is present, so reusing one
        // instance keeps retCode, errMsg or results from an earlier reply when the new reply lacks
        // them.
        try {
            Document doc = null;
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            df.setFeature("http://xml.org/sax/features/external-general-entities", false);
            df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            df.setExpandEntityReferences(false);
            // The features are set on the factory, so they apply to the builder created here; a
            // parser that rejects one of them throws, and that ends in the outer catch.
            DocumentBuilder builder = df.newDocumentBuilder();
            try {
                // The text is already decoded, so it is read as characters and the encoding in
                // the XML declaration is ignored.
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlContent));
                doc = builder.parse(inputSource);
            } catch (Exception se) {
                System.out.println("Not properly parsed: " + se.toString());
                lastErr = "Not properly parsed: " + se.toString();
                // The parser's message is kept in lastErr, so a malformed reply can be told apart
                // from a structural error by its "Not properly parsed" prefix.
                return -1;
            }

            if(doc == null) {
                lastErr = "解析器错误";
                return -1;
            }
            // getElementsByTagName searches the whole tree in document order, so opRep need not be
            // the root element; when there are several, only the first is read.
            NodeList nodeList = doc.getElementsByTagName("opRep");
            if(nodeList == null || nodeList.getLength() == 0) {
                lastErr = "XML包格式错：找不到节点opRep";
                return -1;
            }
            // 现在只有一个节点opRep
            Node node = nodeList.item(0);

            // 检查 opRep 下是否包含期望的节点
            String name = node.getNodeName();
            if (!name.equals("opRep")) { // 没有opRep节点出错
                lastErr = "XML包格式错：找不到节点opRep";
                return -1;
            }
            nodeList = node.getChildNodes();
            // Only direct children of opRep are examined: whitespace text between tags fails the
            // element check, and unknown element names are ignored. A repeated retCode or errMsg
            // keeps the last one.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node aNode = nodeList.item(i);
                if (aNode.getNodeType() == Node.ELEMENT_NODE) {// 判断节点类型
                    if (aNode.getNodeName().equals("retCode")) {
                        // An empty element such as <retCode/> has no first child and reads as "".
                        Node cnode = aNode.getFirstChild();
                        retCode = cnode == null ? "" : cnode.getNodeValue();
                    } else if (aNode.getNodeName().equals("errMsg")) {
                        Node cnode = aNode.getFirstChild();
                        errMsg = cnode == null ? "" : cnode.getNodeValue();
                    } else if (aNode.getNodeName().equals("opResult")) {
                        // Clearing empties the OpResult object that getOpResult returned earlier,
                        // so a caller still holding it sees it become empty; only then is the
                        // field pointed at a fresh object.
                        releaseOpResult();
                        result = retriveOpResult(aNode);
                    } else if (aNode.getNodeName().equals("opResultSet")) {
                        releaseOpResultSet();
                        resultSet = retriveOpResultSet(aNode);
                    }
                }
            }
            // This search also covers nested elements, so the first signData in document order is
            // taken, even one inside an opResult as in the sample in main.
            nodeList = doc.getElementsByTagName("signData");
            if(nodeList == null || nodeList.getLength() == 0) {
                lastErr = "XML包格式错：找不到节点signData";
                return -1;
            }
            // 现在只有一个节点signData
            node = nodeList.item(0);

            // 检查 signData 是否正确
            name = node.getNodeName();
            if (!name.equals("signData")) { // 没有signData节点出错
                lastErr = "XML包格式错：找不到节点signData";
                return -1;
            }

            // An empty <signData/> has no first child, so this throws and ends in the outer catch.
            Node cnode = node.getFirstChild();
            // Only the first child's value is kept; if that child is an element rather than text,
            // getNodeValue gives null.
            signData = cnode.getNodeValue();
            return 0;

        } catch (Exception e) {
            // This catches everything outside the inner parse catch, including setFeature failures
            // and an empty signData.
            System.out.println(e.toString());
            // Every failure outside the parse step ends with this single message, and the
            // exception text goes only to standard output.
            lastErr = "未知错误";
            return -1;
        }
    }

    /** 
     * retriveOpResult()
     * 读取指定的节点Node，并将其信息塞入到OpResult对象中来。 
     * 
     * @param node 指定的解析节点Node
     * @return OpResult 读取输出的参数对象
     */
    public OpResult retriveOpResult(Node node) {
        // Each element child with at least one child node becomes a NamedValue made of its tag
        // name and its first child's value. Empty elements such as <a/> are dropped, and duplicate
        // names are all kept in document order.
        OpResult tmpResult = new OpResult();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                String name = aNode.getNodeName();
                Node cnode = aNode.getFirstChild();
                if (cnode != null) {
                    String value = cnode.getNodeValue();
                    NamedValue nv = new NamedValue(name, value);
                    tmpResult.addNamedValue(nv);
                }
            }
        }
        return tmpResult;
    }

    /** 
     * retriveOpResultSet() 
     * 读取指定的节点Node，并将其信息塞入到OpResultSet对象中来。 
     * 
     * @param node 指定的解析节点Node
     * @return OpResultSet 读取输出的参数对象集合
     */
    public OpResultSet retriveOpResultSet(Node node) {
        OpResultSet tmpResultSet = new OpResultSet();
        OpResult tmpResult;
        NodeList nodeList = node.getChildNodes();
        // Each element child becomes one OpResult whatever its tag name, so rows keep their order
        // from the reply; a row whose fields are all empty becomes an empty OpResult.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                tmpResult = retriveOpResult(aNode);
                tmpResultSet.addOpResult(tmpResult);
            }
        }
        return tmpResultSet;
    }

    /**
     * 清空 result
     */
    private void releaseOpResult() {
        result.releaseAll();
    }

    /**
     * 清空 resultSet
     */
    private void releaseOpResultSet() {
        resultSet.releaseAll();
    }

    /**
     * 得到错误描述
     * @return String 错误描述
     */
    public String getErrorMessage() {
        return errMsg;
    }

    /**
     * 得到错误描述
     * @return String 最后一次错误描述
     */
    public String getLastErr() {
        // Holds the reason for the latest failed parseXML; a later successful parse does not clear
        // it.
        return lastErr;
    }

    /**
     * 得到返回码，该值代表操作结果主要码
     * @return String 返回码
     */
    public String getRetCode() {
        return retCode;
    }

    /**
     * 得到数字签名
     * @return String 数字签名串
     */
    public String getSignData() {
        return signData;
    }

    /**
     * 得到result:opResult 数据集的数据内容
     * @return OpResult 数据集的数据内容
     */
    public OpResult getOpResult() {
        return result;
    }

    /**
     * 获得resultSet:opResultSet 数据的内容
     * @return OpResultSet opResultSet 数据的内容
     */
    public OpResultSet getOpResultSet() {
        return resultSet;
    }

    public static void main(String[] args) {

        B2COPReply reply = new B2COPReply();
        // The sample has no signData directly under opRep, but the one inside opResult is found by
        // the document-wide search, so this parse returns 0.
        reply.parseXML("<?xml version=\"1.0\" encoding = \"GB2312\"?>"
                       + "<BEAB2C>"
                       + "\t<opRep>"
                       + "\t\t<retCode>返回码</retCode>"
                       + "\t\t<errMsg>错误描述</errMsg>"
                       + "\t\t<opResultSet>"
                       + "<opResult>"
                       + "\t\t\t<merchantID>商户号</merchantID >"
                       + "\t\t\t<settAccount>结算账号</settAccount>"
                       + "\t\t\t<accountName>账户名称</accountName>"
                       + "\t\t\t<currType>币种</currType>"
                       + "\t\t\t<currBalance>当前余额</currBalance>"
                       + "\t\t\t<validBalance>可用余额</validBalance>"
                       + "\t\t\t<signData>签名数据</signData> <!--对以上6项数据进行签名-->"
                       + "\t\t\t<cert>证书</cert>"
                       + "\t\t</opResult>"
                       + "\t</opResultSet>"
                       + "</opRep>"
                       + "</BEAB2C>");
        System.out.println(reply.toString());
    }
}
