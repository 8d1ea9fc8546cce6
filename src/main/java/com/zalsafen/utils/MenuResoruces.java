/*
 * Maps movement codes and fixed menu keys to drawable ids, and builds menu entries from them.
 * getOpcion pairs an icon with a count read from Constantes.map_contadores. getMenuUsuarioStatic
 * builds a fixed eight-entry menu by asking getOpcion for each code and adding a title and a
 * description. The icon map is filled once when the class loads, and after that it is only read.
 */
package com.zalsafen.utils;

import com.zalsafen.android.R;
import com.zalsafen.dto.ListMenuOpcion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogo de iconos del menu principal por codigo de movimiento. "900000" es el icono de un
 * movimiento que no esta en el catalogo.
 */
public class MenuResoruces {

	/**
	 * Lookup is an exact string match, which is why some codes appear in both padded and unpadded
	 * forms, such as "05" and "5", or "09" and "9".
	 */
	static final Map<String, Integer> map_iconos = new HashMap<String, Integer>();
	static {
		map_iconos.put("900000", R.drawable.ad_movimientointerno);
		map_iconos.put("SOBRE", R.drawable.ad_help);
		map_iconos.put("CAMARA", R.drawable.ad_camera);
		map_iconos.put("DEPURAR", R.drawable.ad_eraser);
		map_iconos.put("SALIR", R.drawable.ad_salir);
		map_iconos.put("CAPTURADOS", R.drawable.ad_lista);
		map_iconos.put("RESUMEN", R.drawable.ad_resumen);
		map_iconos.put("05", R.drawable.ad_delivery);
		map_iconos.put("5", R.drawable.ad_delivery);
		map_iconos.put("51", R.drawable.ad_deliverym);
		map_iconos.put("09", R.drawable.ad_casamiento);
		map_iconos.put("9", R.drawable.ad_casamiento);
		map_iconos.put("100", R.drawable.ad_casamiento);
		map_iconos.put("99", R.drawable.ad_casamiento);
		map_iconos.put("30", R.drawable.ad_container);
		map_iconos.put("31", R.drawable.ad_container);
		map_iconos.put("40", R.drawable.ad_mini_truck);
		map_iconos.put("41", R.drawable.ad_mini_truck_stop);
		map_iconos.put("EM", R.drawable.ad_ayudante);
		map_iconos.put("EO", R.drawable.ad_jefe);
		map_iconos.put("EC", R.drawable.ad_container);
		map_iconos.put("ET", R.drawable.ad_camioneta);
		map_iconos.put("RS", R.drawable.ad_reporte);
		map_iconos.put("PE", R.drawable.ad_boxes);
		map_iconos.put("P0", R.drawable.ad_boxes);
		// Keys taken from Constantes are put in this order, so if one equals a literal key put
		// earlier, this later put replaces that icon.
		map_iconos.put(Constantes.MOV_TIPO_DIMENSIONES, R.drawable.ad_boxes);
		map_iconos.put("PESO", R.drawable.ad_boxes);
		map_iconos.put(Constantes.MOV_TIPO_ORDENSURTIDO, R.drawable.ad_barcode);
		map_iconos.put("SURT", R.drawable.ad_barcode);
		map_iconos.put("PEP", R.drawable.ad_entradas);
		map_iconos.put("MEAD", R.drawable.ad_entradas);
		map_iconos.put("PSP", R.drawable.ad_salidas);
		map_iconos.put("MSAD", R.drawable.ad_salidas);
		map_iconos.put("RECAR", R.drawable.ad_mini_truck);
	}

	/**
	 * Icono y contador (Constantes.map_contadores) del movimiento, o null si no esta en el
	 * catalogo.
	 */
	public static ListMenuOpcion getOpcion(String idMovimiento) {
		if (!map_iconos.containsKey(idMovimiento))
			return null;

		int cantidad = 0;
		try {
			// A missing counter hands null to parseInt, and a non-numeric one also makes it throw;
			// both cases are caught and leave cantidad at 0. For example, a counter of "3" for
			// "05" gives an entry with count 3, and an absent counter gives 0.
			cantidad = Integer.parseInt(Constantes.map_contadores.get(idMovimiento));
		} catch (Exception e) {
			// sin contador para el movimiento
		}
		return new ListMenuOpcion(idMovimiento, map_iconos.get(idMovimiento), cantidad);
	}

	/**
	 * Menu fijo de la version sin perfiles del servidor: las opciones que funcionan sin
	 * sincronizar.
	 */
	public static List<ListMenuOpcion> getMenuUsuarioStatic() {
		// The order of these adds is the order in which the options appear in the returned list.
		List<ListMenuOpcion> menu = new ArrayList<ListMenuOpcion>();
		menu.add(opcionStatic("05", "ENTREGAS", "ENTREGA DE GUIAS CON FIRMA DE RECIBIDO"));
		menu.add(opcionStatic("09", "CASAMIENTO", "CASAMIENTO DE GUIAS CON GUIA MAESTRA"));
		menu.add(opcionStatic("CAMARA", "FOTO", "FOTOS DE EVIDENCIA"));
		menu.add(opcionStatic("CAPTURADOS", "CAPTURADOS", "INFORMACION CAPTURADA"));
		menu.add(opcionStatic("RESUMEN", "RESUMEN", "RESUMEN DE LA CAPTURA"));
		menu.add(opcionStatic("DEPURAR", "DEPURAR", "DEPURA LA INFORMACION TRANSMITIDA"));
		menu.add(opcionStatic("SOBRE", "ACERCA DE", "INFORMACION DE LA APLICACION"));
		menu.add(opcionStatic("SALIR", "SALIR", "CERRAR LA SESION"));
		return menu;
	}

	static ListMenuOpcion opcionStatic(String idMovimiento, String titulo, String descripcion) {
		ListMenuOpcion opcion = getOpcion(idMovimiento);
		// Every code that getMenuUsuarioStatic passes is a key of map_iconos, so getOpcion returns
		// non-null here; a code outside the map would throw NullPointerException on this line.
		return new ListMenuOpcion(idMovimiento, titulo, descripcion, opcion.getIdIMagen(), opcion.getCantidad());
	}
}
