/*
 * Builds a one-button alert that back presses and outside taps cannot dismiss, so the button is
 * the user's only way out before the caller's callback runs.
 */
package com.obsatix.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// 提示对话框：显示一条提示，只有一个按钮，点击后对话框关闭并通知调用者
public class NoteDialog extends AlertDialog {

	public interface OnCloseListener {
		void close();
	}

	public NoteDialog(Context context, String note, final OnCloseListener listener) {
		super(context);
		setMessage(note);
		setCancelable(false);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener still lets the button close the dialog.
				if (listener != null) {
					listener.close();
				}
			}
		});
	}
}
