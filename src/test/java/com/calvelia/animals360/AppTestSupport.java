package com.calvelia.animals360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.calvelia.shared360.AnimalsDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the app as the launcher does, with fresh process-wide state. */
public class AppTestSupport {
    /** Every player the app created since the last launch, oldest first. */
    public static final List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<ShadowMediaPlayer>();

    public static void resetProcess() throws Exception {
        Field instance = AnimalsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            instance.get(null).getClass().getMethod("close").invoke(instance.get(null));
            instance.set(null, null);
        }
        Field properties = AnimalsDatabase.class.getDeclaredField("properties");
        properties.setAccessible(true);
        properties.set(null, null);
        home_screen.schede = null;
        home_screen.loctesti = null;
        home_screen.dialog = null;
        // Robolectric's players need to know how long each sound lasts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
        sounds.clear();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** The manifest's launcher entry, started and shown. */
    public static ActivityController<? extends home_screen> launch() throws Exception {
        resetProcess();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends home_screen> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(home_screen.class);
        return Robolectric.buildActivity(cls, launcher).setup();
    }

    /** The activity that the last tap on from started, created and shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** A quick finger swipe from (x1, y1) to (x2, y2), as the activity receives it. */
    public static void fling(Activity a, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Whether the newest player was started on the given raw sound. */
    public static boolean lastSoundIs(int rawId) {
        ShadowMediaPlayer last = sounds.get(sounds.size() - 1);
        return last.getState().compareTo(ShadowMediaPlayer.State.STARTED) >= 0 && last.getState() != ShadowMediaPlayer.State.ERROR
                && last.getDataSource().equals(
                DataSource.toDataSource("android.resource://com.calvelia.animals360/" + rawId));
    }

    /** One accelerometer reading of x on the first axis, 150 ms after the previous one. */
    public static void jolt(float x) throws InterruptedException {
        // The sensor listeners time readings with the wall clock.
        Thread.sleep(150);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 0}).build());
    }

    /** Lets the main looper's clock and the app's threads run until cond holds, 10 s at most. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Width of the picture the photo viewer shows. */
    public static int shownWidth(photo_screen photo) {
        ImageSwitcher sw = (ImageSwitcher) photo.findViewById(R.id.slide_show);
        // Robolectric's ViewAnimator keeps its own child index, so the switcher keeps setting
        // its image on the view that getNextView names.
        return ((ImageView) sw.getNextView()).getDrawable().getIntrinsicWidth();
    }
}
