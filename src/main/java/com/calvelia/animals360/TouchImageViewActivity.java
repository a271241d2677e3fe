/*
 * Shows one photo, named by the "filename" intent extra, in a pinch-zoomable TouchImageView capped
 * at 2x zoom, with a back button that closes the screen. getPhotoImage looks in app-private
 * storage first and falls back to the bundled assets. A hand hint image fades out over two seconds
 * after a one-second delay and is then hidden.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class TouchImageViewActivity extends Activity {
	ImageButton back;
ImageView mano;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_screen);
		// getExtras() is null when the launching intent carries no extras, so the intent has to
		// carry a "filename" extra.
		String filename = getIntent().getExtras().getString("filename"); //$NON-NLS-1$
		RelativeLayout l = (RelativeLayout) findViewById(R.id.photo);
		TouchImageView img = new TouchImageView(this);
		img.setImageBitmap(getPhotoImage(filename));
		img.setMaxZoom(2f);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		img.setLayoutParams(lp);
		l.addView(img);
		
		back=(ImageButton)findViewById(R.id.backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
	
		AlphaAnimation scomparemano=new AlphaAnimation(1, 0);
		scomparemano.setDuration(2000);
		scomparemano.setStartOffset(1000);
		mano=(ImageView)findViewById(R.id.disegnomano);
		mano.startAnimation(scomparemano);
		scomparemano.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without fillAfter, the view returns to full opacity when the animation ends, so
				// it is hidden here to keep it gone.
				mano.setVisibility(RelativeLayout.INVISIBLE);
				
			}
		});
	}
	private Bitmap getPhotoImage(String filename){
		Bitmap b=null;
		InputStream input = null;
		try { // carica da memoria interna
			input = openFileInput(filename);
		} catch (Exception e) {
			try { // carica da apk
				// Asset names map "photo_" to the "photo/" folder, so "photo_owl.jpg" becomes
				// "photo/owl.jpg". If this open also fails, the method returns null.
				input = getAssets().open(filename.replace("photo_", "photo/")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e1) {
				// carica drawable vuoto
				int img_id = R.drawable.empty_image;
				Resources res = getResources();
				BitmapDrawable empty = (BitmapDrawable) res.getDrawable(img_id);
				return b;
			}
		}
		try {
			b = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) { // carica drawable vuoto
			int img_id = R.drawable.empty_image;
			Resources res = getResources();
			BitmapDrawable empty = (BitmapDrawable) res.getDrawable(img_id);
		}
		// BitmapFactory.decodeStream returns null for data it cannot decode, so the view may get
		// no image at all.
		return b;
	}
}
