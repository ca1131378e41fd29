package com.evvato.winallplayer.resources.loader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Xml loading abstraction
 *
 */
public class XmlLoader {

    /**
     * Parse xml document.
     *
     * @param inputStream the input stream
     * @return Document document
     * @throws IOException                  the io exception
     * @throws ParserConfigurationException the parser configuration exception
     * @throws SAXException                 the sax exception
     */
    public static Document parseXml(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities where the parser supports turning them off
        try {
            // An unsupported feature throws here, and parsing then uses the parser's own entity
            // handling.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features; keep its defaults
        }
        // Features only apply to builders created after they are set, so this must follow them.
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(inputStream);
    }

}
