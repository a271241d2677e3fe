/*
 * Reads a property-list XML document into a list of maps. getXPPByUrl downloads the text, leaves
 * out the lines holding the XML declaration or DOCTYPE, and returns a pull parser over the rest;
 * that parser is then passed to getArrayDict. getArrayDict walks the events and turns each dict
 * element into a map from key text to String value.
 */
package com.calvelia.shared360;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PListProcessor {

	private static final String TAG = "PListProcessor";


	/**
	 * Example: <dict><key>title</key><string>Home</string></dict> gives one map {title=Home};
	 * integer text is also stored as a String, and other value tags leave state at 0, so their
	 * text is skipped.
	 */
	public static ArrayList<HashMap<String, Object>> getArrayDict (XmlPullParser xpp) {

		ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String,Object>>();

		try {
			HashMap<String, Object> vocemenu = null;  
			String key = null;
			// 0 = outside, 1 = inside <key>, 2 = inside <string>/<integer>
			int state = 0;

			for (int eventType = xpp.getEventType(); eventType !=XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {

				if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT)
					continue;


				else if (eventType == XmlPullParser.START_TAG) {
					String tagName = xpp.getName();

					// Each dict start begins a new map and clears any pending key.
					if (tagName.equals("dict")) {
						vocemenu = new HashMap<String, Object>();
						key = null;
						state = 0;
					}  

					else if (tagName.equals("key")) {
						state = 1;
					}

					else if (tagName.equals("string") || tagName.equals("integer")) {
						state = 2;
					}
				}


				else if (eventType == XmlPullParser.END_TAG) {
					String tagName = xpp.getName();
					if (tagName.equals("dict")) {
						array.add(vocemenu);
						vocemenu = null;
					}  

					else if (tagName.equals("key")) {
						state = 0;
					}

					else if (tagName.equals("string") || tagName.equals("integer")) {
						state = 0;
					}
				}

				else if (eventType == XmlPullParser.TEXT) {
					if (state == 1) {
						key = xpp.getText();
					}
					else if (state == 2) {
						
						String value = xpp.getText();
						if (value == null) {
							value = "";
						}

						// key is null when a value has no key before it; HashMap accepts that as a
						// key.
						vocemenu.put(key, value);
						key = null;
						state = 0;
					}
				}

			}
		}

		catch (Exception e) {
		}


		return array;
	}






	public static XmlPullParser getXPPByUrl (String url) {

		XmlPullParser xpp = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			String xml = "";

			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Each line holding either marker is left out whole before the text is parsed.
				if (line.indexOf("<?xml") < 0 && line.indexOf("<!DOCTYPE ") < 0) {
					Log.v(TAG, line);
					xml += line+"\n";
				}
			}
			in.close();

			xpp.setInput(new StringReader(xml));

		}
		catch(Exception e) {
			// On failure the parser is returned without input, or null if creating it failed.
			Log.e(TAG, "Eccezione: "+e.getMessage());
		}

		return xpp;

	}
}
