/*
 * Tests of the photo viewer, its list picker and its zoom screen, all reached from the first home
 * thumbnail. Horizontal flings step through the five animals modulo 5 and vertical flings through
 * photo index k1 from 1 to 5; the audio button and a shake replay the animal's sound, and each
 * finished player must be released. The list returns a chosen row through its result code, and the
 * zoom view is checked for fitted scale, a pinch capped at twice that, edge-clamped panning and a
 * hint that hides.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private photo_screen openViewer() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.findViewById(R.id.img_view1).performClick();
        photo_screen photo = AppTestSupport.next(home, photo_screen.class).get();
        // openViewer also checks that the home loading dialog was cleared once the viewer opened.
        assertNull(home_screen.dialog);
        return photo;
    }

    private static String caption(photo_screen photo) {
        return ((TextView) photo.findViewById(R.id.nome_animale)).getText().toString();
    }

    @Test
    public void viewerFlingsThroughAnimalsAndPhotosAndPlaysSounds() throws Exception {
        photo_screen photo = openViewer();
        // k is static and starts wherever the viewer put it, so every check below is relative to
        // start.
        int start = photo_screen.k;
        assertEquals(home_screen.schede[start].nomeComune.toUpperCase(), caption(photo));
        assertEquals(320, AppTestSupport.shownWidth(photo));

        for (int step = 1; step <= 5; step++) {
            AppTestSupport.fling(photo, 250, 200, 50, 200);
            // Five forward flings wrap k back to start; one backward fling then gives (start + 4)
            // % 5, the previous animal.
            assertEquals((start + step) % 5, photo_screen.k);
            assertEquals(home_screen.schede[photo_screen.k].nomeComune.toUpperCase(), caption(photo));
        }
        AppTestSupport.fling(photo, 50, 200, 250, 200);
        assertEquals((start + 4) % 5, photo_screen.k);

        // A top-to-bottom fling sets k1 to 5 and bottom-to-top ones then give 1 and 2, so the
        // photo index wraps within 1 to 5.
        AppTestSupport.fling(photo, 100, 50, 100, 300);
        assertEquals(5, photo_screen.k1);
        AppTestSupport.fling(photo, 100, 300, 100, 50);
        assertEquals(1, photo_screen.k1);
        AppTestSupport.fling(photo, 100, 300, 100, 50);
        assertEquals(2, photo_screen.k1);
        assertEquals(320, AppTestSupport.shownWidth(photo));

        // The animal's sound is the raw resource named by its card key.
        int sound = photo.getResources().getIdentifier(home_screen.schede[photo_screen.k].key, "raw", photo.getPackageName());
        View audio = photo.findViewById(R.id.audiobtn);
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(AppTestSupport.lastSoundIs(sound));

        // Readings come 150 ms apart: 0, 20, 0 plays nothing, and the fourth reading starts
        // exactly one new player with the same sound.
        int before = AppTestSupport.sounds.size();
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        AppTestSupport.jolt(0);
        assertEquals(before, AppTestSupport.sounds.size());
        AppTestSupport.jolt(20);
        assertEquals(before + 1, AppTestSupport.sounds.size());
        assertTrue(AppTestSupport.lastSoundIs(sound));
    }

    @Test
    public void returnedOrRecreatedViewerStillShakesAndFreesEachFinishedPlayer() throws Exception {
        home_screen home = AppTestSupport.launch().get();
        // Home's music thread is joined first so its player is not counted among the new ones.
        home.soundThread.join();
        home.findViewById(R.id.img_view1).performClick();
        ActivityController<photo_screen> screen = AppTestSupport.next(home, photo_screen.class);
        // The viewer is recreated, sent to the zoom screen and brought back through stop, restart
        // and resume, so shakes must still work after all of these.
        screen.recreate();
        photo_screen photo = screen.get();
        photo.findViewById(R.id.zoombtn).performClick();
        screen.pause().stop().restart().start().resume();

        int before = AppTestSupport.sounds.size();
        photo.findViewById(R.id.audiobtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        AppTestSupport.jolt(0);
        AppTestSupport.jolt(20);
        assertEquals(before + 2, AppTestSupport.sounds.size());
        // A second of looper time outlasts the 400 ms sound length set in AppTestSupport, so both
        // players must have completed and been released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer done : AppTestSupport.sounds.subList(before, before + 2)) {
            assertEquals(ShadowMediaPlayer.State.END, done.getState());
        }
    }

    @Test
    public void missingPhotoShowsEmptyImage() throws Exception {
        photo_screen photo = openViewer();
        // With a key that has no picture, the next photo fling must show the empty image, 640 px
        // wide.
        home_screen.schede[photo_screen.k].key = "unicorn";
        AppTestSupport.fling(photo, 100, 300, 100, 50);
        assertEquals(640, AppTestSupport.shownWidth(photo));
    }

    @Test
    public void listRowReturnsThatAnimalWithItsCaptionAndBackChangesNothing() throws Exception {
        photo_screen photo = openViewer();
        photo.findViewById(R.id.listbtn).performClick();
        ActivityController<ImageList> listScreen = AppTestSupport.next(photo, ImageList.class);
        listScreen.recreate();
        ImageList list = listScreen.get();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        // Each row maps imguri to the thumbnail drawable and title to the English name.
        assertEquals(5, lv.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> row = (HashMap<String, Object>) lv.getAdapter().getItem(0);
        assertEquals(R.drawable.s_brown_bear, row.get("imguri"));
        assertEquals("Brown Bear", row.get("title"));

        // Two rows past the current animal, wrapping at 5, so the pick always differs from k.
        int target = (photo_screen.k + 2) % 5;
        lv.performItemClick(null, target, target);
        assertTrue(list.isFinishing());
        // The list's result code is handed back by hand; the viewer must move to that animal and
        // update its caption.
        shadowOf(photo).receiveResult(new android.content.Intent(photo, ImageList.class), shadowOf(list).getResultCode(), null);
        assertEquals(target, photo_screen.k);
        assertEquals(home_screen.schede[target].nomeComune.toUpperCase(), caption(photo));

        photo.findViewById(R.id.listbtn).performClick();
        ImageList again = AppTestSupport.next(photo, ImageList.class).get();
        // Back on the list returns a result that must change neither k nor the caption.
        again.findViewById(R.id.backbtn).performClick();
        shadowOf(photo).receiveResult(new android.content.Intent(photo, ImageList.class), shadowOf(again).getResultCode(), null);
        assertEquals(target, photo_screen.k);
        assertEquals(home_screen.schede[target].nomeComune.toUpperCase(), caption(photo));
    }

    /**
     * Two fingers on y = 200, centred at x = 160 and span px apart, as ScaleGestureDetector reads
     * them.
     */
    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float scale(ImageView img) {
        float[] m = new float[9];
        img.getImageMatrix().getValues(m);
        // MSCALE_X is enough because TouchImageView scales both axes by the same factor.
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void zoomFitsThePhotoPinchesUpToTwiceAndPansWhileZoomed() throws Exception {
        photo_screen photo = openViewer();
        photo.findViewById(R.id.zoombtn).performClick();
        TouchImageViewActivity zoom = AppTestSupport.next(photo, TouchImageViewActivity.class).get();
        RelativeLayout frame = (RelativeLayout) zoom.findViewById(R.id.photo);
        TouchImageView img = (TouchImageView) frame.getChildAt(frame.getChildCount() - 1);
        float fitted = scale(img);
        // The bundled photo is 320 by 240, so the fitted scale is the smaller of the two
        // view-to-photo ratios, as onSizeChanged computes it.
        assertEquals(Math.min(img.getWidth() / 320f, img.getHeight() / 240f), fitted, 0.001f);

        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        img.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        // The span grows fivefold, but the zoom must stop at twice the fitted scale.
        for (float span = 250; span <= 1000; span += 50) {
            img.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, span));
        }
        assertEquals(2 * fitted, scale(img), 0.001f);
        img.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000));

        float[] before = new float[9];
        img.getImageMatrix().getValues(before);
        // After the pinch, one-finger moves pan the zoomed picture; the huge move right must stop
        // with the picture's left edge at x = 0, leaving no gap.
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 200, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10000, 200, 0));
        float[] after = new float[9];
        img.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MTRANS_X] > before[Matrix.MTRANS_X]);
        assertEquals(0f, after[Matrix.MTRANS_X], 0.001f);

        // The hand hint must be hidden after 4 seconds of looper time.
        View hand = zoom.findViewById(R.id.disegnomano);
        assertEquals(View.VISIBLE, hand.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, hand.getVisibility());
    }
}
