/*
 * Wraps a short toast built once at construction; each show() displays that same toast.
 */
package com.obsatix.android.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	private final Toast toast;

	public MyToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
