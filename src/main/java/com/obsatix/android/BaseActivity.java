/*
 * Lets screens look up resource ids by name; an unknown name gives 0.
 */
package com.obsatix.android;

import android.app.Activity;

public class BaseActivity extends Activity {

	// 按名称查找本包中的资源id
	public int findId(String name, String defType) {
		return getResources().getIdentifier(name, defType, getPackageName());
	}
}
