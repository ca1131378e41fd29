package com.m.g.player;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlNodeParser {

    /**
     * Reads the current tag's name and attributes, then advances until the matching END_TAG. Each
     * nested START_TAG is parsed as a child of this node, and non-whitespace text becomes its text.
     */
    public static XmlNode parseNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        XmlNode node = new XmlNode();
        node.setName(parser.getName());
        node.setText(parser.getText());

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String key = parser.getAttributeName(i), value = parser.getAttributeValue(i);
            node.putAttribute(key, value);
        }

        int event = parser.next();
        while (event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                XmlNode child = parseNode(parser);
                node.addChild(child);
            } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                node.setText(parser.getText());
            }
            event = parser.next();
        }
        return node;
    }

}
