/*
 * Holds one parsed DOM Document, set by initWithData, and answers XPath queries against it by
 * copying the selected NodeList into an array. Every failure, in parsing or in a query, becomes a
 * null document or a null result, so callers check for null instead of catching exceptions.
 */
package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Parses an XML document and selects nodes from it with an XPath query.
 */
public class XMLDOMParser {

	/**
	 * Null until initWithData succeeds; a failed parse also drops any document kept from an
	 * earlier call.
	 */
	private Document document = null;

	public XMLDOMParser() {
	}

	/**
	 * Empty or malformed data leaves no document, and every query then gives null.
	 */
	public void initWithData(byte[] data) {
		try {
			// A default DocumentBuilderFactory is not namespace-aware, so queries match elements
			// by their plain names.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			document = null;
		}
	}

	/**
	 * The nodes the XPath query selects, evaluated from the document: "resources/string" gives the
	 * string elements under the root resources element, in document order. Null when there is no
	 * document, the query is invalid or it selects nothing.
	 */
	public Node[] nodesFromQuery(String path) {
		if (document == null) {
			return null;
		}
		try {
			NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODESET);
			if (list.getLength() == 0) {
				return null;
			}
			// The NodeList is copied into an array of the same length, keeping the document order.
			Node[] nodes = new Node[list.getLength()];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = list.item(i);
			}
			return nodes;
		} catch (Exception e) {
			return null;
		}
	}
}
