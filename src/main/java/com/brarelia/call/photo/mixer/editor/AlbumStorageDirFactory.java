/*
 * Declares the contract for resolving the directory that stores an album by name.
 */
package com.brarelia.call.photo.mixer.editor;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
