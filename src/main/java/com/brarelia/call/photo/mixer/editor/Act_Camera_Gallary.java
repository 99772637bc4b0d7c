/*
 * Lets the user take a photo with the camera or pick one from the gallery, brings it into the
 * single temp file mFileTemp, sends that file's path to CropImage, and opens StickerActivity after
 * a successful crop. onCreate chooses where the file lives, onClick starts the camera or the
 * picker for a result, and onActivityResult routes each result by request code. Each step starts
 * only when the previous one returned RESULT_OK.
 */
package com.brarelia.call.photo.mixer.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.cropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Picks a photo from the camera or the gallery, crops it and opens the sticker screen with it. */
public class Act_Camera_Gallary extends Activity implements View.OnClickListener {

	public static final String TAG = "Act_Camera_Gallary";

	/**
	 * Set in onCreate before any click. The camera output, the gallery copy and the crop all use
	 * this one path, so each new photo overwrites the last.
	 */
	private File mFileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera_gallary);
		findViewById(R.id.camara).setOnClickListener(this);
		findViewById(R.id.gallery).setOnClickListener(this);

		// The camera writes to external storage while it is mounted, else into the app's files,
		// where InternalStorageContentProvider serves the same file.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					StickerActivity.TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), StickerActivity.TEMP_PHOTO_FILE_NAME);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camara) {
			// Repeats onCreate's storage check so the URI points at the file chosen there. When
			// storage is unmounted, the camera reaches the private file through the provider's
			// content URI.
			Uri output = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? Uri.fromFile(mFileTemp) : InternalStorageContentProvider.CONTENT_URI;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, output);
			try {
				startActivityForResult(intent, StickerActivity.REQUEST_CODE_TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "cannot take picture", e);
			}
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"),
					StickerActivity.REQUEST_CODE_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result of any of the three requests stops here and leaves the temp
		// file unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A finished crop is the last step. CropImage has already rewritten the temp file and set
		// Global.tmpbitmap, so StickerActivity opens with no extras.
		if (requestCode == StickerActivity.REQUEST_CODE_CROP_IMAGE) {
			startActivity(new Intent(this, StickerActivity.class));
			return;
		}
		if (requestCode == StickerActivity.REQUEST_CODE_GALLERY) {
			// The picked URI may belong to another app, so its bytes are copied into the temp file
			// because the crop screen reads only a file path.
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					FileOutputStream out = new FileOutputStream(mFileTemp)) {
				StickerActivity.copyStream(in, out);
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
				return;
			}
		}
		// Camera results reach this line directly, since the camera wrote the temp file itself.
		Intent crop = new Intent(this, CropImage.class);
		crop.putExtra("image-path", mFileTemp.getPath());
		startActivityForResult(crop, StickerActivity.REQUEST_CODE_CROP_IMAGE);
	}
}
