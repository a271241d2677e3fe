/*
 * Shows a full-screen slideshow of animal photos with the animal's name, starting on a random
 * entry. Horizontal flings step between animals and vertical flings step between one animal's
 * photos, both driven by the static indexes k and k1. Each photo comes from getPhotoImage, which
 * reads app storage first, falls back to the bundled assets, and scales the image to the display
 * size measured in onCreate. Pressing the audio button, or shaking the device while the screen is
 * in front, plays the current animal's raw sound. The list button opens ImageList for a result
 * that selects a new animal, and zoom opens TouchImageViewActivity with the current photo's file
 * name.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

import java.io.InputStream;
import java.util.Random;

/**
 * The activity acts as its own gesture listener for flings, as the touch listener of the audio
 * button, and as the factory that builds the ImageSwitcher's child views.
 */
public class photo_screen extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener,ViewSwitcher.ViewFactory{
	Context con;
	/**
	 * k indexes home_screen.schede and k1 is the 1-based photo number within that animal; onCreate
	 * sets k to a random value and resets k1 to 1.
	 */
	static int k=0,k1=1;
	private GestureDetector detector;
	ProgressDialog dial2;
	ImageView imgview;
	ImageButton back,zoom,list,audio;
	private TextView nome_animale;
	ImageSwitcher imageSwitcher;
	MediaPlayer mp;
	static int count=0;
	public int sss;
	int opt;
	public static ProgressDialog dia;
	
	private ShakeListener mShaker;
	/**
	 * Parallel to home_screen.schede; an entry is 0 when getIdentifier finds no raw resource for
	 * that animal's key.
	 */
	int[] sound_resourceId;
	ProgressDialog dialog;
	int i;
	int increment = 1000;
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.incrementProgressBy(increment);
		}
	};
	
	/**
	 * Called by the ImageSwitcher for each of its children; FIT_XY stretches the photo to fill the
	 * whole frame, ignoring its aspect ratio.
	 */
	public View makeView() {
	    ImageView i = new ImageView(this);
	    i.setScaleType(ImageView.ScaleType.FIT_XY);
	    i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	    return i;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.photo_screen);
	   		
	    WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    // These sizes feed the scale factor in getPhotoImage and getScaledDrawable, so they must
	    // be set before the first photo is loaded below.
	    displayWidth = mWinMgr.getDefaultDisplay().getWidth();
	    displayHeight = mWinMgr.getDefaultDisplay().getHeight();
	    
	    // The home screen's dialog is set when this screen opens, unless it is re-created. It is
	    // cleared here so it is dismissed only once.
	    if (home_screen.dialog != null) home_screen.dialog.dismiss();
	    home_screen.dialog_cancel=false;
	    home_screen.dialog=null;
	    
		SharedPreferences settings = getSharedPreferences("flag", MODE_PRIVATE);
		opt=settings.getInt("option", 0);
		
		System.gc();
	    Random generator = new Random();
	    // nextInt(n) returns 0 to n-1, so the start is chosen among the first n_downloaded_images
	    // entries; it throws if that count is zero.
	    k=generator.nextInt(home_screen.n_downloaded_images);	
		
	    con = getApplicationContext();
	        // The detector receives touches through onTouchEvent and calls back onFling and the
	        // other gesture methods here.
	        detector = new GestureDetector(this);
	        imageSwitcher=(ImageSwitcher)findViewById(R.id.slide_show);
	    	imageSwitcher.setFactory(this);
	    	imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
	    	imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
	    	
	        nome_animale=(TextView)findViewById(R.id.nome_animale);
	        AdView adView = new AdView(this);
	        adView.setAdSize(AdSize.BANNER);
	        // The ad unit id is read from a property in the assets, with an empty string as the
	        // default.
	        adView.setAdUnitId(AnimalsDatabase.getStringProperty("adunitid","", getAssets()));
	         LinearLayout layout = (LinearLayout)findViewById(R.id.adplaceholder);
	        layout.addView(adView);
	        AdRequest adRequest = new AdRequest.Builder()
	        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	            .build();
	        adView.loadAd(adRequest);
	        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        
	        audio = (ImageButton) findViewById(R.id.audiobtn);
	        list = (ImageButton) findViewById(R.id.listbtn);
	        back = (ImageButton) findViewById(R.id.backbtn);
	        zoom = (ImageButton) findViewById(R.id.zoombtn);
	        audio.setOnTouchListener(this);
	        // Shows a loading dialog in the static field dia, then opens the list with request
	        // code 0; the chosen animal comes back through onActivityResult.
	        list.setOnClickListener(new View.OnClickListener() {
		
	        	
				@Override
				public void onClick(View arg0) {
					dia = ProgressDialog.show(photo_screen.this, "",
							"Loading. Please wait...", true); 
					dia.show();
					startActivityForResult(new Intent(photo_screen.this,
							ImageList.class),0);
				}
			});
	        back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					finish();
					
				}
			});
	        zoom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						Intent i=new Intent(photo_screen.this,TouchImageViewActivity.class);
						Bundle bundle=new Bundle();
						// For example, key "Red-Fox" with k1 = 2 gives "photo_red_fox_2.jpg"; the
						// same pattern is built wherever a photo is loaded.
						String filename = "photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg";
						bundle.putString("filename",filename);
						i.putExtras(bundle);
						startActivity(i);
					
				}
			});
	        
			sound_resourceId = new int[home_screen.schede.length];	           
	        for (int i=0; i<home_screen.schede.length; i++)
	            // Look up the raw sound resource of each animal
	            sound_resourceId[i]= this.getResources().getIdentifier(this.getPackageName() +":raw/" + (home_screen.schede[i].key).toLowerCase().replace('-','_'), null, null);
	        // Resetting k1 makes the first photo shown the animal's first one, since k1 is static
	        // and may hold a value from an earlier instance.
	        k1=1;
			Drawable d = getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg");
			imageSwitcher.setImageDrawable(d);
			nome_animale.setText(home_screen.schede[k].nomeComune.toUpperCase());
		}

	  
	@Override
	protected void onResume() {
	    super.onResume();
	    // The shake listener is registered each time the screen comes to the front, since onPause
	    // unregisters it.
	    mySensorManager.registerListener(mySensorEventListener, mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	
  /**
   * Back closes the screen; returning false for every key leaves the event unconsumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event){ 
      if (keyCode==KeyEvent.KEYCODE_BACK) {

	    	finish();

           }
      
	    return false;
  }

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("home screen onpause");
		
		// Stops accelerometer events while the screen is not in front; onResume registers the
		// listener again.
		mySensorManager.unregisterListener(mySensorEventListener);
		System.gc();

	}

@Override
protected void onDestroy() {
	super.onDestroy();
	System.out.println("home screen destroy");

	mySensorManager.unregisterListener(mySensorEventListener);
	System.gc();
	
	
}
	
	
		/**
		 * FORCE_THRESHOLD is compared with the derived speed, TIME_THRESHOLD is the minimum
		 * milliseconds between samples, SHAKE_TIMEOUT resets the count after a quiet gap,
		 * SHAKE_DURATION is the minimum gap between two plays, and SHAKE_COUNT is the number of
		 * strong readings needed.
		 */
		private static final int FORCE_THRESHOLD = 350;
		private static final int TIME_THRESHOLD = 100;
		private static final int SHAKE_TIMEOUT = 500;
		private static final int SHAKE_DURATION = 1000;
		private static final int SHAKE_COUNT = 3;

		private SensorManager mySensorManager;
		private long mLastTime;
		private long mLastShake;
		private long mLastForce;
		/**
		 * Starting at -1 means the first sample is compared against a sum of -3.
		 */
		private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
		private int mShakeCount = 0;
		// Plays the current animal's sound when the device is shaken
		private final SensorEventListener mySensorEventListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent se) {
				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				long now = System.currentTimeMillis();

				// More than 500 ms since the last strong reading starts the count of strong
				// readings over.
				if ((now - mLastForce) > SHAKE_TIMEOUT) {
					mShakeCount = 0;
				}

				if ((now - mLastTime) > TIME_THRESHOLD) {
					long diff = now - mLastTime;
					// The change in the sum of the three axes is divided by the elapsed ms and
					// multiplied by 10000; a change of 4.0 over 200 ms gives 200, below 350, while
					// a change of 8.0 gives 400 and counts.
					float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diff * 10000;
					if (speed > FORCE_THRESHOLD) {
						// The third strong reading triggers a sound, but only if more than 1000 ms
						// have passed since the previous trigger.
						if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
							mLastShake = now;
							mShakeCount = 0;
							 // Plays the sound of whichever animal is current at the time of the
							 // shake; the completion listener releases the player.
							 mp = MediaPlayer.create(photo_screen.this,sound_resourceId[k]);
							 mp.setOnCompletionListener(releaseWhenDone);
							   		   mp.start();  
						}
    		   
	        		       // Updated on every strong reading, even one that does not trigger, so a
	        		       // steady shake keeps the count from timing out.
	        		       mLastForce = now;
					}
					mLastTime = now;
					mLastX = x;
					mLastY = y;
					mLastZ = z;
				}
		}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
};

		private boolean firstUpdate = true;
		private boolean shakeInitiated = false;
		private final float shakeThreshold = 300;
		private float xPreviousAccel;
		private float yPreviousAccel;
		private float zPreviousAccel;
		private float xAccel;
		private float yAccel;
		private float zAccel;
		

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Hands every touch on the activity to the gesture detector, which decides whether it was
		 // a fling.
		 return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		boolean result = false;
		// A move more than 120 px to the left goes to the next animal, wrapping to 0 past the end;
		// horizontal moves are checked first, so a diagonal fling counts as horizontal. k1 keeps
		// its value across animals.
		if(e1.getX()-e2.getX()>120){
			k++;
		
			if(k>=home_screen.schede.length)
				k=0;
			
			Animation inor = AnimationUtils.loadAnimation(this, R.anim.left_in);
			Animation outor = AnimationUtils.loadAnimation(this, R.anim.left_out);
			imageSwitcher.setInAnimation(inor);
			imageSwitcher.setOutAnimation(outor);
			Drawable d = getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg");
			imageSwitcher.setImageDrawable(d);
			nome_animale.setText(home_screen.schede[k].nomeComune.toUpperCase());
			
			result=true;
		}else if(e1.getX()-e2.getX()<-120){
			
			// A move more than 120 px to the right goes to the previous animal, wrapping from 0 to
			// the last index.
			k--;
			
			if(k<0)
				k=home_screen.schede.length-1;
				
			Animation inor = AnimationUtils.loadAnimation(this, R.anim.right_in);
			Animation outor = AnimationUtils.loadAnimation(this, R.anim.right_out);
			imageSwitcher.setInAnimation(inor);
			imageSwitcher.setOutAnimation(outor);
			Drawable d = getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg");
			imageSwitcher.setImageDrawable(d);
			nome_animale.setText(home_screen.schede[k].nomeComune.toUpperCase());
			
			result=true;
		}
		else if(e1.getY()-e2.getY()>120)
		{
			// An upward move shows the next photo of the same animal, wrapping back to 1 after
			// nFotoXPhoto() photos.
			k1++;
			if(k1>home_screen.schede[k].nFotoXPhoto())
				k1=1;
			
			Animation inor = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
			Animation outor = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
			imageSwitcher.setInAnimation(inor);
			imageSwitcher.setOutAnimation(outor);
			Drawable d = getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg");
			imageSwitcher.setImageDrawable(d);
			
			result=true;
		}
		else if(e1.getY()-e2.getY()<-120)
		{
			// A downward move shows the previous photo, wrapping from 1 to that animal's last
			// photo.
			k1--;
			
			if(k1<1)
				k1=home_screen.schede[k].nFotoXPhoto();
				
			Animation inor = AnimationUtils.loadAnimation(this, R.anim.top_in);
			Animation outor = AnimationUtils.loadAnimation(this, R.anim.top_out);
			imageSwitcher.setInAnimation(inor);
			imageSwitcher.setOutAnimation(outor);
			Drawable d = getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg");
			imageSwitcher.setImageDrawable(d);
			
			result=true;
		}
		
		// True only when one of the four directions matched, so the detector reports the fling as
		// handled.
		return result;	
	
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	
	private int displayWidth = 0;
	private int displayHeight = 0;

	// Frees each sound's player once it has played to the end.
	private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer done) {
			done.release();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("Haiiiiiiii");
		try{
			// If it was a press event, play the animal's sound
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Any exception from creating or starting the player is caught below and ignored,
				// so a missing sound only means silence.
				MediaPlayer mp = MediaPlayer.create(getBaseContext(),sound_resourceId[k]);
				mp.setVolume(44100, 44100);
				mp.setOnCompletionListener(releaseWhenDone);
				mp.start();	
			}
	  }catch (Exception e) {}
		// Returning false leaves the touch unconsumed, so the button's own handling still runs.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-negative result code is taken as the chosen animal's index; negative codes such as
		// RESULT_OK (-1) leave the current animal as it was.
		if(resultCode>=0)
		{
			// Dismisses and clears the list screen's static dialog so it is not dismissed a second
			// time.
			ImageList.list_dialog.dismiss();
			ImageList.list_dialog=null;
			k=resultCode;
			// Clamps an index past the end to the last animal.
			if(k>=home_screen.schede.length)
				k=home_screen.schede.length-1;
			imageSwitcher.setImageDrawable(getPhotoImage("photo_"+home_screen.schede[k].key.toLowerCase().replace('-', '_')+"_"+k1+".jpg"));
			nome_animale.setText(home_screen.schede[k].nomeComune.toUpperCase());
		}
	}
	
	/**
	 * Returns null for resource id 0; otherwise it always rescales the resource bitmap, up or
	 * down.
	 */
	private Drawable getScaledDrawable(int resourceId)
	{
		if (resourceId == 0) {
			return null;
		}
		
		Resources res = this.getResources();
		BitmapDrawable bd = (BitmapDrawable) res.getDrawable(resourceId);
		int w = bd.getIntrinsicWidth();
		int h = bd.getIntrinsicHeight();
		
		// Takes the smaller of the two display-to-image ratios, doubled: a 200x200 image on a
		// 480x800 display gives min(2.4, 4) * 2 = 4.8, so it becomes 960x960.
		double scala = Math.min(((double)displayWidth / w), ((double)displayHeight / h))*2;
		
		w = (int)(w * scala);
		h = (int)(h * scala);
		Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), w, h, false);
		System.gc();
		return new BitmapDrawable(res, b);
	}
	
	private Drawable getPhotoImage(String filename)
	{
		Drawable d;
		InputStream istr = null;
		try {
			// Prefer a downloaded file, fall back to the bundled asset
			try {
				istr = this.openFileInput(filename);
			} catch (Exception fileANotFoundException) {
				// Maps "photo_red_fox_2.jpg" to the asset path "photo/red_fox_2.jpg".
				istr = this.getAssets().open(filename.replace("photo_", "photo/"));
			}
			
			BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromStream(istr, filename);
			istr.close();
			
			int w = bd.getIntrinsicWidth();
			int h = bd.getIntrinsicHeight();
			double scala = Math.min(((double)displayWidth / w), ((double)displayHeight / h))*2;
			
			// A factor above 1 keeps the decoded image unchanged; otherwise it is shrunk, so a
			// 1000x2000 photo on a 480x800 display gets min(0.48, 0.4) * 2 = 0.8 and becomes
			// 800x1600.
			if (scala > 1) {
				d = bd;
			} else {
				w = (int)(w * scala);
				h = (int)(h * scala);
				Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), w, h, false);
				d = new BitmapDrawable(getResources(), b);
			}
			
			System.gc();
		} catch (Exception e) {
			// Any failure, such as a file absent from both storage and assets, shows the bundled
			// empty image instead.
			d = getScaledDrawable(R.drawable.empty_image);
		}
		
		return d;
	}
}
