package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows activity_entradas and its options menu. No other behaviour is defined here.
 */
public class EntradasActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entradas);
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.entradas, menu);
		return true;
	}

}
