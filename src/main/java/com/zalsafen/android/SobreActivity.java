/*
 * Static screen: onCreate only sets the layout, with no state or listeners to maintain.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Acerca de: muestra el nombre de la aplicacion y su version (layout activity_sobre).
 */
public class SobreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);
	}

}
