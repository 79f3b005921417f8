/*
 * Stand-in for the phone's media store provider. An app with an old target SDK that starts the
 * camera with a file:// EXTRA_OUTPUT has the platform scan that file into the media store first
 * (MediaStore.scanFile, a call on the "media" provider); Robolectric has no such provider. This
 * one answers the scan with the file's own address. Tests that start the camera call install().
 */
package host;

import java.io.File;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class PhoneMediaStore extends ContentProvider {

	public static void install() {
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
