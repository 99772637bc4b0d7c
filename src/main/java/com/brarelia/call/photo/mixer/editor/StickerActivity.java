/*
 * Builds a sticker picture inside relImg from three kinds of layer. A masked "shape" photo and
 * emoji or text stickers become movable images on a PhotoSorterView inside relText, and a chosen
 * background image or colour fills relImg itself. Shape photos come from the camera or the gallery
 * and pass through one temp file into CropImage, then makeMaskImage masks them using the shape
 * index kept in the "clock_position" preferences. The framed result is snapshotted, saved as a
 * string under "shape_photo" and added to the sorter. Done captures relImg into
 * Global.Stikerdone_bmp and opens ThirdAct, while static Global fields and the shared preferences
 * carry state between the dialog, activity results and onRestart.
 */
package com.brarelia.call.photo.mixer.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cropimage.CropImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prankcallads.DeveloperHelpActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import touch.code.PhotoSorterView;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Every button of the stickers layout is routed through onClick here. The activity also owns the
 * shape dialog and the capture, pick and crop round trip that feeds it.
 */
public class StickerActivity extends Activity implements
		android.view.View.OnClickListener {

	public static final String TAG = "Act_Camera_Gallary";
	/**
	 * These request codes let onActivityResult route each result. A gallery pick is copied and
	 * then cropped, a camera shot is cropped directly, and a crop result ends the chain.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	View child_rel;
	/**
	 * One temp file, overwritten on every pick. The camera output and the gallery copy are both
	 * written here, and CropImage is given its path, so it must point to the same place
	 * takePicture writes to.
	 */
	private File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	RelativeLayout relImg, relText, mainbg;
	/**
	 * Shape index from 0 to 7 that selects a mask and frame pair. makeMaskImage maps any other
	 * value to mask_1 and frame.
	 */
	int maskview;
	/**
	 * Last colour chosen in the colour picker. It starts black to match the picker's initial
	 * colour.
	 */
	int bgColor = Color.BLACK;
	LinearLayout lin, linBottom;
	ImageView btn_cap, btn_crown, btn_goggle, btn_mouth, btn_mustache,
			btn_cancel, btn_undo, btn_done, btn_heldev, btn_main;
	SharedPreferences sp_clock;
	private SharedPreferences.Editor editor;

	private ImageView imgShape1, imgShape2, imgShape3, imgShape4, imgShape5,
			imgShape6, imgShape7, imgShape8;
	ImageView camara, gallery, imageview;
	TextView txt1;
	private String img1;
	static Boolean for_reflection = false;
	Bitmap tmpbitmap;
	Dialog dialog;
	BitmapFactory.Options tmpoptions;
	int saveimage = 1;
	Uri imageUri;
	InputStream localInputStream1 = null;
	int startflag = 0;
	/**
	 * Created in code rather than inflated. It is the one target for every emoji, text sticker and
	 * shape photo, and undo removes from it.
	 */
	PhotoSorterView photoSorter;
	String bitmap_String;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickers);

		String state = Environment.getExternalStorageState();

		// The temp file goes to external storage only when it is mounted, otherwise to the app's
		// private files directory. takePicture makes the same check to choose its output URI.
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(
					Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		// Built before any picker row can be shown, because AddEmoji and AddStickers pass it to
		// ImageLoader. RGB_565 uses 2 bytes per pixel instead of 4 for the thumbnails, which are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Every screen here shares the "clock_position" file for the shape photo, the mask index
		// and the saved shape.
		sp_clock = getApplicationContext().getSharedPreferences(
				"clock_position", MODE_PRIVATE);
		// The editor is kept in a field so the shape dialog's listeners can write the mask index
		// and the saved shape with it.
		editor = sp_clock.edit();

		// initialise

		btn_cap = (ImageView) findViewById(R.id.btn_cap);
		btn_crown = (ImageView) findViewById(R.id.btn_crown);
		btn_goggle = (ImageView) findViewById(R.id.btn_goggle);
		btn_mouth = (ImageView) findViewById(R.id.btn_mouth);
		btn_mustache = (ImageView) findViewById(R.id.btn_mustache);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		btn_undo = (ImageView) findViewById(R.id.btn_undo);
		btn_done = (ImageView) findViewById(R.id.btn_done);
		btn_heldev = (ImageView) findViewById(R.id.btn_heldev);
		btn_main = (ImageView) findViewById(R.id.btn_main);
		relImg = (RelativeLayout) findViewById(R.id.relImg);
		relText = (RelativeLayout) findViewById(R.id.relAddText);

		linBottom = (LinearLayout) findViewById(R.id.linBottom);

		photoSorter = new PhotoSorterView(StickerActivity.this, null);
		// relText is cleared first, so the sorter is its only child and covers the whole text
		// area.
		relText.removeAllViews();
		relText.addView(photoSorter);

		// Onclicks
		btn_cap.setOnClickListener(this);
		btn_crown.setOnClickListener(this);
		btn_goggle.setOnClickListener(this);
		btn_mouth.setOnClickListener(this);
		btn_mustache.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_undo.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		btn_heldev.setOnClickListener(this);
		btn_main.setOnClickListener(this);
		linBottom.setOnClickListener(this);

		// Pulses the help button between full size and 70% around its centre, over 500 ms with a
		// linear curve, repeating indefinitely.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		btn_heldev.startAnimation(animation);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);

		// Restores the shape saved by an earlier session. When no shape was saved, the default
		// string "img1" is what reaches Global.StringToBitMap.
		String img1 = sp_clock.getString("shape_photo", "img1");

		BitmapDrawable d = new BitmapDrawable(getResources(),
				Global.StringToBitMap(img1));
		photoSorter.addImage(getApplicationContext(), d);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Each branch that shows or changes a picker first clears adlayout, so only one row of
		// thumbnails is visible at a time.
		if (v.getId() == R.id.btn_cap) {
			// Opening the shape dialog hides the bottom bar. btn_main is shown in its place so the
			// bar can be brought back.
			Shap_Dialog();
			linBottom.setVisibility(View.GONE);
			btn_main.setVisibility(View.VISIBLE);
			lin = (LinearLayout) findViewById(R.id.adlayout);
			lin.removeAllViews();
		}

		else if (v.getId() == R.id.btn_crown) {

			lin = (LinearLayout) findViewById(R.id.adlayout);
			lin.removeAllViews();

			// The emoji resources go through AddEmoji, so a pick becomes a movable sticker.
			AddEmoji(Global.emoji);
		}

		else if (v.getId() == R.id.btn_goggle) {
			lin = (LinearLayout) findViewById(R.id.adlayout);
			lin.removeAllViews();
			// The resources in Global.bg go through AddStickers, so a pick replaces relImg's
			// background instead of adding a layer.
			AddStickers(Global.bg);
		}

		else if (v.getId() == R.id.btn_mouth) {
			SetColorBG();
			lin = (LinearLayout) findViewById(R.id.adlayout);
			lin.removeAllViews();
		}

		else if (v.getId() == R.id.btn_mustache) {
			lin = (LinearLayout) findViewById(R.id.adlayout);
			lin.removeAllViews();
			// Text images reuse the emoji path and become movable stickers on the sorter as well.
			AddEmoji(Global.Text);
		}

		else if (v.getId() == R.id.btn_cancel) {
			finish();

		}

		else if (v.getId() == R.id.btn_done) {
			// Captures whatever relImg currently draws through its drawing cache and hands the
			// bitmap to ThirdAct through a static field. Caching stays enabled until onRestart
			// turns it off.
			child_rel = findViewById(R.id.relImg);
			child_rel.setDrawingCacheEnabled(true);
			Global.Stikerdone_bmp = child_rel.getDrawingCache();
			Intent i = new Intent(StickerActivity.this, ThirdAct.class);
			startActivity(i);
			
		}

		else if (v.getId() == R.id.btn_undo) {
			// Undo is left entirely to the sorter's removeImage.
			photoSorter.removeImage();

		}

		else if (v.getId() == R.id.btn_main) {
			linBottom.setVisibility(View.VISIBLE);
			btn_main.setVisibility(View.GONE);
		}

		else if (v.getId() == R.id.btn_heldev) {
			// The help screen opens only when Global.isAvalabeConnection returns true. Otherwise
			// the user gets a long toast and nothing else changes.
			if (Global.isAvalabeConnection(getApplicationContext())) {
				Intent i = new Intent(StickerActivity.this,
						DeveloperHelpActivity.class);
				startActivity(i);
			} else {
				Toast.makeText(StickerActivity.this,
						"Please check your internet connections..!!",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	// Color Picker for Background Color....!!!!
	private void SetColorBG() {

		// The picker always opens on black rather than the current bgColor. OK paints relImg and
		// collapses the bottom bar, and cancel leaves everything as it was.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(StickerActivity.this,
				Color.BLACK, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						bgColor = color;
						relImg.setBackgroundColor(bgColor);

						linBottom.setVisibility(View.GONE);
						btn_main.setVisibility(View.VISIBLE);
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}

				});
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void AddEmoji(int[] caps) {
		lin = (LinearLayout) findViewById(R.id.adlayout);
		lin.removeAllViews();

		for (int i = 0; i < caps.length; i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setPadding(8, 8, 8, 8);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;

			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					screenHeight / 8, screenHeight / 8);
			imageView.setLayoutParams(parms);

			imageView.setTag(caps[i]);

			ImageLoader.getInstance().displayImage("drawable://" + caps[i],
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			lin.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Decodes the full resource, not the cached thumbnail, and adds it to the
					// sorter. The picker row is then emptied and the bottom bar collapsed.
					int cappositions = (Integer) imageView.getTag();
					Bitmap photo = BitmapFactory.decodeResource(getResources(),
							cappositions);
					BitmapDrawable d = new BitmapDrawable(getResources(), photo);

					photoSorter.addImage(getApplicationContext(), d);

					lin.removeAllViews();

					linBottom.setVisibility(View.GONE);
					btn_main.setVisibility(View.VISIBLE);
				}
			});

		}

	}

	@SuppressLint("NewApi")
	private void AddStickers(int[] caps) {
		lin = (LinearLayout) findViewById(R.id.adlayout);
		lin.removeAllViews();

		for (int i = 0; i < caps.length; i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setPadding(8, 8, 8, 8);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;

			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					screenHeight / 8, screenHeight / 8);
			imageView.setLayoutParams(parms);

			imageView.setTag(caps[i]);

			ImageLoader.getInstance().displayImage("drawable://" + caps[i],
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			lin.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cappositions = (Integer) imageView.getTag();
					Bitmap photo = BitmapFactory.decodeResource(getResources(),
							cappositions);
					BitmapDrawable d = new BitmapDrawable(getResources(), photo);

					// The drawable is stretched by the view to fill relImg's bounds.
					relImg.setBackgroundDrawable(d);

					lin.removeAllViews();

					linBottom.setVisibility(View.GONE);
					btn_main.setVisibility(View.VISIBLE);
				}
			});

		}

	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly. The user must confirm in
		// Without_Saving_Dialog.
		Without_Saving_Dialog();
	}

	// **Dialog To show Shape Selection/Crop Image**//

	private void Shap_Dialog() {

		// The dialog and its views are kept in activity fields. makeMaskImage, when called with no
		// ImageView, and onRestart reach the preview through them after this method returns.
		dialog = new Dialog(StickerActivity.this);
		dialog.setContentView(R.layout.act_select_shape_images);
		dialog.setTitle("Add New Shape..!!");

		sp_clock = getApplicationContext().getSharedPreferences(
				"clock_position", MODE_PRIVATE);
		editor = sp_clock.edit();

		RelativeLayout btncrop = (RelativeLayout) dialog
				.findViewById(R.id.mainLayout1);

		imgShape1 = (ImageView) dialog.findViewById(R.id.imgShape1);
		imgShape2 = (ImageView) dialog.findViewById(R.id.imgShape2);
		imgShape3 = (ImageView) dialog.findViewById(R.id.imgShape3);
		imgShape4 = (ImageView) dialog.findViewById(R.id.imgShape4);
		imgShape5 = (ImageView) dialog.findViewById(R.id.imgShape5);
		imgShape6 = (ImageView) dialog.findViewById(R.id.imgShape6);
		imgShape7 = (ImageView) dialog.findViewById(R.id.imgShape7);
		imgShape8 = (ImageView) dialog.findViewById(R.id.imgShape8);

		imageview = (ImageView) dialog.findViewById(R.id.imageView1);
		camara = (ImageView) dialog.findViewById(R.id.camara);
		gallery = (ImageView) dialog.findViewById(R.id.gallery);

		txt1 = (TextView) dialog.findViewById(R.id.txt1);

		// The preferences carry the last shape index across openings of the dialog, so the preview
		// starts on the shape chosen before.
		img1 = sp_clock.getString("my_photo", "img1");
		maskview = sp_clock.getInt("maskview", 0);

		// Snapshots the framed preview frameimg, serialises it and commits it under "shape_photo".
		// It then reads the string back, so the sorter gets the same shape that onCreate restores
		// next time.
		btncrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				child_rel = dialog.findViewById(R.id.frameimg);
				child_rel.setDrawingCacheEnabled(true);
				Global.shapebmp = child_rel.getDrawingCache();
				editor.putString("shape_photo", Global.BitMapToString(Global.shapebmp));
				editor.commit();
				Toast.makeText(getApplicationContext(),
						"Touch to move your photo anywhere to set in screen",
						Toast.LENGTH_SHORT).show();
				sp_clock = getApplicationContext().getSharedPreferences(
						"clock_position", MODE_PRIVATE);
				editor = sp_clock.edit();

				String img1 = sp_clock.getString("shape_photo", "img1");

				BitmapDrawable d = new BitmapDrawable(getResources(),
						Global.StringToBitMap(img1));
				photoSorter.addImage(getApplicationContext(), d);
				dialog.dismiss();
			}
		});

		// Each shape button stores its index before calling makeMaskImage, because makeMaskImage
		// reads the index from preferences rather than from the maskview field. The eight buttons
		// differ only in index 0 to 7 and the matching frame drawable.
		imgShape1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 0);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame);

				makeMaskImage(imageview, Global.tmpbitmap);
			}
		});

		imgShape2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 1);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame2);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		imgShape3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 2);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame3);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		imgShape4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 3);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame4);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		imgShape5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 4);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame5);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		imgShape6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 5);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame6);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		imgShape7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 6);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame7);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		// Index 7 is the highest index makeMaskImage maps. Anything larger falls back to mask_1
		// and frame.
		imgShape8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.putInt("maskview", 7);
				editor.commit();

				img1 = sp_clock.getString("my_photo", "img1");
				txt1.setBackgroundResource(R.drawable.frame8);

				makeMaskImage(imageview, Global.tmpbitmap);

			}
		});

		img1 = sp_clock.getString("my_photo", "img1");
		// Matches txt1's frame to the stored index before the first preview. An index outside 0 to
		// 7 leaves txt1's background as the layout set it.
		if (maskview == 0) {
			txt1.setBackgroundResource(R.drawable.frame);
		} else if (maskview == 1) {
			txt1.setBackgroundResource(R.drawable.frame2);
		} else if (maskview == 2) {
			txt1.setBackgroundResource(R.drawable.frame3);
		} else if (maskview == 3) {
			txt1.setBackgroundResource(R.drawable.frame4);
		} else if (maskview == 4) {
			txt1.setBackgroundResource(R.drawable.frame5);
		} else if (maskview == 5) {
			txt1.setBackgroundResource(R.drawable.frame6);
		} else if (maskview == 6) {
			txt1.setBackgroundResource(R.drawable.frame7);
		} else if (maskview == 7) {
			txt1.setBackgroundResource(R.drawable.frame8);
		}

		// When Global.tmpbitmap is null, makeMaskImage draws R.drawable.trans through the mask
		// instead.
		makeMaskImage(imageview, Global.tmpbitmap);

		if (!img1.equalsIgnoreCase("img1")) {
			makeMaskImage(imageview, Global.tmpbitmap);
		}

		// Both buttons leave the dialog open and continue in onActivityResult, which ends in
		// CropImage.
		camara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});

		if (Global.tmpbitmap != null) {
			makeMaskImage(imageview, Global.tmpbitmap);
		}

		dialog.show();

	}

	// **End Dialog To show Shape Selection/Crop Image**//

	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		// Draws the source stretched to half the screen in each dimension, clipped to a centred
		// circle. On a 1080x1920 screen the target is 540x960, with its centre at 269.5, 479.5 and
		// a radius of 270. Outside the circle the ARGB_8888 bitmap stays transparent, and any
		// exception is swallowed, so the result can be null or only partly drawn.
		Bitmap targetBitmap = null;
		try {
			int targetWidth = getResources().getDisplayMetrics().widthPixels / 2;
			int targetHeight = getResources().getDisplayMetrics().heightPixels / 2;

			targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetBitmap);

			Path path = new Path();
			path.addCircle(((float) targetWidth - 1) / 2,
					((float) targetHeight - 1) / 2,
					(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
					Path.Direction.CCW);

			canvas.clipPath(path);

			canvas.drawBitmap(
					scaleBitmapImage,
					new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage
							.getHeight()), new Rect(0, 0, targetWidth,
							targetHeight), null);
		} catch (Exception e) {
		}
		return targetBitmap;
	}

	/**
	 * Looks up the file-system path through the DATA column of the first row. It relies on
	 * managedQuery, and getPath below is the same lookup but returns null when the query gives no
	 * cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Decodes in two passes, reading only the bounds first and then sampling. Halving continues
	 * while both halves stay at least 140 px. For 1000x800 that gives scale 2 (500x400), then
	 * scale 4 (250x200), and it stops because 125 < 140. The stream is opened twice because the
	 * bounds pass consumes the first one.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(
				getContentResolver().openInputStream(selectedImage), null, o);

		final int REQUIRED_SIZE = 140;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(
				getContentResolver().openInputStream(selectedImage), null, o2);
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees the pixel memory of the bitmap field when it was ever set.
		if (bitmap != null) {
			bitmap.recycle();
		}

		if (tmpbitmap != null) {
			bitmap.recycle();
		}

	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns null
	 * when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0,
				decodedBytes.length);
	}

	Bitmap bitmap = null;
	Boolean selectimgflg = false;
	DisplayImageOptions options;
	String path;

	/**
	 * With inSampleSize 2, each dimension is halved, so a 4000x3000 image decodes to about
	 * 2000x1500. A URI that cannot be opened is logged and returns null.
	 */
	public Bitmap readBitmap(Uri selectedImage) {
		Bitmap bm = null;
		AssetFileDescriptor fileDescriptor = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try {
			fileDescriptor = this.getContentResolver().openAssetFileDescriptor(
					selectedImage, "r");
			try {
				bm = BitmapFactory.decodeFileDescriptor(
						fileDescriptor.getFileDescriptor(), null, options);
				fileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// the descriptor is decoded once more and closed again; the result is not used
			if (fileDescriptor != null) {
				try {
					BitmapFactory.decodeFileDescriptor(
							fileDescriptor.getFileDescriptor(), null, options);
					fileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return bm;
	}

	/**
	 * Masks the source to the selected shape. The source, or R.drawable.trans when it is null, is
	 * stretched to the mask's own size with no filtering, ignoring aspect. A 1200x900 photo over a
	 * 500x500 mask becomes 500x500. The mask is then drawn over it in DST_IN mode, which keeps the
	 * photo only where the mask is opaque, scaled by the mask's alpha.
	 */
	public void makeMaskImage(ImageView image, Bitmap bitmap1) {

		Bitmap mutableBitmap = null;
		if (bitmap1 != null) {
			mutableBitmap = bitmap1;
		} else {
			mutableBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.trans);
		}

		maskview = sp_clock.getInt("maskview", 0);
		saveimage = sp_clock.getInt("saveimage", 0);

		int maskimg;
		int mask;

		if (maskview == 0) {
			maskimg = R.drawable.mask_1;
			mask = R.drawable.frame;
		} else if (maskview == 1) {
			maskimg = R.drawable.mask_2;
			mask = R.drawable.frame2;
		} else if (maskview == 2) {
			maskimg = R.drawable.mask_3;
			mask = R.drawable.frame3;
		} else if (maskview == 3) {
			maskimg = R.drawable.mask_4;
			mask = R.drawable.frame4;
		} else if (maskview == 4) {
			maskimg = R.drawable.mask_5;
			mask = R.drawable.frame5;
		} else if (maskview == 5) {
			maskimg = R.drawable.mask_6;
			mask = R.drawable.frame6;
		} else if (maskview == 6) {
			maskimg = R.drawable.mask_7;
			mask = R.drawable.frame7;
		} else if (maskview == 7) {
			maskimg = R.drawable.mask_8;
			mask = R.drawable.frame8;
		} else {
			maskimg = R.drawable.mask_1;
			mask = R.drawable.frame;
		}

		// The mask bitmap decides the output size, so all eight masks may give previews of
		// different sizes. FIT_XY then stretches them to the ImageView.
		Bitmap bm1 = BitmapFactory.decodeResource(getResources(), maskimg);
		Bitmap b = Bitmap.createScaledBitmap(mutableBitmap, bm1.getWidth(),
				bm1.getHeight(), false);
		Bitmap resultBitmap = Bitmap.createBitmap(bm1.getWidth(),
				bm1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawBitmap(b, 0, 0, null);
		canvas.drawBitmap(bm1, 0, 0, paint);
		paint.setXfermode(null);

		// Passing null means the dialog's imageView1 is used. That requires Shap_Dialog to have
		// created the dialog, since otherwise the dialog field is null.
		if (image == null) {
			saveimage = sp_clock.getInt("saveimage", 1);
			ImageView imgbg = (ImageView) dialog.findViewById(R.id.imageView1);
			imgbg.setImageBitmap(resultBitmap);
			imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
			// The frame drawable goes behind the masked photo as the view's background, which is
			// what frameimg's snapshot captures.
			imgbg.setBackgroundResource(mask);

		} else {
			image.setImageBitmap(resultBitmap);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(mask);

		}
	}

	/**
	 * If the view has never been measured, it is measured, laid out at the origin and drawn.
	 * Otherwise it is drawn at its current size. Bitmap.createBitmap throws when either measured
	 * size is zero.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = null;
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);
		}
		return b;
	}

	/**
	 * The capture result goes to the temp file when external storage is mounted, otherwise to
	 * InternalStorageContentProvider's CONTENT_URI. If no camera app can handle the intent, the
	 * failure is only logged.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}

			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}

	}

	/**
	 * Any app that can pick an image may answer. The chosen URI comes back under
	 * REQUEST_CODE_GALLERY.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

	}

	private void startCropImage() {

		// The flag is set before launch, so whatever reads Global.shapeordirectcrop after the crop
		// sees 1 for this flow.
		Global.shapeordirectcrop = 1;
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result stops the whole chain here, without calling super.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:

			try {

				// Try-with-resources closes both streams before startCropImage, so the crop screen
				// reads a complete file. Any failure is logged and the crop is skipped.
				try (InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTemp)) {
					copyStream(inputStream, fileOutputStream);
				}

				startCropImage();

			} catch (Exception e) {

				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:

			// The camera has already written to the output URI chosen in takePicture, so cropping
			// can start at once.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:

			String path = data.getStringExtra("image-path");
			// A crop result without an "image-path" extra returns early, again without calling
			// super.
			if (path == null) {

				return;
			}

			BitmapFactory.decodeFile(mFileTemp.getPath());
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed or flushed here, so
	 * the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	// Dialog asking to confirm leaving without saving
	private void Without_Saving_Dialog() {

		// A local dialog shadows the field, so the shape dialog reference stays untouched.
		final Dialog dialog = new Dialog(StickerActivity.this);

		dialog.setContentView(R.layout.without_save_dialog);
		dialog.setTitle("Save Alert..!!");
		TextView txt = (TextView) dialog.findViewById(R.id.text);
		txt.setText("Are you sure want to Back Without Saving ?");
		ImageView Image = (ImageView) dialog.findViewById(R.id.image);
		Image.setImageResource(R.drawable.appicon);

		Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		Button btndone = (Button) dialog.findViewById(R.id.btndone);
		btndone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// finish is called first, then the help screen is started only when a connection
				// is available. Without one, the activity simply closes.
				finish();
				if (Global.isAvalabeConnection(getApplicationContext())) {
					Intent ExitHelp = new Intent(getApplicationContext(),
							DeveloperHelpActivity.class);
					startActivity(ExitHelp);
				}

			}
		});
		dialog.show();

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// Turns off the drawing cache enabled by done or by the shape snapshot, so the next
		// capture draws afresh.
		if (child_rel != null) {
			child_rel.setDrawingCacheEnabled(false);
		}

		// imageview is set only once Shap_Dialog has run. When it exists, the preview is redrawn
		// from whatever Global.tmpbitmap holds after returning to this screen.
		if (Global.tmpbitmap != null && imageview != null) {
			makeMaskImage(imageview, Global.tmpbitmap);
		}
	}

}
