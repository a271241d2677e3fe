/*
 * Displays help pages held in a ViewFlipper, with each label's text taken from
 * home_screen.loctesti by key and a banner ad loaded below. Touches that reach the activity go to
 * a GestureDetector, whose onFling callback turns horizontal swipes into page changes that stop at
 * the first and fourth pages. The back button and the back key both just finish the activity.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

public class help_screen extends Activity implements GestureDetector.OnGestureListener {

	ImageButton back;
	ViewFlipper flip;
	static int opt;
	static int j,k;
	private GestureDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		
		// The detector calls back into this activity as its listener, and it only sees the events
		// that onTouchEvent below forwards to it.
		detector = new GestureDetector(this);
		flip = (ViewFlipper) findViewById(R.id.mainflipper);
		back = (ImageButton) findViewById(R.id.backbtn);
		 // Create the adView
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The ad unit id is read from the "adunitid" property in the app's assets.
        String keys=AnimalsDatabase.getStringProperty("adunitid", "",getAssets()); //$NON-NLS-1$ //$NON-NLS-2$
        adView.setAdUnitId(keys);
                
  LinearLayout layout = (LinearLayout)findViewById(R.id.adplaceholder);

 // Add the adView to it
  layout.addView(adView);

 // Initiate a generic request to load it with an ad
  AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
  adView.loadAd(adRequest);

        // The same tv and s variables are reused for every label, and each key picks the localized
        // sentence for one help item.
        TextView tv = (TextView) findViewById(R.id.help_photoleft);
		 String s = home_screen.loctesti.get("fun_photo_other_animals");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_photoup);
		 s = home_screen.loctesti.get("fun_photo_other_photos");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_photoshake);
		 s = home_screen.loctesti.get("fun_photo_shake_sound");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_quiz);
		 s = home_screen.loctesti.get("fun_quiz_select_right_animal");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_tour);
		 s = home_screen.loctesti.get("fun_tour_navigate");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_puzzledifficulty);
		 s = home_screen.loctesti.get("fun_puzzle_choose_difficulty");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_puzzleshake);
		 s = home_screen.loctesti.get("fun_puzzle_choose_subject");  //$NON-NLS-1$
		 tv.setText(s);
		 
		 tv = (TextView) findViewById(R.id.help_puzzleshuffle);
		 s = home_screen.loctesti.get("fun_puzzle_compose");  //$NON-NLS-1$
		 tv.setText(s);
		 
		
		 back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				finish();
					
				}
			});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Every key returns false. Only back does anything, and the super call is never made.
	    if(keyCode==KeyEvent.KEYCODE_BACK){//se hai premuto il tasto indietro o back
	      finish();
	    }
	    return false;
	  }

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// Activity.onTouchEvent only receives touches that no child view consumed, so a swipe over
		// a view that handles touch does not turn the page.
		return detector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int m;
		// A swipe counts when the horizontal travel is more than 120 px. For example, moving from
		// x=400 to x=250 gives 150, a leftward swipe, so the next page slides in unless child 3 is
		// already showing.
		if (e1.getX() - e2.getX() > 120) {

			m = flip.getDisplayedChild();
			if (m == 3)
				m = 3;
			else {
				flip.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_in));
				flip.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_out));
				flip.showNext();
			}
			System.out.println("left"+m); //$NON-NLS-1$
			return true;
		} else if (e1.getX() - e2.getX() < -120) {

			m = flip.getDisplayedChild();
			if (m == 0)
				m = 0;
			else {
				flip.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_in));
				flip.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_out));
				flip.showPrevious();
			}
			System.out.println("Right"+m); //$NON-NLS-1$
			return true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

}
