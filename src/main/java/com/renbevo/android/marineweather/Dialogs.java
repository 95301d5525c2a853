package com.renbevo.android.marineweather;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class Dialogs {
	/**
	 * The versionName of the package that holds cls, or null when the package manager has none.
	 */
	public static String getVersionName(Context context, Class cls) {
		try {
			ComponentName component = new ComponentName(context, cls);
			return context.getPackageManager().getPackageInfo(component.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
