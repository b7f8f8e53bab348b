/*
 * Checks that XMLDOMParser parses bytes into a DOM. nodesFromQuery must return the elements along
 * a slash path in document order, with entities decoded. It must return null, not an empty array,
 * when nothing matches or the data cannot be parsed.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class XMLDOMParserTest {

    @Test
    public void findsTheStringsOfAStringsXml() {
        XMLDOMParser dom = new XMLDOMParser();
        dom.initWithData(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + "  <string name=\"app_name\">News</string>\n"
                + "  <integer name=\"n\">1</integer>\n"
                + "  <string name=\"offline\">You &amp; the web</string>\n"
                + "</resources>").getBytes());

        // resources/string matches only string children, so the integer element between them is
        // skipped and the second string lands at index 1.
        Node[] nodes = dom.nodesFromQuery("resources/string");
        assertEquals(2, nodes.length);
        assertEquals("app_name", nodes[0].getAttributes().getNamedItem("name").getTextContent());
        assertEquals("News", nodes[0].getTextContent());
        assertEquals("You & the web", nodes[1].getTextContent());
        assertNull(dom.nodesFromQuery("resources/plurals"));
    }

    @Test
    public void emptyOrMalformedDataGivesNull() {
        XMLDOMParser empty = new XMLDOMParser();
        empty.initWithData("".getBytes());
        assertNull(empty.nodesFromQuery("resources/string"));

        XMLDOMParser broken = new XMLDOMParser();
        // The string element is never closed, so the data is not well-formed XML.
        broken.initWithData("<resources><string name=\"a\">x</resources>".getBytes());
        assertNull(broken.nodesFromQuery("resources/string"));
    }
}
