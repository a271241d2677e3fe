/*
 * Launches the app as the launcher does and checks what home_screen holds afterwards: five animal
 * cards in English order with their keys, five downloaded images counted, nine localized texts, an
 * AdView in the placeholder, music playing, and a launch counter in default preferences that rises
 * by one on each launch.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsHomeWithCardsTextsAdAndCounter() throws Exception {
        home_screen home = AppTestSupport.launch().get();

        String[] names = new String[home_screen.schede.length];
        for (int i = 0; i < names.length; i++) names[i] = home_screen.schede[i].nomeComune;
        assertEquals("[Brown Bear, Elephant, Giraffe, Lion, Zebra]", java.util.Arrays.toString(names));
        assertEquals("brown_bear", home_screen.schede[0].key);
        assertEquals(5, home_screen.n_downloaded_images);
        assertEquals(9, home_screen.loctesti.size());
        assertEquals("Find the animal:", home_screen.loctesti.get("quiz_search"));
        LinearLayout ad = (LinearLayout) home.findViewById(R.id.adplaceholder);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // Waits for soundThread to end before checking that the player is running.
        home.soundThread.join();
        assertTrue(home.mp.isPlaying());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("counter", 0));

        AppTestSupport.launch();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("counter", 0));
    }
}
