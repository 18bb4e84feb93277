/*
 * Collects an operation name and ordered name/value parameters, then builds a request XML string.
 * Its reqParam element holds the merchant ID from BRAVEROSetting followed by each parameter as its
 * own element. getXML returns null until setOpName has been given a non-null name. Parameter
 * values are escaped, while parameter names are used as tag names as they are.
 */
package com.bravero.netpay.b2cAPI;

import java.util.Vector;

/**
 * <p>标题: 操作请求类</p>
 * <p>描述: 组装标准请求XML报文</p>
 */
public class B2COPRequest {
	// 操作名
    private String opName;
	
	// 请求参数
    class RequestParam {
        public String paramName;
        public String paramValue;
        public RequestParam (String na, String va) {
            this.paramName = na;
			// A null value becomes an empty string, which keeps escapeXml from being called on
			// null and yields an empty element such as <a></a>.
			if(va == null) {
				this.paramValue = "";
			} else {
				this.paramValue = va;
           	}
        }
    }
    /**
     * RequestParam entries in insertion order; duplicate names are kept and each becomes its own
     * element.
     */
    private Vector params;
    
	/**构造函数*/
    public B2COPRequest() {
        this.params = new Vector(20);
    }
    /**
     * 设置操作名的内部接口
     * @param name操作名
     */
    public void setOpName(String name) {
        this.opName = name;
    }
    /**
     * 添加参数的内部接口
     * @param paramName参数名,paramValue参数值
     */
    public void addParam(String paramName , String paramValue) {
        this.params.add(new RequestParam(paramName, paramValue));
    }
    /**
     * 得到Xml包内容
     * @return 如果opName为空，返回null；否则返回 XML内容
     */
    public String getXML() {
        if(this.opName == null)
            return null;
        return this.createRequestXML(this.opName, this.params);
    }
    /**
     * 组装XML内容
     * @param opN(操作名),param(参数)
     * @return 返回XML内容
     */
    private String createRequestXML(String opN, Vector params) {
        StringBuffer sBuffer = new StringBuffer();
        // The declaration names gb2312, so the string should be turned into bytes with that
        // charset for the declaration to match the content.
        sBuffer.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
        sBuffer.append("<HZBANKB2C>");
        sBuffer.append("<reqParam>");

        sBuffer.append("<merchantID>" + BRAVEROSetting.MerchantID + "</merchantID>");
        for(int i = 0; i < params.size(); i++) {
            RequestParam par = (RequestParam)params.elementAt(i);
            // For example, the value a<b&c is written as a&lt;b&amp;c.
            sBuffer.append("<" + par.paramName + ">" + escapeXml(par.paramValue) + "</" + par.paramName + ">");
        }
        sBuffer.append("</reqParam>");
        sBuffer.append("</HZBANKB2C>");

        String xmlcontent = sBuffer.toString();
        sBuffer = null;
        return xmlcontent;
    }

    /** 转义参数值中的XML特殊字符 */
    private static String escapeXml(String value) {
        // "&" must be replaced first. Otherwise the "&" in "&lt;" would be escaped again, turning
        // "<" into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
