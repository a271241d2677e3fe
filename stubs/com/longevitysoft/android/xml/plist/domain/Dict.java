/*
 * Replacement for the plist library's dict: its keys mapped to their values.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap;

    public Dict(Map<java.lang.String, PListObject> configMap) {
        this.configMap = configMap;
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}
