/*
 * Robolectric tests that reach the quiz screen from the home screen and check its rounds, answer
 * marks, sounds, random helper and name panel. openQuiz launches home through AppTestSupport and
 * joins home's sound thread before clicking the quiz entry. It can also overwrite one card's key
 * in the static home_screen.schede array first. The tests read the static quize_screen.answer_slot
 * and complete fields and the instance array ar, which maps each of the four slots to a card
 * index. They poll AppTestSupport.sounds with until because sounds and round changes finish in the
 * background.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Parallel arrays indexed by slot: IMAGES[i] is the image the player taps and MARKS[i] is the
     * overlay whose drawable shows the result of that tap.
     */
    private static final int[] IMAGES = {R.id.image_but1, R.id.image_but2, R.id.image_but3, R.id.image_but4};
    private static final int[] MARKS = {R.id.resp_img1, R.id.resp_img2, R.id.resp_img3, R.id.resp_img4};

    /**
     * schede is static, so a replaced key must be written before the click that opens the quiz;
     * the quiz then loads card 2 under that key.
     */
    private quize_screen openQuiz(String replacedKey) throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.soundThread.join();
        if (replacedKey != null) home_screen.schede[2].key = replacedKey;
        home.findViewById(R.id.img_view2).performClick();
        return AppTestSupport.next(home, quize_screen.class).get();
    }

    /**
     * Returns the resource id the slot's mark drawable was created from, which tells img_overlay
     * (no result), resperr and respok apart.
     */
    private static int mark(quize_screen quiz, int slot) {
        return shadowOf(((ImageView) quiz.findViewById(MARKS[slot])).getDrawable()).getCreatedFromResId();
    }

    /**
     * Follows answer_slot through ar to a card, then looks up the raw resource named by that
     * card's key; getIdentifier gives 0 when no such resource exists.
     */
    private int soundOfAnswer(quize_screen quiz) {
        return quiz.getResources().getIdentifier(
                home_screen.schede[quiz.ar[quize_screen.answer_slot]].key, "raw", quiz.getPackageName());
    }

    @Test
    public void fullRoundWaitsForTheSoundThenWrongThenRightStartsANewRound() throws Exception {
        quize_screen quiz = openQuiz(null);
        assertEquals("Find the animal:", ((TextView) quiz.findViewById(R.id.search_iv)).getText().toString());
        assertEquals(home_screen.schede[quiz.ar[quize_screen.answer_slot]].nomeComune,
                ((TextView) quiz.findViewById(R.id.tv_name)).getText().toString());
        // Home's sound thread has already been joined, so the count of 2 includes the quiz's first
        // sound, which must be the answer animal's voice.
        AppTestSupport.until(() -> AppTestSupport.sounds.size() == 2 && AppTestSupport.lastSoundIs(soundOfAnswer(quiz)));

        int right = quize_screen.answer_slot;
        // The next slot around the four, e.g. right slot 3 gives wrong slot 0.
        int wrong = (right + 1) % 4;
        // Before the round is complete a tap on the right slot changes nothing: its mark stays
        // img_overlay.
        if (!quize_screen.complete) {
            quiz.findViewById(IMAGES[right]).performClick();
            assertEquals(R.drawable.img_overlay, mark(quiz, right));
        }
        AppTestSupport.until(() -> quize_screen.complete);

        // Snapshot taken to show that a wrong answer keeps the same four animals and the same
        // answer slot.
        int[] round = quiz.ar.clone();
        quiz.findViewById(IMAGES[wrong]).performClick();
        assertEquals(R.drawable.resperr, mark(quiz, wrong));
        assertEquals(R.drawable.img_overlay, mark(quiz, right));
        // The wrong tap plays R.raw.loose as the third sound, and the round becomes complete again
        // afterwards.
        AppTestSupport.until(() -> AppTestSupport.sounds.size() == 3 && AppTestSupport.lastSoundIs(R.raw.loose));
        AppTestSupport.until(() -> quize_screen.complete);
        assertEquals(java.util.Arrays.toString(round), java.util.Arrays.toString(quiz.ar));
        assertEquals(right, quize_screen.answer_slot);

        // A right tap marks only its own slot respok and plays the answer animal once more as the
        // fourth sound.
        quiz.findViewById(IMAGES[right]).performClick();
        assertEquals(R.drawable.respok, mark(quiz, right));
        assertEquals(R.drawable.img_overlay, mark(quiz, wrong));
        AppTestSupport.until(() -> AppTestSupport.sounds.size() == 4 && AppTestSupport.lastSoundIs(soundOfAnswer(quiz)));

        // The lambda re-reads ar on each poll, so a fifth sound matching the answer belongs to a
        // new round, which also resets all four marks and clears complete.
        AppTestSupport.until(() -> AppTestSupport.sounds.size() == 5 && AppTestSupport.lastSoundIs(soundOfAnswer(quiz)));
        for (int slot = 0; slot < 4; slot++) assertEquals(R.drawable.img_overlay, mark(quiz, slot));
        assertFalse(quize_screen.complete);

        quiz.findViewById(R.id.quize_back_but).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void leavingAfterARightAnswerStartsNoNewRoundAndARecreatedQuizOpens() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.soundThread.join();
        home.findViewById(R.id.img_view2).performClick();
        ActivityController<quize_screen> screen = AppTestSupport.next(home, quize_screen.class);
        screen.recreate();
        quize_screen quiz = screen.get();
        AppTestSupport.until(() -> quize_screen.complete);
        int[] round = quiz.ar.clone();
        int sounds = AppTestSupport.sounds.size();
        quiz.findViewById(IMAGES[quize_screen.answer_slot]).performClick();
        quiz.findViewById(R.id.quize_back_but).performClick();
        screen.pause().stop().destroy();
        AppTestSupport.until(() -> quize_screen.complete);
        // Runs the main looper's pending work, then gives background work 300 ms to record any
        // further sound before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(sounds + 1, AppTestSupport.sounds.size());
        assertEquals(java.util.Arrays.toString(round), java.util.Arrays.toString(quiz.ar));
    }

    @Test
    public void everyRoundShowsFourDifferentAnimals() throws Exception {
        quize_screen quiz = openQuiz(null);
        // Thirty fresh rounds: each must hold card indices 0 to 4 with four distinct values, so no
        // animal appears twice in a round.
        for (int round = 0; round < 30; round++) {
            quiz.set_images(0);
            Set<Integer> shown = new HashSet<Integer>();
            for (int a : quiz.ar) {
                assertTrue(a >= 0 && a < 5);
                shown.add(a);
            }
            assertEquals(4, shown.size());
        }
    }

    @Test
    public void genRandomCoversBothEndsAndRejectsAnEmptyRange() {
        Set<Integer> seen = new HashSet<Integer>();
        // 500 draws must include both 1 and 5, which shows that both bounds are included.
        for (int i = 0; i < 500; i++) seen.add(quize_screen.gen_random(1, 5));
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1, 2, 3, 4, 5)), seen);
        try {
            quize_screen.gen_random(3, 2);
            // AssertionError is not caught by the IllegalArgumentException handler, so the test
            // fails if gen_random(3, 2) returns normally.
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void nameButtonHidesAndShowsThePanelAndACardWithoutSoundGetsEmpty() throws Exception {
        quize_screen quiz = openQuiz(null);
        View panel = quiz.findViewById(R.id.layout3);
        ImageButton toggle = (ImageButton) quiz.findViewById(R.id.nascondi_nome);
        toggle.performClick();
        assertEquals(R.drawable.p_vedi, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Hiding is polled because the panel turns invisible later, while showing again is checked
        // at once.
        AppTestSupport.until(() -> panel.getVisibility() == View.INVISIBLE);
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.p_nascondi, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // A second quiz whose card 2 has the key "unicorn", which names no raw sound, so that slot
        // falls back to R.raw.empty while card 1 keeps its own sound.
        quize_screen other = openQuiz("unicorn");
        assertEquals(R.raw.empty, other.audio_val[2]);
        assertNotEquals(R.raw.empty, other.audio_val[1]);
    }
}
