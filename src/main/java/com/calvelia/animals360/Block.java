/*
 * One puzzle piece: an ImageView showing a rectangle cropped from a shared bitmap. It keeps both
 * its home position (left, top) and its current position (tleft, ttop). Layout params for either
 * position are built on demand for an AbsoluteLayout, and hit tests check a touch against either
 * spot. The piece counts as correctly placed when the two positions match.
 */
package com.calvelia.animals360;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class Block extends ImageView {
	
	private int top = 0;
	private int left = 0;
	private int height = 0;
	private int width = 0;
	private Bitmap bitmap = null;
	private int sequence = 0;
	private int tleft = 0;
	private int ttop = 0;
	
	
	public Block( Context context, int left, int top, int width, int height, int sequence, Bitmap bitmap, int tleft, int ttop) {
	
		super(context);
		this.top = top;
		this.left = left;
		this.sequence = sequence;
		this.width = width;
		this.height = height;
		this.bitmap = bitmap;
		// createBitmap copies the region that starts at (left, top) with size width by height, so
		// the home position is also the crop origin. The region must lie inside the source bitmap
		// or createBitmap throws. For a 300x300 source cut 3x3, the piece at left=100, top=200
		// shows the bottom-middle square.
		Bitmap bmp = Bitmap.createBitmap(bitmap, left, top, width, height);
		setImageBitmap(bmp);		
		this.tleft = tleft;
		this.ttop = ttop;
		
	}

	public AbsoluteLayout.LayoutParams getViewLayoutParamsTemp() {
		return new AbsoluteLayout.LayoutParams(width, height, tleft, ttop);
	}
	
	public AbsoluteLayout.LayoutParams getViewLayoutParamsOrg() {
		return new AbsoluteLayout.LayoutParams(width, height, left, top);
	}	
	
	public boolean isTapped(float x, float y) {
		// y shifted by the fixed 60px offset above the puzzle area
		float temp_y_value = y - 60.0F;
		System.out.println("------------"); //$NON-NLS-1$
		System.out.println("Tab X :"+x); //$NON-NLS-1$
		System.out.println("Tab left :" +left); //$NON-NLS-1$
		System.out.println("Tab top :" +top); //$NON-NLS-1$
		System.out.println("Tab Y :" +temp_y_value); //$NON-NLS-1$
		System.out.println("------------"); //$NON-NLS-1$
		// The bounds are strict, and their size comes from puzzle_screen.width and
		// puzzle_screen.height rather than from this piece's own fields. A touch at x equal to
		// left therefore counts as a miss.
		if ( x > left && x < left + puzzle_screen.width && temp_y_value > top && temp_y_value < top + puzzle_screen.height ) {
			return true;
		} else {
			return false;
		}		
	}
	
	
		
	public boolean isTempTapped(float x, float y) {
		// y shifted by the fixed 60px offset above the puzzle area
		float temp_y_value = y - 60.0F;
		
		System.out.println("------------"); //$NON-NLS-1$
		System.out.println("Tab X :"+x); //$NON-NLS-1$
		System.out.println("Tab left :" +left); //$NON-NLS-1$
		System.out.println("Tab top :" +top); //$NON-NLS-1$
		System.out.println("Tab Y :" +temp_y_value); //$NON-NLS-1$
		System.out.println("------------"); //$NON-NLS-1$
		
		if ( x > tleft && x < tleft + puzzle_screen.width && temp_y_value > ttop && temp_y_value < ttop + puzzle_screen.height ) {
			return true;
		} else {
			return false;
		}		
	}
	
	
	
	
	public boolean isPlacedCorrect() {
	
		return ( left == tleft) && (top == ttop );
		
	}
	
	
	public void settempTop(int top) {
		
		this.ttop = top;
				
	}
	
	public void settempLeft(int left) {
		
		this.tleft = left;			
	}	
	

	public int getSequence() {
		return sequence;
	}

	@Override
	public String toString() {
		return "sequence=" + sequence + ", top=" + top + ", left=" + left; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
