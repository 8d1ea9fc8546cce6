/*
 * Helpers for camera photos. createImageFile gives the file the camera writes to, and setPic later
 * reads that path, shows a reduced copy in a view and returns that copy encoded.
 */
package com.zalsafen.bo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Archivos de las fotos de la camara y su conversion a Base64.
 */
public class ManejoFoto {

	/**
	 * JPEG quality on Bitmap.compress's 0 to 100 scale.
	 */
	static final int CALIDAD_JPEG = 80;

	/**
	 * Crea un archivo JPEG nuevo en el directorio publico de imagenes, donde la camara escribe la
	 * foto (EXTRA_OUTPUT).
	 */
	public static File createImageFile() throws IOException {
		String nombre = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
		File directorio = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is ignored; if the directory still can't be used, createTempFile throws
		// IOException.
		directorio.mkdirs();

		// createTempFile adds a unique part between the prefix and the suffix, so two photos taken
		// in the same second get different files.
		return File.createTempFile(nombre, ".jpg", directorio);
	}

	/**
	 * Decodifica la imagen reducida al tamano de la vista, la muestra en ella y la regresa en
	 * Base64 (JPEG). Regresa null si la imagen no se puede leer.
	 */
	public static String setPic(ImageView imageView, String path) {
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		opciones.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without loading any pixels.
		BitmapFactory.decodeFile(path, opciones);

		// Antes del primer layout la vista mide 0: entonces la imagen no se reduce.
		int escala = 1;
		// The smaller ratio is used so the image still covers the view on one side. For example,
		// 4000x3000 into a 500x500 view gives min(8, 6) = 6, and an image smaller than the view
		// gives 0, which is raised to 1.
		if (imageView.getWidth() > 0 && imageView.getHeight() > 0)
			escala = Math.max(1, Math.min(opciones.outWidth / imageView.getWidth(), opciones.outHeight / imageView.getHeight()));

		opciones.inJustDecodeBounds = false;
		opciones.inSampleSize = escala;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opciones);
		if (bitmap == null)
			return null;

		imageView.setImageBitmap(bitmap);
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// The Base64 text holds the reduced, recompressed bitmap, not the original file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, CALIDAD_JPEG, salida);

		return Base64.encodeToString(salida.toByteArray(), Base64.DEFAULT);
	}
}
