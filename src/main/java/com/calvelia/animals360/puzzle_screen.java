/*
 * An Android activity that runs a picture puzzle: it picks a random animal entry from home_screen,
 * loads one of that entry's puzzle photos scaled to the screen, and lays it out as a grid of Block
 * views in an absolute layout. A first touch on the picture shuffles the pieces into a random
 * permutation and sets split_click. After that, drag and drop swaps tiles, tiles whose piece is in
 * its own slot turn fully opaque, and once maxblock tiles are correct the entry's sound plays and
 * a new puzzle is built when it ends. The 12 and 35 piece buttons, a confirmation dialog and an
 * accelerometer shake detector, active between onResume and onPause, can each start a new puzzle;
 * split_click decides whether that happens at once or needs the dialog.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public  class puzzle_screen extends Activity {

    /**
     * Minimum value of the speed figure computed in onSensorChanged for a sample to count as one
     * strong movement.
     */
    private static final int FORCE_THRESHOLD = 350;

    /**
     * Samples arriving within 100 ms of the last processed one are skipped entirely.
     */
    private static final int TIME_THRESHOLD = 100;

    /**
     * If more than 500 ms pass since the last strong movement, the movement counter starts again
     * from zero.
     */
    private static final int SHAKE_TIMEOUT = 500;

    /**
     * At least one second must separate two recognised shakes, so one long shake does not build
     * several puzzles.
     */
    private static final int SHAKE_DURATION = 1000;

    /**
     * Number of strong movements, each within the timeout of the previous one, that make up a
     * shake.
     */
    private static final int SHAKE_COUNT = 3;  
    /**
     * Tile width and height in pixels, set by generateblock as the scaled bitmap size divided by
     * the column and row counts.
     */
    static int height;
    static int width;
    /**
     * width_array and height_array hold each grid slot's top-left pixel offset in row-major order;
     * shuffle_order is the permutation from distinctRandomNumbers used for the last shuffle.
     */
    public static ArrayList<Integer> width_array, height_array, shuffle_order;
    /**
     * generateblock only ever selects entries 0 and 1, pairing them with maxblock 12 and 35, the
     * products of their two numbers; the last entry is not selected anywhere in this class.
     */
    public static final Level[] LEVELS = {new Level("Easy", 4, 3),
            new Level("Medium", 7, 5), new Level("Hard", 32, 32)};
    /**
     * Static, so tiles outlive one activity instance; onCreate clears it. Kept in the same order
     * as the slots on screen by swapping entries whenever two tiles swap.
     */
    private static List<Block> blocks = new ArrayList<Block>();
    private AbsoluteLayout absolute, absoluteLayout;
    Level level;
    Bitmap bitmap;
    ImageButton back, twelve, thirty;
    /**
     * Index of the current entry in home_screen.schede; also indexes mp3id to pick the completion
     * sound.
     */
    public int random;
    /**
     * Height of the scaled puzzle image; a drop only counts if it lands between 60 and
     * bitmap_height + 60 on screen.
     */
    int bitmap_height;
    private ShakeListener mShaker;
    boolean twelve_click;
    /**
     * Number of tiles; it is both the size of the shuffle permutation and the count of correct
     * tiles that finishes the puzzle.
     */
    int maxblock;
    /**
     * False while an unshuffled picture is shown, true once the tiles are shuffled and dragging is
     * enabled.
     */
    boolean split_click, thirty_click;
    MediaPlayer mp;
    /**
     * mp3id maps each entry index to a raw resource id; media_id is the sound for the current
     * puzzle.
     */
    int media_id, mp3id[];
    /**
     * Set while the completion sound plays; onTouchEvent ignores all input until the sound ends.
     */
    boolean media_play_blocking;
    private SensorManager mySensorManager;

    /**
     * Timestamps and last axis values for the shake detector; mLastTime starts at zero, so the
     * first sample is always processed.
     */
    private long mLastForce;
    private long mLastShake;
    private long mLastTime;
    private float mLastX = -1.0f;
    private float mLastY = -1.0f;
    private float mLastZ = -1.0f;
    private int mShakeCount = 0;
    /**
     * Detects a shake from the change in the sum of the three axis readings between processed
     * samples.
     */
    private final SensorEventListener mySensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {   
            long now = System.currentTimeMillis();   
              if ((now - mLastForce) > SHAKE_TIMEOUT) {     
                  mShakeCount = 0;
              }   
              if ((now - mLastTime) > TIME_THRESHOLD) {   
                  long diff = now - mLastTime;     
                  // Change of the axis sum per millisecond, times 10000; for example a sum change
                  // of 8 over 200 ms gives 8 / 200 * 10000 = 400, above the threshold of 350.
                  float speed = Math.abs(se.values[0] + se.values[1] + se.values[2] - mLastX - mLastY - mLastZ) / diff * 10000;
                  if (speed > FORCE_THRESHOLD) {       
                      // Only the third strong movement in a row, and only if more than a second
                      // has passed since the last shake, counts as a shake.
                      if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
                        mLastShake = now;
                        mShakeCount = 0;
                        // A shake starts a new puzzle only before the tiles are shuffled; during a
                        // game it is ignored.
                        if (!split_click) { 
                        selectedBlock = null;
                        Random generator = new Random();
                        random = generator.nextInt(home_screen.n_downloaded_images);
                        media_id = mp3id[random];
                        split_click = false;
                        generateblock();
                    }
                      }  
                      // Every strong movement refreshes this, even ones that do not complete a
                      // shake, keeping the count alive.
                      mLastForce = now;     
                    }  
                  // Baseline for the next sample is updated only for processed samples, so diff is
                  // always over 100 ms.
                  mLastTime = now;  
                  mLastX = se.values[0];   
                  mLastY = se.values[1];   
                  mLastZ = se.values[2];
             }
        }
        
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {        
        }
           
       };

//for shake   
   private float xPreviousAccel;
   private float yPreviousAccel;
   private float zPreviousAccel;

   private float xAccel;
   private float yAccel;
   private float zAccel;

   private boolean firstUpdate = true;
   private final float shakeThreshold = 1.5f;
   private boolean shakeInitiated = false;

   public String tag = "mp3";
   private Block selectedBlock = null;
   HashMap<String, String> meMap = new HashMap<String, String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup order matters: views and listeners come first, then blocks, level and mp3id are
        // reset, and only then is the first puzzle generated, since generateblock reads all of
        // them.
        setContentView(R.layout.puzzle_screen);

        // home_screen.dialog is set when the home screen opens this activity; a re-created
        // activity finds it already cleared.
        if (home_screen.dialog != null) home_screen.dialog.dismiss();
        home_screen.dialog_cancel = false;
        home_screen.dialog=null;

        back = (ImageButton) findViewById(R.id.back);
        twelve = (ImageButton) findViewById(R.id.twelve);
        thirty = (ImageButton) findViewById(R.id.thirty);

        absolute = (AbsoluteLayout) findViewById(R.id.absolute);
        absolute.setClickable(false);


        mySensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });


        // AdView is created programmatically and added to the placeholder within the layout.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AnimalsDatabase.getStringProperty("adunitid", "", getAssets()));
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.adplaceholder);
        layout.addView(adView);
     // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

        
        adView.loadAd(adRequest);

        // Tiles left over from an earlier instance of this activity would otherwise stay in the
        // static list.
        blocks.clear(); //Clear previously used blocks 
        maxblock = 12;
        level = LEVELS[0];
        split_click = false;

        mp3id = new int[home_screen.schede.length];
        for(int i = 0; i < home_screen.schede.length; i++) {
            // Resource name comes from the entry key: lower-cased, with spaces and hyphens turned
            // into underscores, so "Red Fox" becomes raw/red_fox. getIdentifier returns 0 when no
            // such resource exists.
            media_id = getResources().getIdentifier(getPackageName()+":raw/"+
                    home_screen.schede[i].key.toLowerCase().replace(' ', '_').replace('-', '_'), null, null);
            mp3id[i] = media_id;  
        }

        twelve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flags are set before generateblock runs because it reads them to choose the
                // level and maxblock; during a shuffled game dialog 0 asks for confirmation
                // instead.
                twelve_click = true;
                thirty_click = false;
                if(!split_click) {
                    generateblock();
                } else {
                    showDialog(0);
                }
            }
        });

        thirty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                twelve_click = false;
                thirty_click = true;
                if(!split_click) {
                    generateblock();
                } else {
                    showDialog(0);
                }
            }
        });

        absoluteLayout = (AbsoluteLayout) findViewById(R.id.abs);

        Random generator = new Random();
        // Random.nextInt needs a positive bound, so at least one downloaded image must be counted;
        // the index must also stay below schede.length for mp3id.
        random = generator.nextInt(home_screen.n_downloaded_images);
        media_id = mp3id[random];
        generateblock();

    }


    /**
     * Shifts the current sample into the previous fields and stores the new one; on the first call
     * both become the new sample, so the first delta is zero.
     */
    private void updateAccelParameters(float xNewAccel, float yNewAccel, float zNewAccel){
        // if this is the first update, initialize _previous values with new
        // values
        if(this.firstUpdate){
           this.xPreviousAccel = xNewAccel;
           this.yPreviousAccel = yNewAccel;
           this.zPreviousAccel = zNewAccel;
           this.firstUpdate = false;
        } else{
           // if this isn't the first update, _previous values now equal _accel
           // (ie: values used in most recent calculation)
           this.xPreviousAccel = this.xAccel;
           this.yPreviousAccel = this.yAccel;
           this.zPreviousAccel = this.zAccel;
        }

        // update _accel to use new values.
        this.xAccel = xNewAccel;
        this.yAccel = yNewAccel;
        this.zAccel = zNewAccel;

     }

     /**
      * Determines if a shake has actually occurred by comparing calculated
      * values with threshold value. If at least two dimensional changes in
      * acceleration are over the threshold, then it will return true.
      * 
      * @return boolean stating the fact that a shake has occurred.
      */
     private boolean isAccelerationChanged(){
        float deltaX = Math.abs(this.xPreviousAccel - this.xAccel);
        float deltaY = Math.abs(this.yPreviousAccel - this.yAccel);
        float deltaZ = Math.abs(this.zPreviousAccel - this.zAccel);

        // For example deltas of 2.0, 1.0 and 1.8 give true, because X and Z both exceed 1.5; a
        // single large axis is not enough.
        boolean accelerationChanged = (deltaX > this.shakeThreshold && deltaY > this.shakeThreshold)
           || (deltaX > this.shakeThreshold && deltaZ > this.shakeThreshold)
           || (deltaY > this.shakeThreshold && deltaZ > this.shakeThreshold);

        return accelerationChanged;
     }
     /**
      * Same steps as the shake path in the sensor listener: new random entry and a fresh
      * unshuffled puzzle, but only when no shuffled game is running.
      */
     private void executeShakeAction(){
         if(!split_click) {
             selectedBlock = null;
             Random generator = new Random();
             random = generator.nextInt(home_screen.n_downloaded_images);
             media_id = mp3id[random];
             split_click = false;
             generateblock();
         }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0: {

            String head = getResources().getString(R.string.head);
            String msg = getResources().getString(R.string.message);
            String no = getResources().getString(R.string.no);
            String change = getResources().getString(R.string.change);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            dialog = alertDialog;
            alertDialog.setTitle(head);
            alertDialog.setMessage(msg);
            alertDialog.setButton(DialogInterface.BUTTON1,change,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   
                    // Clearing the selection and split_click returns the screen to the unshuffled
                    // state before the new picture is built.
                    selectedBlock = null;
                    Random generator = new Random();
                    random = generator.nextInt(home_screen.n_downloaded_images);
                    media_id = mp3id[random];
                    split_click = false;
                    generateblock();
                    return;
                } });
            alertDialog.setButton
            (DialogInterface.BUTTON2, no,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   
                    return;
                } } );
            break;

        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Builds a new unshuffled puzzle for entry random: chooses the level from the button flags,
     * scales a random photo of the entry to the usable screen area, computes tile size and slot
     * offsets, and adds one tile per slot. If neither flag is set the previous level is kept,
     * which is LEVELS[0] after onCreate.
     */
    public void generateblock() {
        if (twelve_click) {
            level = LEVELS[0];
            maxblock = 12;

        }
        else if (thirty_click) {
            level = LEVELS[1];
            maxblock = 35;
        }

        bitmap = null;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        String s = "The Android Screen is: " + dm.widthPixels + " x " + dm.heightPixels;
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;

        // Space is reserved for the header and ad depending on screen width, then 35 more; a 480 x
        // 800 screen gives 800 - 160 - 35 = 605 pixels of image height.
        if (screen_width == 240) {
            screen_height = screen_height - 70;
        } 
        else if (screen_width == 320) {
            System.out.println("normal screen");
            screen_height = screen_height - 100;
        }
        else if (screen_width == 480) {
            System.out.println("nexus");
            screen_height = screen_height - 160;
        }
        else {
            System.out.println("nexus");
            screen_height = screen_height - 160;
        }
         screen_height = screen_height - 35;

        System.out.println("Screen height" +screen_height);
        int k = random;
            Random generator = new Random();
            // Photo numbers run from 1 to nFotoXPuzzle() inclusive, because nextInt gives 0 to n -
            // 1.
            int k1 = generator.nextInt(home_screen.schede[k].nFotoXPuzzle()) + 1;
            
            // With key "Red Fox" and k1 = 2 this is puzzle_red_fox_2.jpg; getPuzzleImage maps it
            // to puzzle/red_fox_2.jpg for the assets fallback.
            String filename = "puzzle_" + home_screen.schede[k].key.toLowerCase().replace(' ', '_').replace('-', '_') + "_" + k1 + ".jpg";
            
            BitmapDrawable d = getPuzzleImage(filename);
        bitmap = Bitmap.createScaledBitmap(
                d.getBitmap(),
                screen_width,
                screen_height, true);   
        bitmap_height = bitmap.getHeight();

        // Integer division: with a 480 x 605 image, 4 columns and 3 rows give tiles of 120 x 201,
        // leaving the last 2 pixel rows uncovered.
        width = bitmap.getWidth() / level.getColumns();
        height = bitmap.getHeight() / level.getRows();

        System.out.println("width:" + width);
        System.out.println("height:" + height);

        width_array = new ArrayList<Integer>();
        height_array = new ArrayList<Integer>();

        absoluteLayout.removeAllViews();

        // Slot index is row * columns + column, the same order in which tiles are created and in
        // which shuffle_order is read.
        for (int row = 0; row < level.getRows(); row++) {
            for (int column = 0; column < level.getColumns(); column++) {
                width_array.add(width * column);
                height_array.add(height * row);
            }
        }

        int count = 0;
        blocks.clear();
        for (int row = 0; row < level.getRows(); row++) {
            for (int column = 0; column < level.getColumns(); column++) {
                int n = level.getColumns();
                // Tiles are one pixel smaller than their slot, leaving thin gaps, and the same
                // slot offset is passed in both coordinate pairs; the shuffle path passes the
                // offset of another piece in the second pair.
                Block block = new Block(this, column * width, row * height,
                        width - 1, height - 1, count, bitmap,
                         column * width,row * height);

                                             
                blocks.add(block);
                absoluteLayout.addView(block, block.getViewLayoutParamsTemp());
                count++;
            }
        }

        }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("X raw:" + event.getRawX());
        System.out.println("Y raw:" + event.getRawY());
        int block_correct_position_count; 

         if (media_play_blocking) {

    
         }
        else {

        if (split_click) {
            System.out.println("hai");
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getBlock returns null for a tile already in place, so correctly placed tiles
                // cannot be picked up.
                selectedBlock = getBlock(event.getRawX(), event.getRawY());
                log("Selected " + blocks.indexOf(selectedBlock));
                System.out.println("Selected " + blocks.indexOf(selectedBlock));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedBlock != null) {
                    // Removing and re-adding the view draws the dragged tile over the others at
                    // its new position.
                    absoluteLayout.removeView(selectedBlock);
                    absoluteLayout.invalidate();
                    AbsoluteLayout.LayoutParams layoutParams = selectedBlock.getViewLayoutParamsTemp();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Touch coordinates are shifted up by 60, the top of the image, and the tile
                    // is centred on the finger.
                    y = y - 60;
                    layoutParams.x = x - (layoutParams.width / 2);
                    layoutParams.y = y - (layoutParams.height / 2);
                    absoluteLayout.addView(selectedBlock, layoutParams);
                    absoluteLayout.refreshDrawableState();

                    log("Moving " + blocks.indexOf(selectedBlock) + " to "
                                    + layoutParams.x + "," + layoutParams.y);

                }

                return true;
            case MotionEvent.ACTION_UP:

                boolean swapped = false;

                if (selectedBlock != null) {
                    //only if inside the image (60 is the top of image)
                    if (event.getY() > 60 && event.getY() < bitmap_height + 60) {
                        // Only the first tile under the drop point is used; swapped stops later
                        // matches in the same loop.
                        for (final Block endingBlock : blocks) {

                            if (swapped == false && endingBlock.isTempTapped(event.getX(), event.getY())) {
                                if (endingBlock.equals(selectedBlock)) {
                                    restoreSelected();
                                } else if (endingBlock.isPlacedCorrect()) {
                                    // Dont allow swap if already correctly placed
                                    restoreSelected();
                                }

                                else {

                                    // The two tiles exchange layout parameters and stored
                                    // positions, and their list entries are swapped, so the list
                                    // order keeps matching the screen.
                                    AbsoluteLayout.LayoutParams newSelectedBlockLayout = endingBlock.getViewLayoutParamsTemp();
                                    AbsoluteLayout.LayoutParams newEndingBlockLayout = selectedBlock.getViewLayoutParamsTemp();

                                    absoluteLayout.removeView(selectedBlock);
                                    absoluteLayout.removeView(endingBlock);

                                    absoluteLayout.addView(selectedBlock,newSelectedBlockLayout);
                                    absoluteLayout.addView(endingBlock, newEndingBlockLayout);

                                    selectedBlock.settempLeft(newSelectedBlockLayout.x);
                                    selectedBlock.settempTop(newSelectedBlockLayout.y);

                                    endingBlock.settempLeft(newEndingBlockLayout.x);
                                    endingBlock.settempTop(newEndingBlockLayout.y);

                                    log("Swapped " + blocks.indexOf(selectedBlock) + " with " + blocks.indexOf(endingBlock));

                                    Collections.swap(blocks,blocks.indexOf(selectedBlock),blocks.indexOf(endingBlock));
                                    swapped = true;

                                    // increase the alpha when piece is correctly placed so that
                                    // the underlying image pops out
                                    block_correct_position_count = 0;
                                    // Every tile is rechecked after each swap, so this count is
                                    // the total number of correct tiles, not just the two that
                                    // moved.
                                    for(int i=0;i<blocks.size();i++) {
                                        Block tblock = blocks.get(i);
                                        if(tblock.isPlacedCorrect()) {
                                            tblock.setAlpha(255);
                                            block_correct_position_count++;
                                        }

                                    }

                                    // When the count reaches maxblock the sound plays and touches
                                    // are blocked; the completion listener frees the player,
                                    // clears both flags, picks a new entry and builds the next
                                    // puzzle.
                                    if(block_correct_position_count >= maxblock) {
                                        // if puzzle is done, play the corresponding sound
                                        selectedBlock = null;
                                        mp = MediaPlayer.create(getBaseContext(),media_id);
                                        mp.start();
                                        media_play_blocking  = true;
                                        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                                            public void onCompletion(MediaPlayer arg0) {

                                                split_click = false;
                                                media_play_blocking = false;
                                                 mp.stop();
                                                 mp.release();
                                                Random generator = new Random();
                                                random = generator.nextInt(home_screen.n_downloaded_images);
                                                media_id = mp3id[random];
                                                generateblock();
                                            }

                                        });
                                    }
                                }
                            }
                        }
                    } else {
                        restoreSelected();
                    }

                }

                return true;
            default:
                // Other actions, such as a cancelled gesture, put the dragged tile back in its
                // stored position.
                restoreSelected();
                return super.onTouchEvent(event);
            }

        } else {
            System.out.println("hello");
            //only if inside the image (60 is the top of image)
            if(event.getRawY() > 60) {
                // shuffle_order is read by tile index below, so maxblock must equal rows times
                // columns or the lookups go out of range.
                shuffle_order = distinctRandomNumbers();
                absoluteLayout.removeAllViews();

                int count = 0;
                blocks.clear();
                for (int row = 0; row < level.getRows(); row++) {
                    for (int column = 0; column < level.getColumns(); column++) {
                        int n = level.getColumns();
                        // Unlike generateblock, these tiles take the full slot size and show the
                        // piece from slot shuffle_order.get(count).
                        Block block = new Block(this, column * width, row
                                * height, width, height, count, bitmap,
                                width_array.get(shuffle_order.get(count)), height_array
                                        .get(shuffle_order.get(count)));

                        // shuffle_order is a permutation of slot indices; this tile shows the image
                        // piece from slot shuffle_order.get(count) and is dimmed to half alpha unless
                        // that is its own slot, row * n + column.
                        if (shuffle_order.get(count) != (row * n + column)) {
                            block.setAlpha(127);
                        }

                        blocks.add(block);
                        absoluteLayout.addView(block, block.getViewLayoutParamsTemp());
                        count++;
                    }
                }
                // Set only after all shuffled tiles exist, switching later touches to drag and
                // drop.
                split_click = true;
            }

        }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts the selected tile back at the layout position it holds, undoing the visual drag; does
     * nothing when no tile is selected.
     */
    private void restoreSelected() {
        if (selectedBlock != null) {
            AbsoluteLayout.LayoutParams originalBlockLayout = selectedBlock.getViewLayoutParamsTemp();
            absoluteLayout.removeView(selectedBlock);
            absoluteLayout.addView(selectedBlock, originalBlockLayout);
            selectedBlock.settempLeft(originalBlockLayout.x);
            selectedBlock.settempTop(originalBlockLayout.y);
        }
    }

    /**
     * Returns the first tile whose stored area contains the point, or null when none does or that
     * tile is already correctly placed.
     */
    private Block getBlock(final float x, final float y) {
        log("Block Order = " + blocks.toString());
        for (Block block : blocks) {
            if (block.isTempTapped(x, y)) {
                return block.isPlacedCorrect() ? null: block;
            }
        }

        return null;
    }

    static void log(final String msg) {
        Log.d("Picture Puzzle", msg);
    }

    /**
     * Builds a random permutation of 0 to maxblock - 1 by drawing numbers and keeping only those
     * not yet in the list. Duplicates are thrown away, so drawing continues until every value has
     * appeared; 35 values take about 145 draws on average. With maxblock 0 the result is empty.
     */
    public ArrayList<Integer> distinctRandomNumbers() {
        Random ran = new Random();
        int i = 0;
        boolean find;
        ArrayList<Integer> random_numbers = new ArrayList<Integer>();
        random_numbers.clear();
        while (random_numbers.size() < maxblock) {
            find = true;
            int g = ran.nextInt(maxblock);

            for (int j = 0; j < random_numbers.size(); j++) {
                int re = random_numbers.get(j);
                if (re == g) {
                    find = false;
                }
            }
            if (find == true)
                random_numbers.add(g);
            i++;

            }

        return random_numbers;
        }


    /**
     * Back finishes the activity; false is returned for every key, including back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

               finish();
        }
        return false;

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The shake listener is registered each time the screen comes to the front, since
        // onPause stops listening.
        mySensorManager.registerListener(mySensorEventListener,
            mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void onPause()
    {
        // Unregistering here pairs with the registration in onResume.
        super.onPause();
        
        //stop listening to sensor to save the battery
        mySensorManager.unregisterListener(mySensorEventListener);   
        System.gc();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered here too, in addition to onPause.
        mySensorManager.unregisterListener(mySensorEventListener);  
        System.gc();
   }
   

    /**
     * Looks for the file in the app's private storage first and, if it cannot be opened, in assets
     * under puzzle/, where every "puzzle_" in the name becomes "puzzle/". Any failure, including a
     * missing file in both places or undecodable data, returns the bundled empty_image instead of
     * throwing.
     */
    private BitmapDrawable getPuzzleImage(String filename) {
        BitmapDrawable d = null;
        
        InputStream input = null;
        
        try {    
            
              //internal device storage first 
            //then assets
              try {
                  input = openFileInput(filename);
                  
              }
              catch (Exception ee) {           
                  input = getAssets().open(filename.replace("puzzle_","puzzle/"));
              }            
            // The cast assumes the decoded drawable is a BitmapDrawable; any other type throws and
            // is handled by the outer catch.
            d = (BitmapDrawable) Drawable.createFromStream(input, filename);
            input.close();
            // createFromStream gives null, not an exception, for data it cannot decode.
            if (d == null) throw new IOException("cannot decode " + filename);

        }
                
          catch (Exception ee) {
                
                Bitmap b = BitmapFactory.decodeResource( getResources(), R.drawable.empty_image);
                d = new BitmapDrawable( b);
        }
           
        
        return d;
    }

    
}
