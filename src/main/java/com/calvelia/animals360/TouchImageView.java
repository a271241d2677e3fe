package com.calvelia.animals360;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted in the view, zoomed by a pinch between the fitted size and
 * maxZoom around the fingers, and panned by a one-finger drag while zoomed, never past its edges.
 */
public class TouchImageView extends ImageView {
	Matrix matrix = new Matrix();
	// saveScale is the zoom over the fitted size, from 1 to maxScale.
	float saveScale = 1f;
	float maxScale = 3f;
	PointF last = new PointF();
	ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float origScale = saveScale;
				saveScale = Math.max(1f, Math.min(maxScale, saveScale * detector.getScaleFactor()));
				float factor = saveScale / origScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTrans();
				return true;
			}
		});
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
						&& !mScaleDetector.isInProgress()) {
					matrix.postTranslate(curr.x - last.x, curr.y - last.y);
					fixTrans();
				}
				last.set(curr);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		// Fit the whole picture in the view, centred.
		float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - scale * d.getIntrinsicWidth()) / 2, (h - scale * d.getIntrinsicHeight()) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the picture inside the view: centred on an axis where it is smaller than the view,
	 * otherwise with no gap at either edge.
	 */
	void fixTrans() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		float[] m = new float[9];
		matrix.getValues(m);
		float dx = getFix(m[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * m[Matrix.MSCALE_X]);
		float dy = getFix(m[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * m[Matrix.MSCALE_Y]);
		matrix.postTranslate(dx, dy);
	}

	private static float getFix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans < viewSize - contentSize)
			return viewSize - contentSize - trans;
		return 0;
	}
}
