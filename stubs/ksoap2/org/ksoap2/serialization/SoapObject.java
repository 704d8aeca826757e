/*
 * A small replacement for ksoap2 (no registry here serves it): a SOAP call's method element and
 * its parameters, or an element of a reply.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SoapObject {
	private final String namespace, name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return names.size();
	}

	/** {@code <name xmlns="namespace"><p>text</p>...</name>} */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("", namespace);
		xw.startTag(namespace, name);
		for (int i = 0; i < names.size(); i++)
			xw.startTag(namespace, names.get(i)).text(String.valueOf(values.get(i))).endTag(namespace, names.get(i));
		xw.endTag(namespace, name);
	}

	/** {@code name{p=v; }}, so an empty reply element reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return s.append('}').toString();
	}
}
