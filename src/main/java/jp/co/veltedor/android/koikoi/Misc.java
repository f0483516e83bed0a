package jp.co.veltedor.android.koikoi;

import android.content.Context;

public class Misc {
	// Phone (non-Tablet)?
	public static boolean IsPhone(Context context) {
		return ! IsTablet(context);
	}

	// Tablet if the smallest screen width is at least 600dp
	public static boolean IsTablet(Context context) {
		// A smallest width of 600dp or more counts as a tablet. Anything below is a phone.
		if ( context.getResources().getConfiguration().smallestScreenWidthDp
		 	>= 600 ) {
		    return true;
		}
		return false;
	}
}
