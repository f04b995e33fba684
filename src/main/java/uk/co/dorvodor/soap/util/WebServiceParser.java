package uk.co.dorvodor.soap.util;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebServiceParser {

	/**
	 * Parses the XML without namespace awareness, so elements are found by their prefixed names
	 * such as "a:NetPay". Gives null if the text cannot be parsed.
	 */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			InputSource is = new InputSource(new StringReader(xml));
			return dbf.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			Log.v("WebServiceParser", "Exception parsing : " + e);
			return null;
		}
	}

	// The text of the item's first descendant element named tag, "" when there is none.
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			return "";
		}
		return n.item(0).getTextContent();
	}
}
