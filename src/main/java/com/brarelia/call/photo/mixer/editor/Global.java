/*
 * Holds static values that the screens share: ad texts, the feed address, drawable id lists and
 * bitmaps handed between activities. It also has helpers for connectivity and Base64 image
 * strings. As the Application, it initialises the image loader with its default configuration
 * before any activity runs.
 */
package com.brarelia.call.photo.mixer.editor;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;

/** The app's shared state and helpers; as the application it sets up the image loader first. */
public class Global extends Application {

	public static String Adby = "Ads by Example Studio";
	public static String one_link = "market://search?q=pub:Example+Studio";
	// The cross-promotion feed's address; the system property "ticktostart.url" sets it.
	public static String TicktostartURL = System.getProperty("ticktostart.url",
			"http://localhost/ticktostart.xml");
	public static String appspackage, appslink, appsname, appsicon;

	public static int[] emoji = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3 };
	public static int[] Text = { R.drawable.text_1, R.drawable.text_2, R.drawable.text_3 };
	public static int[] bg = { R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3 };

	/**
	 * These pass images between screens: CropImage sets tmpbitmap, and ThirdAct shows and saves
	 * Stikerdone_bmp. Each must be set before the screen that reads it starts.
	 */
	public static Bitmap tmpbitmap, shapebmp, Stikerdone_bmp;
	public static int shapeordirectcrop;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Without an active network the result is false. A network that exists but is not yet
	 * connected also counts as offline.
	 */
	public static boolean isAvalabeConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT wraps the encoded text
	 * with line breaks.
	 */
	public static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Null when the string holds no image, such as the "img1" default. */
	public static Bitmap StringToBitMap(String encoded) {
		// Only an IllegalArgumentException from decodeBase64 becomes null; any other exception
		// still reaches the caller.
		try {
			return StickerActivity.decodeBase64(encoded);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
