/*
 * Shows the activity_info_capturada layout and adds no listeners, state or other lifecycle work.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;

public class InfoCapturadaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_capturada);
	}

}
