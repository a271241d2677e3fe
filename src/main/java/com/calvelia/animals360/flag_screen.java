package com.calvelia.animals360;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

/**
 * Language picker. The chosen flag's tag is saved under "option" and returned as the result code.
 */
public class flag_screen extends Activity implements View.OnClickListener {
	ImageButton it_but, en_but, fr_but, de_but, sp_but, br_but, ci_but, ja_but, ru_but;
	public static final String PREFS_PRIVATE = "flag";// preferenze //$NON-NLS-1$
	@Override
	public void onClick(View v) {// click su bandiera salva che lingua e' stata
									// scelta
		SharedPreferences settings = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Each flag button's tag must be an integer string. A missing or non-numeric tag throws
		// here.
		int opt = new Integer(v.getTag().toString());
		editor.putInt("option", opt); //$NON-NLS-1$
		// commit() writes synchronously, so the saved choice is on disk before the caller resumes.
		editor.commit();
		setResult(opt);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flag_screen);
		System.gc();
		// associa variabili a bottoni
		it_but = (ImageButton) findViewById(R.id.it_but);
		en_but = (ImageButton) findViewById(R.id.en_but);
		fr_but = (ImageButton) findViewById(R.id.fr_but);
		de_but = (ImageButton) findViewById(R.id.de_but);
		sp_but = (ImageButton) findViewById(R.id.sp_but);
		br_but = (ImageButton) findViewById(R.id.br_but);
		ci_but = (ImageButton) findViewById(R.id.ci_but);
		ja_but = (ImageButton) findViewById(R.id.ja_but);
		ru_but = (ImageButton) findViewById(R.id.ru_but);

		 // Create the adView
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        String keys=AnimalsDatabase.getStringProperty("adunitid", "", getAssets()); //$NON-NLS-1$ //$NON-NLS-2$
        adView.setAdUnitId(keys);
                
  LinearLayout layout = (LinearLayout)findViewById(R.id.adplaceholder);

 // Add the adView to it
  layout.addView(adView);

 // Initiate a generic request to load it with an ad
  AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
  adView.loadAd(adRequest);

		// click alle varie lingue
		it_but.setOnClickListener(this);
		en_but.setOnClickListener(this);
		fr_but.setOnClickListener(this);
		de_but.setOnClickListener(this);
		sp_but.setOnClickListener(this);
		br_but.setOnClickListener(this);
		ci_but.setOnClickListener(this);
		ja_but.setOnClickListener(this);
		ru_but.setOnClickListener(this);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_BACK){//se hai premuto il tasto indietro o back
	    	// RESULT_CANCELED (0) means no language was chosen. A flag tagged 0 would look the
	    	// same to the caller.
	    	setResult(RESULT_CANCELED);
	    	finish();//finisci
	    }
	    // Every key returns false, so none is reported as consumed here.
	    return false;
	  }

	protected void onPause() {
		super.onPause();		
	}
	
}
