package com.calvelia.animals360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Tour chooser: each tour button's tag is the id_tour handed to tour_detail_screen.
 */
public class tour_screen extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		Intent i = new Intent(tour_screen.this, tour_detail_screen.class);
		i.putExtra("id_tour", v.getTag().toString());
		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_screen);

		// Opened from the home screen with its loading dialog up, as the other screens are.
		if (home_screen.dialog != null) home_screen.dialog.dismiss();
		home_screen.dialog_cancel = false;
		home_screen.dialog = null;

		((ImageButton) findViewById(R.id.tour1)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.tour2)).setOnClickListener(this);
		ImageButton back = (ImageButton) findViewById(R.id.backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
