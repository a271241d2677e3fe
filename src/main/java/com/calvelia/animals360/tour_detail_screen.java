/*
 * Builds a horizontally scrolling scene for one tour and animates an animal when it is tapped.
 * onCreate reads the tour's XML plist into animali, scales every position by the display height,
 * places one image per animal on a wide background and prepares a name label for each. It also
 * writes the derived values w, h, percentuale and sometimes xsmall/ysmall back into each
 * dictionary, because onClick reads them later. A tap zooms the image, plays a matching raw sound
 * on a worker thread, and shows the label until its fade ends. The status flag keeps a second tap
 * from starting while one is still running.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvelia.shared360.AnimalsDatabase;
import com.calvelia.shared360.PListProcessor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each animal image uses this activity as its click listener, and its tag holds that animal's
 * index in animali as a string.
 */
public class tour_detail_screen extends Activity implements OnClickListener{
	/**
	 * Scene container created in onCreate. It holds the images, and name labels are added to it
	 * only while they are shown.
	 */
	RelativeLayout layout;
	/**
	 * Plist dictionaries, one per animal, with string values plus the label view stored under
	 * "tv".
	 */
	ArrayList<HashMap<String,Object>> animali;
	Animation zoom;
	/**
	 * True when taps are accepted. onClick sets it to false, and the label's fade-end callback
	 * sets it back to true, so taps are ignored for about 6 s.
	 */
	boolean status=true;

	public void onClick(final View v) {
		if(status){
			status=false;
			// Turns the string tag set in onCreate back into the list index.
			HashMap<String,Object> animaleCliccato=animali.get(new Integer((String)v.getTag()));
			// The sound name is the English common name, lowercased, with spaces turned into
			// underscores: "Red Fox" becomes raw/red_fox, and the lookup gives 0 when no such
			// resource exists.
			String nomeimmagine=((String)animaleCliccato.get("nomeComuneInglese")).replace(' ', '_');
			nomeimmagine=nomeimmagine.toLowerCase();
			soundresourceid=getResources().getIdentifier(this.getPackageName()+":raw/"+nomeimmagine, null, null);
			// A percentuale of "50" gives 0.5, the size of the placed image relative to its full
			// size.
			float percentualeMax=((new Integer((String)animaleCliccato.get("percentuale")).floatValue())/100);
			float xori=new Integer((String)animaleCliccato.get("x")).floatValue();
			float xori_tour=new Integer((String)animaleCliccato.get("xsmall")).floatValue();
			float yori=new Integer((String)animaleCliccato.get("y")).floatValue();
			float yori_tour=new Integer((String)animaleCliccato.get("ysmall")).floatValue();
			float wActual=new Integer((String)animaleCliccato.get("w")).floatValue();
			float hActual=new Integer((String)animaleCliccato.get("h")).floatValue();
			// Offset from the small position to the full-size one: with x=100, w=80, p=0.5 and
			// xsmall=140, xNew = 100+80-(40+140) = 0.
			float xNew=xori +wActual-((percentualeMax*wActual)+xori_tour);
			float yNew=yori+hActual-((percentualeMax*hActual)+yori_tour);
			// For p=0.5 the scale is 2, which grows the image back to full size around its centre.
			float scala=1/percentualeMax;
		    ScaleAnimation scal = new ScaleAnimation(1, scala, 1, scala,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    scal.setDuration(2000);
		    TranslateAnimation slide = new TranslateAnimation(0,xNew*percentualeMax,0,yNew*percentualeMax);
		    slide.setDuration(2000);
			// With true, the set shares one interpolator, and the 2000 ms set on it applies to
			// both children. Without fillAfter, the image returns to its placed size when the
			// animation ends.
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scal);
			set.addAnimation(slide);
			set.setDuration(2000);
		    v.setAnimation(set);
			// Playback runs off the UI thread because the loop polls isPlaying without pausing
			// until the sound ends, then releases the player. If create returns null, for example
			// when the id is 0, start throws and the catch prints the error.
			final Runnable rs=new Runnable(){
				public void run() {
					try {
						boolean playerInStop=false;
						MediaPlayer mp=MediaPlayer.create(tour_detail_screen.this, soundresourceid);
						mp.start();
						// Busy-wait until playback ends, then free the player
						while(!playerInStop){
							if(!mp.isPlaying()){
								playerInStop=true;
								mp.stop();
								mp.release();
								System.out.println("Player1 complete");
							}
						}
					} catch (Exception e) {
						System.out.println("Error in media: "+e);
					}
					return;
				}
			};
			new Thread(rs).start();
			// The label made in onCreate is added last, so it draws above the images.
			final View tv=(View)animaleCliccato.get("tv");
			layout.addView(tv);
			// The label stays fully visible for 4 s, then fades out over 2 s.
			AlphaAnimation scomparetesto=new AlphaAnimation(1,0);
			scomparetesto.setDuration(2000);
			scomparetesto.setStartOffset(4000);
			tv.startAnimation(scomparetesto);
			scomparetesto.setAnimationListener(new AnimationListener(){
				// Takes the label out again, so the same view can be added on the next tap, and
				// accepts taps again.
				public void onAnimationEnd(Animation animation) {
					layout.removeView(tv);
					status=true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
				
			});
		}
	}
	/**
	 * Written by onClick just before the thread that reads it starts.
	 */
	int soundresourceid;
	/**
	 * Picks a power-free sample factor from the smaller side. For 1800x600 against 900x160, width
	 * is larger, so the result is round(600/160) = round(3.75) = 4. It returns 1 when the image
	 * already fits.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {// Raw height and width of
		// image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * The first pass reads only the size, so no pixels are allocated. The second pass decodes
	 * using the computed inSampleSize.
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.gc();
	}
	
	/**
	 * Expects the intent to carry the extra id_tour. That value selects both the xml/tour<id>
	 * plist and the drawable/tour_<id> background.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String id_tour = extras.getString("id_tour");
		setContentView(R.layout.tour_detail_screen);
		System.gc();
		WindowManager mWinMgr=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getWidth();
        int displayHeight=mWinMgr.getDefaultDisplay().getHeight();
        // Plist coordinates are in units for a screen 320 high, so a 480-pixel display gives a
        // scale of 1.5.
        double scala=displayHeight/320.0;
        int xmltourresourceid=getResources().getIdentifier(this.getPackageName()+":xml/tour"+(id_tour),null,null);
        XmlResourceParser xpp=getResources().getXml(xmltourresourceid);
		animali=PListProcessor.getArrayDict(xpp);
		xpp.close();
		HorizontalScrollView scroll=(HorizontalScrollView)findViewById(R.id.scrol_view);
		// The scene is 1800 units wide, which is 2700 px at a scale of 1.5.
		int lunghezzatour=1800;
		layout=new RelativeLayout(this);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int) (lunghezzatour*scala), RelativeLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		int sfondoresourceid=getResources().getIdentifier(this.getPackageName()+":drawable/tour_"+id_tour,null,null);
		Bitmap sfondo=decodeSampledBitmapFromResource(getResources(),sfondoresourceid, (int)(lunghezzatour*scala)/2, 160);
		layout.setBackgroundDrawable(new BitmapDrawable(sfondo));
		scroll.addView(layout);
		SharedPreferences settings = getSharedPreferences("flag", MODE_PRIVATE);
		int opt = settings.getInt("option", 0);
		// Full-size w and h are the drawable's intrinsic size divided by 1.2.
		double rapporto_immagini=1.2;
		for (int i = 0; i < animali.size(); i++) {
			HashMap<String,Object> animale=animali.get(i);
			String url_image=(String)animale.get("immagine");
			String name=((String)animale.get("nomeComuneInglese")).replace(' ', '_');
			name=name.toLowerCase();
			String availpercent=(String)animale.get("percentuale");
			String xtour=(String)animale.get("x");
			String xtour_percent=(String)animale.get("xsmall");
			String ytour=(String)animale.get("y");
			String ytour_percent=(String)animale.get("ysmall");
			ImageView im=new ImageView(this);
			// The last four characters of the image name, the file extension, are dropped. Entries
			// with no drawable are skipped, but their indexes stay the same, so the tags still
			// match positions in the list.
			int immaginedd=this.getResources().getIdentifier(this.getPackageName()+ ":drawable/" + url_image.substring(0,url_image.length()-4),null,null);
			if(immaginedd!=0)	im.setBackgroundResource(immaginedd);
			else continue;
			im.setTag(new Integer(i).toString());
			im.setOnClickListener(this);
			int xpercent,ypercent;
			// A trailing "%" is removed, and the plain number stored back for onClick.
			if(availpercent.indexOf("%")>=0)
				availpercent=availpercent.substring(0, availpercent.indexOf("%"));
			animale.put("percentuale", availpercent);
			double percent=new Integer(availpercent).doubleValue()/100;
			int larghezzaoriginale=(int) (im.getBackground().getIntrinsicWidth()/rapporto_immagini);
			int altezzaoriginale=(int) (im.getBackground().getIntrinsicHeight()/rapporto_immagini);
			animale.put("w", new Integer(larghezzaoriginale).toString());
			animale.put("h", new Integer(altezzaoriginale).toString());
			int altezzatesto=(int) (16*scala);
			// When no small position is given, one is derived from the full position. With x=100,
			// w=80, p=0.5 and scale 1.5, xpercent = 150+60 = 210, and 140 is stored back in
			// unscaled units. The y value is moved up rather than down.
			if(xtour_percent==null || xtour_percent.equals("")){
				xpercent=(int) (new Integer((String)animale.get("x")).intValue()*scala+larghezzaoriginale*(1-percent)*scala);
				ypercent=(int) (new Integer(ytour).intValue()*scala-altezzaoriginale*(1-percent)*scala);
				animale.put("xsmall", ""+(int)(xpercent/scala));
				animale.put("ysmall", ""+(int)(ypercent/scala));
			}
			else{
				xpercent=(int) (new Integer(xtour_percent).intValue()*scala);
				ypercent=(int) (new Integer(ytour_percent).intValue()*scala);
			}
			int xori=(int) (new Integer(xtour).intValue()*scala);
			int yori=(int) (new Integer(ytour).intValue()*scala);
			im.setScaleType(ScaleType.FIT_CENTER);
			// The placed image is w·p by h·p pixels, and its top-left corner is at the small
			// position.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int) (larghezzaoriginale*percent), (int) (altezzaoriginale*percent));
			params.setMargins(xpercent, ypercent, 0, 0);
			im.setLayoutParams(params);
			layout.addView(im);
			im.setScaleType(ScaleType.FIT_XY);
			// When the database has no common name for this animal, a dash is shown instead.
			String nomecomune=AnimalsDatabase.fetchSchedaByKey(this, opt, name, 1).nomeComune;
			if(nomecomune==null) nomecomune="-";
			RelativeLayout txtHolder=new RelativeLayout(this);
			// The label width is the character count times the text height: 6 characters at 24 px
			// gives 144.
			int wtxt=nomecomune.length()*altezzatesto;
			RelativeLayout.LayoutParams txtholderparams=new RelativeLayout.LayoutParams(wtxt, altezzatesto*2);
			// The label is centred under the full-size image. If that would push it past the
			// bottom of the display, it is pinned 2 text heights above the bottom instead.
			txtholderparams.setMargins(xori+(larghezzaoriginale-wtxt)/2, (yori+altezzaoriginale+altezzatesto*2)>displayHeight ? displayHeight-altezzatesto*2:yori+altezzaoriginale, 0, 0);
			txtHolder.setLayoutParams(txtholderparams);
			txtHolder.setBackgroundResource(R.drawable.barra_sotto_nomi);
			TextView tv=new TextView(this);
			tv.setText(nomecomune);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,altezzatesto);
			tv.setTextColor(Color.rgb(0, 0, 0));
			RelativeLayout.LayoutParams txtparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			txtparams.setMargins(10, 2, 10, 5);
			tv.setLayoutParams(txtparams);
			tv.setGravity(Gravity.CENTER);
			txtHolder.addView(tv);
			// The label is only stored here, and onClick adds it to the layout when the animal is
			// tapped.
			animale.put("tv",txtHolder);
		}
        zoom=AnimationUtils.loadAnimation(this,R.anim.new_zoom);
        ImageButton back_but=(ImageButton)findViewById(R.id.farmback);
        back_but.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen in the same way as the back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("Farm screen image destroy");
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		System.out.println("farm  screen image pause");
		return;
	}
}
