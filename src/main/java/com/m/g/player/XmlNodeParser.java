package com.m.g.player;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlNodeParser {

    /**
     * Reads the current tag's name and attributes, then advances one event. If that event is not
     * END_TAG, it is parsed as this node's single child.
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

        if (parser.next() != XmlPullParser.END_TAG) {
            XmlNode child = parseNode(parser);
            node.addChild(child);
        }
        return node;
    }

}
