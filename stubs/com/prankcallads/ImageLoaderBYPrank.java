// Stand-in for the maker's ad and cross-promotion module: loads a feed icon through Universal
// Image Loader.
package com.prankcallads;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderBYPrank {

	public ImageLoaderBYPrank(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
