/*
 * Replacement for the plist library's base type of every plist value.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {
}
