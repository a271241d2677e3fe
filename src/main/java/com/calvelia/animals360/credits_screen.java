/*
 * Credits activity: it shows the credits layout and wires its back button to finish(), so one tap
 * closes the page and returns to the screen that started it.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Credits page, opened from the home screen's credit button.
 */
public class credits_screen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_screen);
		ImageButton back = (ImageButton) findViewById(R.id.backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
