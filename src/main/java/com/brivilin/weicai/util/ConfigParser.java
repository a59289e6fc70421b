/*
 * Walks an XML string once with the platform's pull parser and reports each element's name to a
 * listener as it is reached. The listener reads that element's attributes back through getString
 * while the parser still sits on its start tag; closing tags and text are skipped.
 */
package com.brivilin.weicai.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a turntable layout XML: onItem for every element in document order, during which
 * getString gives that element's attributes, then onFinish once the document is read.
 */
public class ConfigParser {

    public interface ConfigListener {
        void onItem(String key, ConfigParser parser);

        void onFinish();
    }

    private final ConfigListener listener;
    /**
     * Replaced on each parse call; getString reads whichever element this parser is positioned on.
     */
    private XmlPullParser parser;

    public ConfigParser(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Malformed XML stops the reading and is logged; onFinish is not called then. What the
     * listener throws is not caught.
     */
    public void parse(String xml) {
        try {
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The first event is START_DOCUMENT, so the loop begins before the root element and
            // stops at END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Nested elements are reported too, parents before their children, with
                    // nothing to show their depth.
                    listener.onItem(parser.getName(), this);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onFinish();
    }

    /**
     * The named attribute of the current element, or null when it has none.
     */
    public String getString(String name) {
        return parser.getAttributeValue(null, name);
    }
}
