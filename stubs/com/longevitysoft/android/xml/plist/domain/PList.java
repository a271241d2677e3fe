/*
 * Replacement for the plist library's document: its root element, converted from dd-plist.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.HashMap;
import java.util.Map;

public class PList {
    private final PListObject rootElement;

    public PList(NSObject root) {
        rootElement = convert(root);
    }

    public PListObject getRootElement() {
        return rootElement;
    }

    /** Dicts and strings become their plist types; other values a bare PListObject. */
    private static PListObject convert(NSObject o) {
        if (o instanceof NSDictionary) {
            Map<java.lang.String, PListObject> map = new HashMap<java.lang.String, PListObject>();
            for (Map.Entry<java.lang.String, NSObject> e : ((NSDictionary) o).entrySet()) {
                map.put(e.getKey(), convert(e.getValue()));
            }
            return new Dict(map);
        }
        if (o instanceof NSString) {
            return new String(((NSString) o).getContent());
        }
        return new PListObject();
    }
}
