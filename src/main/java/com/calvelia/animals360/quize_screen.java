/*
 * Runs an animal quiz that shows four different random animal photos, names one of them and plays
 * that animal's sound, then checks which picture the user taps. set_images picks four distinct
 * card indices from home_screen.schede below n_downloaded_images, loads one photo for each, picks
 * the answer slot and starts the Runnable rs on a new thread. rs plays a sound, polls until it
 * stops, then sets complete, which the tap listeners require before they accept an answer. After a
 * correct answer rs posts message 6 to progressHandler, and progressHandler calls set_images(3) on
 * the UI thread to start the next round. The UI thread and the player thread pass state through
 * the static fields mp3_value, complete, sound_ended and answer_slot.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class quize_screen extends Activity {
	ImageView img_but1;
	ImageView img_but2;
	ImageView img_but3;
	ImageView img_but4;
	ImageView res_iv1, res_iv2, res_iv3, res_iv4;
	/**
	 * set_images stores a random value from 0 to 2 here; within this class it is only logged.
	 */
	public static int name_value;
	/**
	 * Slot from 0 to 3 whose animal is named and voiced; correct compares the tapped slot against
	 * it.
	 */
	public static int answer_slot;
	int loose_audio;
	/**
	 * Four distinct indices into home_screen.schede, one per picture button, in button order.
	 */
	int[] ar;
	public static int gen_numb;
	/**
	 * Raw sound resource id for each card, parallel to home_screen.schede; R.raw.empty where no
	 * sound matches.
	 */
	int[] audio_val;
	TextView name_tv;
	ImageButton nascondi;
	TextView search_tv;
	/**
	 * Slot of the last accepted tap; the starting value 5 matches no slot.
	 */
	public static int click_value = 5;
	static boolean sound_ended = false;
	/**
	 * Set to true by the player thread when a sound ends; taps are accepted only while it is true.
	 */
	static boolean complete = false;
	/**
	 * Tells rs what to play: 1 plays the question sound, 2 replays the animal's sound after a
	 * right answer and then starts a new round, and 3 plays the wrong-answer sound.
	 */
	static int mp3_value = 0;
	public static int value1;
	public static int value2;
	public static int value3;
	public static int value4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quize_screen);

		// Dismisses home_screen.dialog, if a re-created screen has not already cleared it, and
		// clears it afterwards.
		if (home_screen.dialog != null) home_screen.dialog.dismiss();
		// Clearing the static reference lets the dismissed dialog be collected.
		home_screen.dialog_cancel = false;
		home_screen.dialog = null;
		System.gc();

		ar = new int[4];
		// Sized to the whole card list, not just the downloaded images, so any index in ar has an
		// entry.
		audio_val = new int[home_screen.schede.length];
		// Add adbanner
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);		
				adView.setAdUnitId(AnimalsDatabase.getStringProperty("adunitid", "", this.getAssets()));
				LinearLayout layout = (LinearLayout) findViewById(R.id.adplaceholder);
				layout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);
				
		// Get the resource
		getResources();

		img_but1 = (ImageView) findViewById(R.id.image_but1);
		img_but2 = (ImageView) findViewById(R.id.image_but2);
		img_but3 = (ImageView) findViewById(R.id.image_but3);
		img_but4 = (ImageView) findViewById(R.id.image_but4);
		res_iv1 = (ImageView) findViewById(R.id.resp_img1);
		res_iv2 = (ImageView) findViewById(R.id.resp_img2);
		res_iv3 = (ImageView) findViewById(R.id.resp_img3);
		res_iv4 = (ImageView) findViewById(R.id.resp_img4);
		name_tv = (TextView) findViewById(R.id.tv_name);
		search_tv = (TextView) findViewById(R.id.search_iv);

		String s = home_screen.loctesti.get("quiz_search");
		search_tv.setText(s);

		ImageButton back_but = (ImageButton) findViewById(R.id.quize_back_but);
		back_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// set all the animal sounds....

		for (int k = 0; k < home_screen.schede.length; k++) {
			// Builds a name such as "pkg:raw/red_fox" from the card key, lowercased with '-' and '
			// ' turned into '_'; for example "Red-Fox" becomes "red_fox"; getIdentifier returns 0
			// when no raw resource has that name.
			audio_val[k] = getResources().getIdentifier(this.getPackageName()
					+ ":raw/" + home_screen.schede[k].key.toLowerCase().replace(
							'-', '_').replace(' ','_'),
					null, null);

			if (audio_val[k] == 0) {

				audio_val[k] = R.raw.empty;
			}

		}


		// set wrong audio....
		loose_audio = getResources().getIdentifier(
				this.getPackageName() + ":raw/" + "loose", null, null);

		// Initial value 1 sets the first round and starts the question sound.
		set_images(1);

		img_but1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (complete) {
					click_value = 0;
					correct(click_value);
					// Clearing complete blocks further taps until the sound just started has
					// finished; the four listeners differ only in their slot number.
					complete = false;
				}
			}

		});

		img_but2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (complete) {
					click_value = 1;
					correct(click_value);
					complete = false;
				}

			}

		});

		img_but3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (complete) {
					click_value = 2;
					correct(click_value);
					complete = false;
				}

			}

		});

		img_but4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (complete) {
					click_value = 3;
					correct(click_value);
					complete = false;
				}

			}

		});

		nascondi = (ImageButton) findViewById(R.id.nascondi_nome);
		nascondi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding slides the name panel out with right_out and makes it INVISIBLE only when
				// the animation ends; showing it is immediate. The button icon swaps between
				// p_vedi and p_nascondi to match.
				final RelativeLayout l = (RelativeLayout) findViewById(R.id.layout3);
				if (l.getVisibility() == View.VISIBLE) {
					Animation outor = AnimationUtils.loadAnimation(
							quize_screen.this, R.anim.right_out);
					outor.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
							l.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationStart(
								Animation animation) {
						}
					});
					l.setAnimation(outor);

					nascondi.setImageResource(R.drawable.p_vedi);
					nascondi.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					l.setVisibility(View.VISIBLE);

					nascondi.setImageResource(R.drawable.p_nascondi);
					nascondi.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// The back key finishes the screen; returning false leaves every key, back included,
		// unmarked as handled.
		return false;
	}
	
	public void correct(int val) {
		System.out.println("clicked value: " + val);
		// Marks only the tapped slot, with respok when right or resperr when wrong, and resets the
		// other three to img_overlay.
		if (val == answer_slot) {
			System.out.println("correct");
			if (val == 0) {
				res_iv1.setImageResource(R.drawable.respok);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 1) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.respok);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 2) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.respok);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 3) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.respok);
			}

			// After the animal's sound is replayed, rs posts message 6, which starts a new round.
			mp3_value = 2;

			new Thread(rs).start();
		} else {
			System.out.println("worng:");

			if (val == 0) {
				res_iv1.setImageResource(R.drawable.resperr);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 1) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.resperr);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 2) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.resperr);
				res_iv4.setImageResource(R.drawable.img_overlay);
			}
			if (val == 3) {
				res_iv1.setImageResource(R.drawable.img_overlay);
				res_iv2.setImageResource(R.drawable.img_overlay);
				res_iv3.setImageResource(R.drawable.img_overlay);
				res_iv4.setImageResource(R.drawable.resperr);
			}

			// No new round follows a wrong answer, so once the wrong-answer sound ends the user
			// can tap again on the same four pictures.
			mp3_value = 3;

			new Thread(rs).start();
		}
	}

	// Set random images...
	public void set_images(int initial) {
		res_iv1.setImageResource(R.drawable.img_overlay);
		res_iv2.setImageResource(R.drawable.img_overlay);
		res_iv3.setImageResource(R.drawable.img_overlay);
		res_iv4.setImageResource(R.drawable.img_overlay);
		name_value = gen_random(0, 2);
		System.out.println("selection list: " + name_value);

		BitmapDrawable dr;
		int indice;
		int variante;

		// first random button
		indice = gen_random(0, home_screen.n_downloaded_images - 1);
		ar[0] = indice;
		indice = gen_random(0, home_screen.n_downloaded_images - 1);
		ar[1] = indice;
		while (ar[1] == ar[0]) {
			ar[1] = gen_random(0, home_screen.n_downloaded_images - 1);
		}
		indice = gen_random(0, home_screen.n_downloaded_images - 1);
		ar[2] = indice;
		while ((ar[2] == ar[0]) || (ar[2] == ar[1])) {
			ar[2] = gen_random(0, home_screen.n_downloaded_images - 1);
		}
		indice = gen_random(0, home_screen.n_downloaded_images - 1);
		ar[3] = indice;
		while ((ar[3] == ar[0]) || (ar[3] == ar[1]) || (ar[3] == ar[2])) {
			ar[3] = gen_random(0, home_screen.n_downloaded_images - 1);
		}
		
		System.out.println("four values: " + ar[0] + " " + ar[1] + " " + ar[2] + " " + ar[3]);

		indice=ar[0];
		// Picks a photo variant from 1 to nFotoXQuiz() and builds the file name, for example key
		// "Red-Fox" with variant 2 gives "quiz_red_fox_2.jpg"; here only '-' is replaced, unlike
		// the sound names.
		variante=gen_random(1,home_screen.schede[indice].nFotoXQuiz());
		String image1 = home_screen.schede[ar[0]].key.toLowerCase().replace(
				'-', '_')+"_"+variante;
		String io = "quiz_" + image1 + ".jpg";
		dr = getQuizImage(io);
			

		img_but1.setImageDrawable(dr);
		img_but1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// second......
		indice=ar[1];
		variante=gen_random(1,home_screen.schede[indice].nFotoXQuiz());
		String image2 = home_screen.schede[ar[1]].key.toLowerCase().replace(
				'-', '_')+"_"+variante;
		io = "quiz_" + image2 + ".jpg";
		dr = getQuizImage(io);

		img_but2.setImageDrawable(dr);
		img_but2.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// third......
		indice=ar[2];
		variante=gen_random(1,home_screen.schede[indice].nFotoXQuiz());
		String image3 = home_screen.schede[ar[2]].key.toLowerCase().replace(
				'-', '_')+"_"+variante;
		io = "quiz_" + image3 + ".jpg";
		dr = getQuizImage(io);
		img_but3.setImageDrawable(dr);
		img_but3.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// fourth .....
		indice=ar[3];
		variante=gen_random(1,home_screen.schede[indice].nFotoXQuiz());
		String image4 = home_screen.schede[ar[3]].key.toLowerCase().replace(
				'-', '_')+"_"+variante;
		io = "quiz_" + image4 + ".jpg";
		dr = getQuizImage(io );
		img_but4.setImageDrawable(dr);
		img_but4.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The named animal is the card at ar[answer_slot]; a null nomeComune leaves the previous
		// name on screen.
		answer_slot = gen_random(0, 3);
		System.out.println("selection value: " + answer_slot);
		String final_name = home_screen.schede[ar[answer_slot]].nomeComune;
		System.out.println("selected animal: " + final_name);
		if (final_name != null) {
			name_tv.setText(final_name);
		}
		// initial value for play ques sound

		if (initial == 1) {
			mp3_value = 1;
			new Thread(rs).start();
			complete = false;
		}

		if (initial == 3) {
			complete = false;
			mp3_value = 1;
			new Thread(rs).start();
		}

		System.gc();
	}

	/**
	 * Runs on its own thread and spins on isPlaying until playback stops, then stops and releases
	 * the player and sets complete. If creating or starting the player throws, the error is logged
	 * and complete is left as it was.
	 */
	Runnable rs = new Runnable() {
		public void run() {
			try {

				// The sound played is always the one for the animal that is named, except for a
				// wrong answer.
				System.out.println("id of media file: "
						+ audio_val[ar[answer_slot]]);

				if (mp3_value == 1) {
					sound_ended = false;
					MediaPlayer mp = MediaPlayer.create(quize_screen.this,
							audio_val[ar[answer_slot]]);
					mp.start();

					while (sound_ended == false) {
						if (mp.isPlaying() == false) {
							sound_ended = true;
							mp.stop();
							mp.release();
							complete = true;
							System.out.println("Player1 complete");
						}
					}

				} else {

					sound_ended = false;
					MediaPlayer mp;

					if (mp3_value == 2) {

						mp = MediaPlayer.create(quize_screen.this,
								audio_val[ar[answer_slot]]);
						mp.start();

					} else {
						mp = MediaPlayer.create(quize_screen.this, loose_audio);
						mp.start();
						System.out.println("worng from thread:");

					}

					while (sound_ended == false) {
						if (mp.isPlaying() == false) {
							sound_ended = true;
							mp.stop();
							mp.release();
							complete = true;

							if (mp3_value == 2) {
								System.out.println("correct from thread:");
								// Views may only be changed on the UI thread, so the next round is
								// handed over through the handler instead of calling set_images
								// from here.
								progressHandler.sendEmptyMessage(6);
							}

							System.out.println("Player1 complete");
						}
					}

				}
			} catch (Exception e) {
				System.out.println("Error in media: " + e);
			}

		}
	};

	/**
	 * Returns a number from start to end inclusive, also kept in gen_numb; each call uses a new
	 * Random.
	 */
	public static int gen_random(int start, int end) {

		Random random = new Random();

		gen_numb = randomInteger(start, end, random);

		return gen_numb;
	}

	private static int randomInteger(int aStart, int aEnd, Random aRandom) {
		if (aStart > aEnd) {
			// gen_random(0, -1), which occurs when n_downloaded_images is 0, throws here.
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		// get the range, casting to long to avoid overflow problems
		long range = (long) aEnd - (long) aStart + 1;
		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long) (range * aRandom.nextDouble());
		int randomNumber = (int) (fraction + aStart);

		return randomNumber;
	}

	/**
	 * Draws indices over all cards with nextInt and keeps only new ones until there are four; it
	 * needs at least four cards to end.
	 */
	public static ArrayList<Integer> distinctRandomNumbers() {
		Random ran = new Random();
		ArrayList<Integer> random_numbers = new ArrayList<Integer>();
		int i = 0;
		while (random_numbers.size() < 4) {
			boolean find = true;
			int index = ran.nextInt(home_screen.schede.length);
			for (int j = 0; j < random_numbers.size(); j++) {
				int value = random_numbers.get(j);
				if (value == index) {
					find = false;
				}
			}
			if (find == true) {
				random_numbers.add(index);
			}
			i++;
		}

		return random_numbers;
	}

	@Override
	protected void onPause() {

		super.onPause();
		System.out.println("Quis screen image Pause");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		System.out.println("Quis screen image destroy");
	}

	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity and
	 * handleMessage runs there; only what 6 is acted on, and not once the screen is closing.
	 */
	Handler progressHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6 && !isFinishing()) {
				set_images(3);
			}
		}
	};
	
	/**
	 * Opens the file from the app's private files first and, if that throws, from assets, where
	 * "quiz_" is rewritten as "quiz/"; for example "quiz_red_fox_2.jpg" becomes
	 * "quiz/red_fox_2.jpg".
	 */
	private BitmapDrawable getQuizImage(String filename) {
		try {
			InputStream ims = null;
			try {
				ims = openFileInput(filename);
			} catch(Exception e1) {
				ims = this.getAssets().open(filename.replace("quiz_", "quiz/"));
			}
	    	BitmapDrawable dr = (BitmapDrawable)Drawable.createFromStream(ims, filename);
	    	ims.close();
	    	return dr;

        } catch(Exception e) {
        	// Any failure to open or decode the file, including a failed cast, yields the
        	// empty_image placeholder instead.
        	Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.empty_image);
        	BitmapDrawable dr = new BitmapDrawable(bitmap);
    		return dr;
        }
	}
}
