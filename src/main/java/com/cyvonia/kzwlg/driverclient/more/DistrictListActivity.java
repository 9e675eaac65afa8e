/*
 * Deprecated, empty Activity subclass that adds no behavior of its own.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;

@Deprecated
public class DistrictListActivity extends Activity {
	
}
