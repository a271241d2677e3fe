/*
 * Tests of the puzzle screen opened from the fourth home thumbnail. A tap splits the whole picture
 * into shuffled pieces, with misplaced ones half-transparent; a piece is moved by pressing on it
 * and releasing over another cell, and once solved the screen blocks input while the animal's
 * sound plays, then lays out a whole picture again. Other tests cover the confirm dialog for
 * changing the piece count mid-game, shakes that change the picture only while whole, the shuffle
 * order, and Block's hit tests and placement check.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    private puzzle_screen openPuzzle() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        // Home's music thread is joined first so its player cannot be the newest when lastSoundIs
        // is read.
        home.soundThread.join();
        home.findViewById(R.id.img_view4).performClick();
        puzzle_screen puzzle = AppTestSupport.next(home, puzzle_screen.class).get();
        assertNull(home_screen.dialog);
        return puzzle;
    }

    private static List<Block> pieces(puzzle_screen puzzle) {
        ViewGroup abs = (ViewGroup) puzzle.findViewById(R.id.abs);
        List<Block> list = new ArrayList<Block>();
        for (int i = 0; i < abs.getChildCount(); i++) list.add((Block) abs.getChildAt(i));
        return list;
    }

    /**
     * Presses or releases at the centre of a cell given in layout coordinates.
     */
    private static void touch(puzzle_screen puzzle, int action, AbsoluteLayout.LayoutParams cell) {
        // The puzzle area starts 60 px down the window.
        puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.x + cell.width / 2f, cell.y + 60 + cell.height / 2f, 0));
    }

    private static void split(puzzle_screen puzzle) {
        puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void solvingTwelvePiecesBySwapsPlaysTheSoundThenDrawsANewPicture() throws Exception {
        puzzle_screen puzzle = openPuzzle();
        // While the picture is whole, the twelve button re-cuts it into 12 pieces with no dialog.
        puzzle.findViewById(R.id.twelve).performClick();
        assertEquals(12, pieces(puzzle).size());
        assertFalse(puzzle.split_click);

        split(puzzle);
        assertTrue(puzzle.split_click);
        int misplaced = 0;
        for (Block b : pieces(puzzle)) {
            // Correct pieces are opaque (255), misplaced ones half-transparent (127).
            assertEquals(b.isPlacedCorrect() ? 255 : 127, b.getImageAlpha());
            if (!b.isPlacedCorrect()) misplaced++;
        }
        // A shuffle may leave every piece in place, and then there is nothing to swap.
        if (misplaced == 0) return;

        int swaps = 0;
        for (Block b : pieces(puzzle)) {
            if (b.isPlacedCorrect()) continue;
            // Drag b onto the piece that sits in b's own cell.
            touch(puzzle, MotionEvent.ACTION_DOWN, b.getViewLayoutParamsTemp());
            // Pressing on b where it sits and releasing over b's home cell swaps it with the piece
            // there, so b must end correct and opaque.
            touch(puzzle, MotionEvent.ACTION_UP, b.getViewLayoutParamsOrg());
            assertTrue(b.isPlacedCorrect());
            assertEquals(255, b.getImageAlpha());
            swaps++;
            // Once the last swap solves the puzzle, input is blocked for the sound, so the pick-up
            // check is skipped then.
            if (!puzzle.media_play_blocking) {
                // A piece in place can no longer be picked up.
                touch(puzzle, MotionEvent.ACTION_DOWN, b.getViewLayoutParamsTemp());
                touch(puzzle, MotionEvent.ACTION_UP, new AbsoluteLayout.LayoutParams(80, 111, 0, 0));
                assertTrue(b.isPlacedCorrect());
            }
        }
        assertTrue(swaps > 0);
        // Solving sets media_play_blocking and starts the sound of the animal at index random.
        assertTrue(puzzle.media_play_blocking);
        int sound = puzzle.getResources().getIdentifier(home_screen.schede[puzzle.random].key, "raw", puzzle.getPackageName());
        assertTrue(AppTestSupport.lastSoundIs(sound));

        // After blocking ends, the picture is whole again: 12 pieces, every one in place.
        AppTestSupport.until(() -> !puzzle.media_play_blocking);
        assertFalse(puzzle.split_click);
        assertEquals(12, pieces(puzzle).size());
        for (Block b : pieces(puzzle)) assertTrue(b.isPlacedCorrect());
    }

    @Test
    public void changeDialogFromASplitPictureChangesOrKeepsIt() throws Exception {
        puzzle_screen puzzle = openPuzzle();
        split(puzzle);
        List<Block> split = pieces(puzzle);

        puzzle.findViewById(R.id.thirty).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(puzzle.getString(R.string.head), shadowOf(dialog).getTitle().toString());
        // Cancel keeps the split, with the same Block objects in the same order.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(puzzle.split_click);
        assertEquals(split, pieces(puzzle));

        puzzle.findViewById(R.id.thirty).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(puzzle.split_click);
        assertEquals(35, pieces(puzzle).size());
        for (Block b : pieces(puzzle)) assertTrue(b.isPlacedCorrect());
    }

    @Test
    public void shakeLoadsAnotherPictureOnlyWhileWhole() throws Exception {
        puzzle_screen puzzle = openPuzzle();
        List<Block> whole = pieces(puzzle);
        // Four readings of 0, 20, 0, 20 make a shake; on a whole picture new Block objects replace
        // the old ones.
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        List<Block> another = pieces(puzzle);
        assertFalse(whole.get(0) == another.get(0));

        // Once split, a shake must leave the pieces as they are.
        split(puzzle);
        List<Block> split = pieces(puzzle);
        Thread.sleep(1000);
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        AppTestSupport.jolt(0);
        assertEquals(split, pieces(puzzle));
    }

    @Test
    public void recreatedAndResumedPuzzleStillShakes() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.findViewById(R.id.img_view4).performClick();
        ActivityController<puzzle_screen> screen = AppTestSupport.next(home, puzzle_screen.class);
        screen.recreate();
        // After recreate and a pause and resume, a shake must still replace the whole picture's
        // pieces.
        screen.pause().resume();
        List<Block> whole = pieces(screen.get());
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        assertFalse(whole.get(0) == pieces(screen.get()).get(0));
    }

    @Test
    public void shuffleIsAPermutationOfAllPieces() throws Exception {
        puzzle_screen puzzle = openPuzzle();
        // maxblock is set directly so distinctRandomNumbers draws 35 slots without a level change.
        puzzle.maxblock = 35;
        ArrayList<Integer> order = puzzle.distinctRandomNumbers();
        assertEquals(35, order.size());
        assertEquals(35, new HashSet<Integer>(order).size());
        for (int slot : order) assertTrue(slot >= 0 && slot < 35);
    }

    @Test
    public void blockHitsAreStrictlyInsideItsCellsBelowThe60PxTop() throws Exception {
        puzzle_screen.width = 80;
        puzzle_screen.height = 50;
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // As the checks below show, 100, 40 act as the home position and 200, 90 as the current
        // one; with the 60 px top, the home cell spans x 100 to 180 and y 100 to 150.
        Block b = new Block(RuntimeEnvironment.getApplication(), 100, 40, 80, 50, 0, picture, 200, 90);
        // Hits are strict: x = 100, x = 180 or y = 100 miss, while (101, 101) and (179, 149) hit.
        assertTrue(b.isTapped(101, 101));
        assertFalse(b.isTapped(100, 101));
        assertFalse(b.isTapped(180, 101));
        assertFalse(b.isTapped(101, 100));
        assertTrue(b.isTapped(179, 149));
        assertTrue(b.isTempTapped(201, 151));
        assertFalse(b.isTempTapped(101, 101));

        // A piece is correct only when both its current left and top equal its home position.
        assertFalse(b.isPlacedCorrect());
        b.settempLeft(100);
        assertFalse(b.isPlacedCorrect());
        b.settempTop(40);
        assertTrue(b.isPlacedCorrect());
    }
}
