/*
 * Static helpers shared by the screens; they keep no state, so the order in which they are called
 * does not matter.
 */
package com.obsatix.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obsatix.android.dialog.NoteDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	public static void showNoteDialog(Activity activity, String note, NoteDialog.OnCloseListener listener) {
		new NoteDialog(activity, note, listener).show();
	}

	// 0-未登录 1-有邮箱的用户 2-匿名用户(没有邮箱)
	public static int getUserType(UuzuUser user) {
		// A null or empty uuid means signed out even when an email is saved; uuid "u1" with email
		// "" gives 2.
		if (user.uuid == null || user.uuid.equals("")) {
			return 0;
		}
		String email = user.getEmail();
		return email == null || email.equals("") ? 2 : 1;
	}

	// 32位小写十六进制的MD5
	public static String getMd5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest non-negative, and %032x restores leading zeros that
			// BigInteger drops, so a digest starting with 0x0f still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void dismissKeyBoard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard unconditionally; the view only supplies its window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
