/*
 * Replacement for the plist parser library the app was written against (not served by any
 * registry). Only the members the app calls; the parsing itself is handed on to dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;

import java.io.InputStream;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /** Parses the plist and hands the result to the handler set before. */
    public void parse(InputStream is) throws Exception {
        handler.setPlist(new com.longevitysoft.android.xml.plist.domain.PList(PropertyListParser.parse(is)));
    }
}
