package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which no registry serves: there is no crash service to start here.
 */
public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
