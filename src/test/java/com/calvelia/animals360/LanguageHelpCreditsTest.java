/*
 * Tests the flag language picker, the help pager and the credits page, each from a fresh launch.
 * pickFlag opens flag_screen, taps a flag or presses back, and hands flag_screen's result code to
 * home as its activity result, which is how the choice reaches home. After each step the tests
 * check the saved option, the flag drawable, localized texts and the first card name; the default
 * locale is put back after every test because some tests change it.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelpCreditsTest {
    /**
     * Read when the test instance is built, before any test changes the default.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    /** Taps the home's flag button, then the given flag, and hands the result back to home. */
    private void pickFlag(home_screen home, int flagId) {
        home.findViewById(R.id.flag_but).performClick();
        flag_screen flags = AppTestSupport.next(home, flag_screen.class).get();
        // A flagId of 0 means no flag is tapped: back is sent instead, and it must also finish the
        // screen.
        if (flagId == 0) {
            flags.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            flags.findViewById(flagId).performClick();
        }
        assertTrue(flags.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(flags).getResultCode(), null);
    }

    @Test
    public void languageFlagSwitchesFlagTextsAndCardsAndIsKept() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        pickFlag(home, R.id.ja_but);

        // Japanese is stored as option 8 in the flag preferences.
        assertEquals(8, home.getSharedPreferences("flag", Context.MODE_PRIVATE).getInt("option", 0));
        assertEquals(R.drawable.small_jap, shadowOf(home.flag_but.getBackground()).getCreatedFromResId());
        assertEquals("この動物をさがそう：", home_screen.loctesti.get("quiz_search"));
        // The first card changes with the language, so the card order follows the chosen language.
        assertEquals("キリン", home_screen.schede[0].nomeComune);

        // Back keeps option 8 and the Japanese cards.
        pickFlag(home, 0);
        assertEquals(8, home.getSharedPreferences("flag", Context.MODE_PRIVATE).getInt("option", 0));
        assertEquals("キリン", home_screen.schede[0].nomeComune);

        pickFlag(home, R.id.it_but);
        assertEquals("Elefante", home_screen.schede[0].nomeComune);
        assertEquals("Trova l'animale:", home_screen.loctesti.get("quiz_search"));

        // A new launch reads the stored option, so Italian survives a restart.
        home_screen restarted = AppTestSupport.launch().get();
        assertEquals(R.drawable.small_ita, shadowOf(restarted.flag_but.getBackground()).getCreatedFromResId());
        assertEquals("Elefante", home_screen.schede[0].nomeComune);
    }

    @Test
    public void savedValueOutsideOneToNineFallsBackToDeviceLanguage() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        AppTestSupport.launch();
        assertEquals("Braunbär", home_screen.schede[0].nomeComune);

        Context ctx = RuntimeEnvironment.getApplication();
        // Option 10 is ignored; with Dutch as the device language the app shows the English flag
        // and names.
        ctx.getSharedPreferences("flag", 0).edit().putInt("option", 10).commit();
        Locale.setDefault(new Locale("nl"));
        home_screen home = AppTestSupport.launch().get();
        assertEquals(R.drawable.small_ing, shadowOf(home.flag_but.getBackground()).getCreatedFromResId());
        assertEquals("Brown Bear", home_screen.schede[0].nomeComune);
    }

    @Test
    public void helpShowsTheEightTextsAndFlingsWithinPagesZeroToThree() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.findViewById(R.id.help).performClick();
        help_screen help = AppTestSupport.next(home, help_screen.class).get();
        // Help texts come from loctesti; two of the eight are checked.
        assertEquals(home_screen.loctesti.get("fun_photo_other_animals"),
                ((TextView) help.findViewById(R.id.help_photoleft)).getText().toString());
        assertEquals(home_screen.loctesti.get("fun_puzzle_compose"),
                ((TextView) help.findViewById(R.id.help_puzzleshuffle)).getText().toString());

        ViewFlipper flip = (ViewFlipper) help.findViewById(R.id.mainflipper);
        // A backward fling on page 0 stays at 0, and the 100 px forward swipe after it is too
        // short to count, while the 150 px swipes below do advance.
        AppTestSupport.fling(help, 100, 200, 250, 200);
        assertEquals(0, flip.getDisplayedChild());
        AppTestSupport.fling(help, 250, 200, 150, 200);
        assertEquals(0, flip.getDisplayedChild());
        // Four forward flings reach pages 1, 2 and 3, then stay on 3, the last page.
        for (int page = 1; page <= 4; page++) {
            AppTestSupport.fling(help, 250, 200, 100, 200);
            assertEquals(Math.min(page, 3), flip.getDisplayedChild());
        }
        // A backward fling from page 3 goes to 2.
        AppTestSupport.fling(help, 100, 200, 250, 200);
        assertEquals(2, flip.getDisplayedChild());

        help.findViewById(R.id.backbtn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void creditsOpensAndBackCloses() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.findViewById(R.id.credit).performClick();
        credits_screen credits = AppTestSupport.next(home, credits_screen.class).get();
        credits.findViewById(R.id.backbtn).performClick();
        assertTrue(credits.isFinishing());
    }
}
