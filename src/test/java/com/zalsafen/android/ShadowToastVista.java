/*
 * Gives Robolectric's toast a view like the one on a device: a layout holding a TextView with the
 * android.R.id.message id on an opaque background. This lets code that looks up the message by id
 * and recolours the view and the text run in tests. It still delegates to ShadowToast, so the last
 * toast's text stays readable for ultimoMensaje.
 */
package com.zalsafen.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device's toast view (host side, not app code). On a device, an app that targets an SDK
 * below 30 gets a toast whose getView() holds the android.R.id.message text on a background, and
 * AndroidUtils.showMensaje* colours both; Robolectric's toast has no view, so this gives it one.
 */
@Implements(Toast.class)
public class ShadowToastVista extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// Built through ShadowToast so Robolectric still records the toast and its text.
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout vista = new LinearLayout(context);
		TextView mensaje = new TextView(context);
		// The id the colouring code looks the text up by.
		mensaje.setId(android.R.id.message);
		mensaje.setText(text);
		vista.addView(mensaje);
		// Opaque black, so there is a background to recolour.
		vista.setBackground(new ColorDrawable(0xff000000));
		toast.setView(vista);
		return toast;
	}
}
