/*
 * Builds a SOAP 1.1 request from a method name and a parameter map, adds a credential header,
 * posts it over HTTP and returns the response as a string. Any exception while building or calling
 * is logged and gives a null result.
 */
package com.torvovik.zhongyue.webservice;

import com.torvovik.zhongyue.util.MyLog;

import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebServieUtil {
	

	/**
	 * 调用WebService，返回结果字符串，出错时返回null
	 */
	public static String invoke(String nameSpace,String methodName,String httpUrl,Map<String,Object> params){  
        String result = null;  
        try {  
            SoapObject request= new SoapObject(nameSpace,methodName);  
              
            if(params!=null){//传进的参数添加到对应的属性  
                Iterator<String> key=params.keySet().iterator();  
                while (key.hasNext()) {  
                    Object obj=key.next();  
                    // Each key and value is sent as its toString text; a null value throws, and
                    // the catch turns that into a null result.
                    request.addProperty(obj.toString(),params.get(obj).toString());  
                }  
            }  
            //添加验证的soapheader
            Element user = new Element().createElement(nameSpace, "UserName");
            user.addChild(Node.TEXT, "YOUR_USERNAME");
            Element pass = new Element().createElement(nameSpace, "Password");
            pass.addChild(Node.TEXT, "YOUR_PASSWORD");

            Element[] icechances_header = new Element[1];
            // The header nests the UserName and Password elements inside one CredentialSoapHeader
            // element in the given namespace.
            icechances_header[0]=new Element().createElement(nameSpace, "CredentialSoapHeader");
            icechances_header[0].addChild(Node.ELEMENT, user);
            icechances_header[0].addChild(Node.ELEMENT, pass);
            
            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            
            soapEnvelope.headerOut = icechances_header;

            
            soapEnvelope.bodyOut = request;
            soapEnvelope.dotNet = true;//.net默认的必须要设置成true
            soapEnvelope.setOutputSoapObject(request);  
            // The timeout is 30000 ms.
            HttpTransportSE httpTransportSE=new HttpTransportSE(httpUrl,30000);  
            httpTransportSE.debug=true;  
            
            httpTransportSE.call(nameSpace+methodName, soapEnvelope);  
            Object response =  soapEnvelope.getResponse();
            result=response.toString();  
        } catch (Exception e) {  
        	MyLog.e("WebService通信状态", "异常");
            e.printStackTrace(); 
        }  
        return result;  
    }
}
