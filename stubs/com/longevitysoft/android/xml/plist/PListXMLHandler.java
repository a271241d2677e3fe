/*
 * Replacement for the plist library's handler: holds the plist that PListXMLParser parsed.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
    private PList plist;

    void setPlist(PList plist) {
        this.plist = plist;
    }

    public PList getPlist() {
        return plist;
    }
}
