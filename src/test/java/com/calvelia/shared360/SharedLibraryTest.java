/*
 * Robolectric tests of the shared library: localized card queries in AnimalsDatabase, asset
 * properties, and PListProcessor on resource XML, inline text and an HTTP response. Before each
 * test the process state is reset and ctx is set to the application. Fetchers take the context, a
 * language index and a table type (TS_ANIMALE or TS_DINOSAURO). They return Dati cards whose
 * nomeComune and key the tests compare.
 */
package com.calvelia.shared360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calvelia.animals360.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedLibraryTest {
    private Context ctx;

    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.resetProcess();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Formats each card as "name/key" in the returned order, so the assertions also check
     * ordering.
     */
    private static List<String> names(AnimalsDatabase.Dati[] cards) {
        List<String> names = new ArrayList<String>();
        for (AnimalsDatabase.Dati d : cards) names.add(d.nomeComune + "/" + d.key);
        return names;
    }

    /** Every field of the card, as the subclass declares them. */
    private static void assertAllFilled(AnimalsDatabase.Dati card) throws Exception {
        assertNotNull(card.nomeComune);
        assertNotNull(card.key);
        // getDeclaredFields covers only fields declared on the card's runtime class, not inherited
        // ones, which is why nomeComune and key are checked separately above.
        for (Field f : card.getClass().getDeclaredFields()) {
            if (f.getType() == String.class) {
                f.setAccessible(true);
                assertNotNull(f.getName(), f.get(card));
            }
        }
    }

    @Test
    public void animalsByLanguageSortedLiteOnlyWithFallbackToEnglish() {
        // Animal lists are in localized-name order: language 1 gives Italian names and 9 Russian
        // ones. Languages 0 and 10 both give English. The tiger, found by key below, is not in
        // these lists.
        assertEquals("[Elefante/elephant, Giraffa/giraffe, Leone/lion, Orso bruno/brown_bear, Zebra/zebra]",
                names(AnimalsDatabase.fetchSchede(ctx, 1, AnimalsDatabase.TS_ANIMALE)).toString());
        assertEquals("[Бурый медведь/brown_bear, Жираф/giraffe, Зебра/zebra, Лев/lion, Слон/elephant]",
                names(AnimalsDatabase.fetchSchede(ctx, 9, AnimalsDatabase.TS_ANIMALE)).toString());
        String english = "[Brown Bear/brown_bear, Elephant/elephant, Giraffe/giraffe, Lion/lion, Zebra/zebra]";
        assertEquals(english, names(AnimalsDatabase.fetchSchede(ctx, 0, AnimalsDatabase.TS_ANIMALE)).toString());
        assertEquals(english, names(AnimalsDatabase.fetchSchede(ctx, 10, AnimalsDatabase.TS_ANIMALE)).toString());
    }

    @Test
    public void animalByKeyIncludingGoldOnlyAndLabels() throws Exception {
        AnimalsDatabase.Dati bear = AnimalsDatabase.fetchSchedaByKey(ctx, 4, "brown_bear", AnimalsDatabase.TS_ANIMALE);
        assertEquals("Braunbär", bear.nomeComune);
        assertEquals("brown_bear", bear.key);
        assertAllFilled(bear);
        assertEquals("Tigre", AnimalsDatabase.fetchSchedaByKey(ctx, 5, "tiger", AnimalsDatabase.TS_ANIMALE).nomeComune);
        // An unknown key still returns a card, with a null name.
        assertNull(AnimalsDatabase.fetchSchedaByKey(ctx, 2, "unicorn", AnimalsDatabase.TS_ANIMALE).nomeComune);

        // fetchLabels returns a Dati whose fields hold captions, e.g. "Nom" as the name caption
        // for language 3.
        AnimalsDatabase.Dati labels = AnimalsDatabase.fetchLabels(ctx, 3, AnimalsDatabase.TS_ANIMALE);
        assertEquals("Nom", labels.nomeComune);
        assertAllFilled(labels);
    }

    @Test
    public void dinosaursInTheirOwnTables() throws Exception {
        // The dinosaur list is expected in key order, unlike the animal lists.
        assertEquals("[Stegosauro/Stegosaurus, Triceratopo/Triceratops, Tirannosauro/Tyrannosaurus]",
                names(AnimalsDatabase.fetchSchede(ctx, 1, AnimalsDatabase.TS_DINOSAURO)).toString());
        AnimalsDatabase.Dati raptor = AnimalsDatabase.fetchSchedaByKey(ctx, 8, "velociraptor", AnimalsDatabase.TS_DINOSAURO);
        assertEquals("ヴェロキラプトル", raptor.nomeComune);
        assertAllFilled(raptor);
        // For the dinosaur table, language 2 puts the caption "Genus" in the key field.
        assertEquals("Genus", AnimalsDatabase.fetchLabels(ctx, 2, AnimalsDatabase.TS_DINOSAURO).key);
    }

    @Test
    public void propertiesAsTextAndInteger() {
        assertEquals("http://localhost:8360/", AnimalsDatabase.getStringProperty("downloadserver", "", ctx.getAssets()));
        assertEquals("none", AnimalsDatabase.getStringProperty("missing", "none", ctx.getAssets()));
        // getIntProperty returns the stored value for tiposcheda, and the default 7 for adunitid
        // and for a missing key.
        assertEquals(1, AnimalsDatabase.getIntProperty("tiposcheda", 5, ctx.getAssets()));
        assertEquals(7, AnimalsDatabase.getIntProperty("adunitid", 7, ctx.getAssets()));
        assertEquals(7, AnimalsDatabase.getIntProperty("missing", 7, ctx.getAssets()));
    }

    @Test
    public void arrayDictFromTourXmlAndFromText() throws Exception {
        // A fully qualified "package:type/name" identifier, so the type and package arguments are
        // null.
        int tour = ctx.getResources().getIdentifier("com.calvelia.animals360:xml/tour2", null, null);
        ArrayList<HashMap<String, Object>> animals = PListProcessor.getArrayDict(ctx.getResources().getXml(tour));
        assertEquals(2, animals.size());
        assertEquals("Brown Bear", animals.get(0).get("nomeComuneInglese"));
        assertEquals("320", animals.get(0).get("xsmall"));
        // The second dict has no xsmall entry, so its map returns null for it.
        assertNull(animals.get(1).get("xsmall"));

        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(new StringReader("<array><dict><key>a</key><string></string><key>b</key><integer>3</integer></dict></array>"));
        // The key with an empty string value is left out of the dict, and a null parser gives an
        // empty list.
        assertEquals("[{b=3}]", PListProcessor.getArrayDict(xpp).toString());
        assertEquals(0, PListProcessor.getArrayDict(null).size());
    }

    @Test
    public void plistByUrlDropsDeclarationAndDoctype() throws Exception {
        // The body starts with an XML declaration and a DOCTYPE that refers to an external DTD;
        // getXPPByUrl must skip both for the two dicts to parse.
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><array>\n<dict><key>x</key><integer>12</integer></dict>\n"
                + "<dict><key>name</key><string>Lion</string></dict>\n</array></plist>\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back from getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/menu.plist", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            XmlPullParser xpp = PListProcessor.getXPPByUrl("http://localhost:" + server.getAddress().getPort() + "/menu.plist");
            assertEquals("[{x=12}, {name=Lion}]", PListProcessor.getArrayDict(xpp).toString());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}
