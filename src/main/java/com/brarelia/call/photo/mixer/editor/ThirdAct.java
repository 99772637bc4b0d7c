/*
 * Shows Global.Stikerdone_bmp, which must be set before this screen starts. On the done button it
 * writes the bitmap as a PNG into a folder named after the app in the shared pictures directory
 * and reports the outcome in a toast.
 */
package com.brarelia.call.photo.mixer.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows the finished picture and saves it into the app's album. */
public class ThirdAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdact);
		((ImageView) findViewById(R.id.image)).setImageBitmap(Global.Stikerdone_bmp);
		findViewById(R.id.btndone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// The result of mkdirs is ignored, so an existing folder is fine, and a folder that cannot
		// be created surfaces as the write's IOException below.
		File album = new BaseAlbumDirFactory().getAlbumStorageDir(getString(R.string.app_name));
		album.mkdirs();
		// The millisecond timestamp in the name keeps saves made at different moments from
		// overwriting each other.
		File file = new File(album, "IMG_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Global.Stikerdone_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e("ThirdAct", "cannot save", e);
			Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
		}
	}
}
