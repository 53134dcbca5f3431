/*
 * Rows live in an in-memory map from id to file path: insert adds the next id, and query and
 * openFile read it back by the URI's trailing id.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority MediaStore.AUTHORITY), which the host has not:
 * pictures put in the album by their file (DATA), the album's lookup of a picked picture (its DATA
 * column and its content), and the scan Android asks for when the camera is started.
 * The tests and the start command register it where they start the server stand-in.
 */
public class MediaStoreStandIn extends ContentProvider {
	private final Map<Long, String> files = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A scanned file keeps its address (the camera writes the picture there). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	/** A picture joins the album: its file is values' DATA. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = files.size() + 1;
		files.put(id, values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String path = files.get(ContentUris.parseId(uri));
		if (path == null) {
			return null;
		}
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : MediaStore.MediaColumns._ID.equals(projection[i]) ? ContentUris.parseId(uri) : null;
		}
		c.addRow(row);
		return c;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = files.get(ContentUris.parseId(uri));
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets image/jpeg here, unlike the platform media store, which reports each
		// item's own type.
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
