/*
 * Robolectric tests that open a tour detail screen through home and the tour chooser, then check
 * animal placement, taps, name labels and bitmap sampling. openTour launches home and joins its
 * sound thread, then clicks the tour entry. It can recreate the chooser, checks that home shows no
 * dialog, clicks the chosen tour and returns the detail activity. Animal views sit in tour.layout,
 * tagged with their index as a decimal string. tour.animali holds one map per animal with entries
 * such as "tv", "xsmall", "ysmall" and "h".
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private tour_detail_screen openTour(int tourButton, boolean recreated) throws Exception {
        home_screen home = AppTestSupport.launch().get();
        home.soundThread.join();
        home.findViewById(R.id.img_view3).performClick();
        ActivityController<tour_screen> chooser = AppTestSupport.next(home, tour_screen.class);
        if (recreated) chooser.recreate();
        tour_screen tours = chooser.get();
        assertNull(home_screen.dialog);
        tours.findViewById(tourButton).performClick();
        return AppTestSupport.next(tours, tour_detail_screen.class).get();
    }

    private static View animal(tour_detail_screen tour, int index) {
        return tour.layout.findViewWithTag(Integer.toString(index));
    }

    /**
     * The "tv" entry is a ViewGroup whose first child is the TextView that shows the animal's
     * name.
     */
    private static String label(tour_detail_screen tour, int index) {
        ViewGroup holder = (ViewGroup) tour.animali.get(index).get("tv");
        return ((TextView) holder.getChildAt(0)).getText().toString();
    }

    @Test
    public void tappedAnimalZoomsPlaysAndShowsItsLocalizedNameThatFades() throws Exception {
        // Option 1 is stored in the "flag" preferences before the screen opens; with it the
        // giraffe's label is expected in Italian.
        RuntimeEnvironment.getApplication().getSharedPreferences("flag", 0).edit().putInt("option", 1).commit();
        tour_detail_screen tour = openTour(R.id.tour1, false);
        HorizontalScrollView scroll = (HorizontalScrollView) tour.findViewById(R.id.scrol_view);
        assertEquals(tour.layout, scroll.getChildAt(0));
        // The layout is wider than its HorizontalScrollView, so the tour scrolls sideways.
        assertTrue(tour.layout.getLayoutParams().width > scroll.getWidth());
        assertEquals(4, tour.animali.size());
        for (int i = 0; i < 4; i++) assertTrue(animal(tour, i) != null);

        View giraffe = animal(tour, 2);
        int children = tour.layout.getChildCount();
        // A tap adds one child to the layout (the name label), starts a 2000 ms AnimationSet on
        // the animal and plays its sound as the second recorded sound.
        giraffe.performClick();
        assertTrue(giraffe.getAnimation() instanceof AnimationSet);
        assertEquals(2000, giraffe.getAnimation().getDuration());
        assertEquals(children + 1, tour.layout.getChildCount());
        assertEquals("Giraffa", label(tour, 2));
        AppTestSupport.until(() -> AppTestSupport.sounds.size() == 2 && AppTestSupport.lastSoundIs(R.raw.giraffe));

        // While one label is showing, tapping another animal adds no label and plays no sound.
        animal(tour, 0).performClick();
        assertEquals(children + 1, tour.layout.getChildCount());
        assertEquals(2, AppTestSupport.sounds.size());

        // After 6.5 s of main-looper time the label is gone, and a new tap can add one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals(children, tour.layout.getChildCount());
        animal(tour, 0).performClick();
        assertEquals(children + 1, tour.layout.getChildCount());

        tour.findViewById(R.id.farmback).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void secondTourHoldsTheBearAndTheGoldOnlyTiger() throws Exception {
        // Opened through a recreated chooser; the two animals' labels are the English names.
        tour_detail_screen tour = openTour(R.id.tour2, true);
        assertEquals("Brown Bear", label(tour, 0));
        assertEquals("Tiger", label(tour, 1));
    }

    @Test
    public void placementUsesGivenSmallCoordinatesOrComputesThem() throws Exception {
        tour_detail_screen tour = openTour(R.id.tour1, false);
        // Small coordinates live in a 320-high space and are scaled by display height / 320; e.g.
        // height 640 gives scala 2, so the lion's xsmall 130 becomes leftMargin 260.
        double scala = tour.getWindowManager().getDefaultDisplay().getHeight() / 320.0;
        RelativeLayout.LayoutParams lion = (RelativeLayout.LayoutParams) animal(tour, 0).getLayoutParams();
        assertEquals((int) (130 * scala), lion.leftMargin);
        assertEquals((int) (170 * scala), lion.topMargin);
        assertEquals("130", tour.animali.get(0).get("xsmall"));

        // The elephant has no given coordinates. Its computed margins lie past 500 small units and
        // are written back as xsmall and ysmall by dividing by scala.
        RelativeLayout.LayoutParams elephant = (RelativeLayout.LayoutParams) animal(tour, 1).getLayoutParams();
        assertTrue(elephant.leftMargin > (int) (500 * scala));
        assertEquals(Integer.toString((int) (elephant.leftMargin / scala)), tour.animali.get(1).get("xsmall"));
        assertEquals(Integer.toString((int) (elephant.topMargin / scala)), tour.animali.get(1).get("ysmall"));
        int h = Integer.parseInt((String) tour.animali.get(1).get("h"));
        // The computed ysmall is within 2 of 120 - 0.3 * h, e.g. h 100 gives about 90.
        assertEquals(120 - h * 0.3, Integer.parseInt((String) tour.animali.get(1).get("ysmall")), 2);

        // The elephant's size is given as "70%".
        animal(tour, 1).performClick();
        // Even with a percentage size, the tapped animal still animates.
        assertTrue(animal(tour, 1).getAnimation() instanceof AnimationSet);
    }

    @Test
    public void inSampleSizeDividesByTheShorterSideOnlyWhenTooLarge() throws Exception {
        tour_detail_screen tour = openTour(R.id.tour1, false);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 3600;
        o.outHeight = 320;
        assertEquals(2, tour.calculateInSampleSize(o, 1350, 160));
        o.outWidth = 400;
        o.outHeight = 800;
        assertEquals(4, tour.calculateInSampleSize(o, 100, 100));
        assertEquals(1, tour.calculateInSampleSize(o, 400, 800));
    }
}
