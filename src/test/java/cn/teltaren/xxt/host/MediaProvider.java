/*
 * Answers the content-provider call that takePhoto's capture path makes, handing back a file Uri
 * for the path it is given. takePhoto registers this class under the media authority, and only
 * call does any work.
 */
package cn.teltaren.xxt.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/** Stand-in for the phone's media provider, which SDK 35 asks to scan a camera's file:// target; it hands back the same file. */
public class MediaProvider extends ContentProvider {

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		// The path argument is used directly as a file path and the method name is not checked, so
		// every call gets the same kind of answer.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return out;
	}

	/**
	 * The remaining operations find nothing and change nothing.
	 */
	@Override public boolean onCreate() { return true; }
	@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
	@Override public String getType(Uri u) { return null; }
	@Override public Uri insert(Uri u, ContentValues v) { return null; }
	@Override public int delete(Uri u, String s, String[] a) { return 0; }
	@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
