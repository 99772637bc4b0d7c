/*
 * Loads the image from the path in the "image-path" extra and lets the user mark a rectangle on it
 * in CropView. Save writes that part as JPEG over the same file, stores it in Global.tmpbitmap and
 * returns RESULT_OK with the path; Cancel returns RESULT_CANCELED. CropView keeps the rectangle in
 * bitmap pixels and converts between view and bitmap coordinates with two matrices, so the region
 * it draws is the region onSaveClicked cuts.
 */
package com.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brarelia.call.photo.mixer.editor.Global;
import com.brarelia.call.photo.mixer.editor.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at extra "image-path": the user drags a rectangle over it; Save writes the
 * marked part back to that path and hands it on as Global.tmpbitmap.
 */
public class CropImage extends Activity {

	private String mImagePath;
	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getIntent().getStringExtra("image-path");
		// A missing or undecodable file closes the screen at once with no result set, which the
		// caller receives as RESULT_CANCELED.
		mBitmap = BitmapFactory.decodeFile(mImagePath);
		if (mBitmap == null) {
			Log.e("CropImage", "cannot read " + mImagePath);
			finish();
			return;
		}
		setContentView(R.layout.cropimage);
		mCropView = (CropView) findViewById(R.id.image);
		mCropView.setBitmap(mBitmap);

		findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btndone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
	}

	private void onSaveClicked() {
		// mCrop is in bitmap pixels and starts as the whole image, so Save without a drag keeps
		// all of it: a 200x100 picture stays 200x100.
		Rect r = mCropView.mCrop;
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		try (FileOutputStream out = new FileOutputStream(mImagePath)) {
			// The JPEG at quality 90 overwrites the source file, so the caller's temp file
			// afterwards holds only the cropped part.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("CropImage", "cannot write " + mImagePath, e);
			// When the write fails, the screen closes without RESULT_OK and Global.tmpbitmap keeps
			// its old value.
			finish();
			return;
		}
		Global.tmpbitmap = cropped;
		setResult(RESULT_OK, new Intent().putExtra("image-path", mImagePath));
		finish();
	}

	/** Shows the image fitted to the view with the crop rectangle, which a drag redraws. */
	public static class CropView extends View {

		/**
		 * Package-visible so that CropImage reads it directly. It stays inside the bitmap because
		 * every touch is clamped before it is used.
		 */
		Rect mCrop;
		private Bitmap mBitmap;
		/**
		 * mToView maps bitmap pixels to view pixels for drawing, and mToBitmap is its inverse for
		 * touches. fit recomputes both whenever the bitmap or the view size changes.
		 */
		private final Matrix mToView = new Matrix();
		private final Matrix mToBitmap = new Matrix();
		private final Paint mPaint = new Paint();
		/**
		 * Bitmap point where the current drag began.
		 */
		private float mStartX, mStartY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			mPaint.setColor(Color.YELLOW);
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			mCrop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			fit();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// getWidth and getHeight stay zero until layout, which can run after setBitmap, so the
			// matrices are rebuilt once the real size is known.
			fit();
		}

		private void fit() {
			if (mBitmap == null) {
				return;
			}
			// CENTER scales uniformly to fit and then centres. For example, a 200x100 bitmap in a
			// 400x400 view is scaled by 2 to 400x200 and placed between y 100 and 300.
			mToView.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			mToView.invert(mToBitmap);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mToView, null);
			RectF r = new RectF(mCrop);
			mToView.mapRect(r);
			canvas.drawRect(r, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] p = { event.getX(), event.getY() };
			mToBitmap.mapPoints(p);
			// Points outside the picture are clamped to its edges, so the rectangle never leaves
			// the bitmap.
			float x = Math.max(0, Math.min(mBitmap.getWidth(), p[0]));
			float y = Math.max(0, Math.min(mBitmap.getHeight(), p[1]));
			// DOWN only records the start. Every later event reshapes the rectangle, but only once
			// it is at least one pixel wide and tall, so a plain tap keeps the previous crop.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mStartX = x;
				mStartY = y;
			} else if (Math.abs(x - mStartX) >= 1 && Math.abs(y - mStartY) >= 1) {
				// The rectangle spans from where the finger went down to where it is now.
				mCrop.set(Math.round(Math.min(mStartX, x)), Math.round(Math.min(mStartY, y)),
						Math.round(Math.max(mStartX, x)), Math.round(Math.max(mStartY, y)));
				invalidate();
			}
			// Returning true after DOWN keeps the rest of the gesture coming to this view.
			return true;
		}
	}
}
