/*
 * Reads single text fields out of parsed XML, matching descendants at any depth rather than only
 * direct children.
 */
package com.dranerio.network;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlFieldReader {

	/**
	 * The text of the first element named tag below parent, or "" when there is none.
	 */
	public String getValue(Element parent, String tag) {
		Node node = parent.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent();
	}
}
