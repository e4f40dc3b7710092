/*
 * Places the album in a subfolder named albumName inside the shared public Pictures directory on
 * external storage.
 */
package br.com.zenlalin.sigmavtr.photo;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
    }

}
