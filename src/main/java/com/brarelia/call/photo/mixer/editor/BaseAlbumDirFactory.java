package com.brarelia.call.photo.mixer.editor;

import android.os.Environment;

import java.io.File;

/** Albums are folders in the shared pictures directory. */
final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
	}
}
