/*
 * A small replacement for ksoap2 (no registry here serves it), written from what
 * webservice/WebServieUtil calls: a SOAP 1.1 envelope written with kXML2 and its reply read back.
 */
package org.ksoap2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Element[] headerOut;
	public Object bodyOut;
	/** Kept for callers: properties are always written in the method's namespace, as .NET expects. */
	public boolean dotNet;
	/** Children of the reply's response element: a String, or a SoapObject ("anyType{}" when empty). */
	protected Vector<Object> bodyIn;

	public SoapEnvelope(int version) {
	}

	/** The request as UTF-8 bytes: header elements, then bodyOut (a SoapObject). */
	public byte[] write() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		KXmlSerializer xw = new KXmlSerializer();
		xw.setOutput(out, "UTF-8");
		xw.startDocument("UTF-8", null);
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope").startTag(ENV, "Header");
		if (headerOut != null)
			for (Element e : headerOut)
				e.write(xw);
		xw.endTag(ENV, "Header").startTag(ENV, "Body");
		((SoapObject) bodyOut).write(xw);
		xw.endTag(ENV, "Body").endTag(ENV, "Envelope");
		xw.endDocument();
		return out.toByteArray();
	}

	/** Reads a reply; a Fault in the Body throws. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		KXmlParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int e;
		while ((e = p.next()) != XmlPullParser.START_TAG || !"Body".equals(p.getName()) || !ENV.equals(p.getNamespace()))
			if (e == XmlPullParser.END_DOCUMENT)
				throw new IOException("no SOAP Body");
		Vector<Object> children = new Vector<Object>();
		if (p.nextTag() == XmlPullParser.START_TAG) {
			if ("Fault".equals(p.getName()))
				throw new IOException("SOAP Fault: " + read(p));
			while (p.nextTag() == XmlPullParser.START_TAG)
				children.add(read(p));
		}
		bodyIn = children;
	}

	/** One element: its text, or a SoapObject of its child elements when it has any or is empty. */
	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), "anyType");
		StringBuilder text = new StringBuilder();
		for (int e; (e = p.next()) != XmlPullParser.END_TAG;) {
			if (e == XmlPullParser.START_TAG)
				o.addProperty(p.getName(), read(p));
			else if (e == XmlPullParser.TEXT)
				text.append(p.getText());
		}
		return o.getPropertyCount() == 0 && text.length() > 0 ? text.toString() : o;
	}
}
