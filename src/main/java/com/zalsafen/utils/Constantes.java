/*
 * Holds the app-wide constants: database names, request codes, movement types and the
 * functionality type. It also holds two mutable static values, a map of counters kept as strings
 * and the isVersionRest flag. The static helpers apply the header text colour and the selected
 * logo to views, and they add to the shared counters. AndroidUtils.tipoFuncionalidad reads TIPO
 * through map_TipoSistema.
 */
package com.zalsafen.utils;

import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsafen.android.R;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

	public static final String DB_NAME_ENTREGAS = "DBSCM_ENTREGAS";
	public static final String DB_NAME_EXCEPCION = "DBSCM_EXCEPCION";
	public static final String DB_NAME_FIRMAFOTO = "DBSCM_FIRMAFOTO";
	public static final String DB_NAME_INFOREG = "DBSCM_INFOREG";

	public static final String DB_NAME_OPCIONES = "DBSCM_OPCIONES";
	public static final String DB_NAME_REGPROC = "DBSCM_REGPROC";
	public static final String DB_NAME_RESUMENCAP = "DBSCM_RESUMENCAP";
	public static final String DB_NAME_SISTEMA = "DBSCM_SISTEMA";
	public static final String DB_NAME_USUARIOS = "DBSCM_USER";

	public static final String REQUEST_PREREGISTRO = "PREREG";
	public static final String REQUEST_REGISTROS = "REGIS";
	public static final String REQUEST_EXCE = "EXCE";
	public static final String REQUEST_ENVIAINFO = "SEND";
	public static final String REQUEST_TESTCONEXION = "TEST";
	public static final String CODE_COLOR_TEXT_HEADER = "#610B0B";
	public static final String INDICAR_GUIA_ACTUAL = " <<<";

	/**
	 * Shared counters keyed by record id, with each count stored as decimal text. They are changed
	 * through setMap_contadores.
	 */
	public static Map<String, String> map_contadores = new HashMap<String, String>();

	public static String MOV_TIPO_ENTREGA = "ENTREGA";
	public static String MOV_TIPO_HISTORIA = "HISTORIA";
	public static String MOV_TIPO_FIRMAFOTO = "FIRMAFOTO";
	public static String MOV_TIPO_EVIDENCIA = "EVIDENCIA";
	public static String MOV_TIPO_HISTORIA_TRANSPORTE = "HISTORIA_TRANS";
	public static String MOV_TIPO_ESTATUS_TRANSPORTE = "ESTATUS_TRANS";
	public static String MOV_TIPO_ESTATUS_AYUDANTE = "ESTATUS_EMPLEADO";
	public static String MOV_TIPO_ESTATUS_OPERADOR = "ESTATUS_OPEDADOR";
	public static String MOV_TIPO_ESTATUS_RS = "ESTATUS_RS";
	
	public static String MOV_TIPO_PICKING = "PICKING";
	public static String MOV_TIPO_CASAMIENTO = "CASAMIENTO";
	public static String MOV_TIPO_PEDIDOMATERIAL = "PEDIDOMATERIAL";	
	public static String MOV_TIPO_DIMENSIONES = "DIMENSIONES";	
	public static String MOV_TIPO_ORDENSURTIDO = "ORDENSURTIDO";		

	public static String getNameLogo() {
		return "logo_.jpg";
	}

	// TIPO 1 ES DE CENTRO OPERATIVO Y ENTREGA
	// TIPO 2 ES DE ENTREGA
	// TIPO 3 ES DE CENTRO OPERATIVO
	// TIPO 4 ES DE PICKING OPERATIVO
	public static final HashMap<Integer, String> map_TipoSistema;
	static {
		// Filled once when the class loads, with keys 1 to 4, one for each functionality type
		// listed above.
		map_TipoSistema = new HashMap<Integer, String>();
		map_TipoSistema.put(1, "FUNCIONALIDAD COMPLETA");
		map_TipoSistema.put(2, "FUNCIONALIDAD RUTAS ENTREGA");
		map_TipoSistema.put(3, "FUNCIONALIDAD CENTRO OPERATIVO");
		map_TipoSistema.put(4, "FUNCIONALIDAD PICKING");
	}

	/**
	 * Selects the label from map_TipoSistema. With 1, the label is "FUNCIONALIDAD COMPLETA".
	 */
	public static final int TIPO = 1;
	public static final int APP_VERSION = 2;
	public static final String LOGO = "";
	public static boolean isVersionRest = true;

	String INDICADOR_GUIA_ACTUAL = " <<<";

	public static void setTextColorHeaderText(TextView textview_element,
			String texto) {

		// Html.fromHtml parses texto as markup inside the font tag, so any tags in texto are
		// applied rather than shown as text.
		textview_element.setText(Html.fromHtml("<font color='" + Constantes.CODE_COLOR_TEXT_HEADER + "'>"
				+ texto + "</font>"));

	}

	/**
	 * Matches LOGO exactly and case-sensitively against the listed options. Any value not listed
	 * gets logo_0.
	 */
	public static void setLogoLayout(LinearLayout linear_element) {
		String option = Constantes.LOGO;

		if (option.equals("1")) {
			linear_element.setBackgroundResource(R.drawable.logo_1);

		} else if (option.equals("2")) {
			linear_element.setBackgroundResource(R.drawable.logo_2);

		} else if (option.equals("3")) {
			linear_element.setBackgroundResource(R.drawable.logo_3);

		} else if (option.equals("tracusa")) {
			linear_element.setBackgroundResource(R.drawable.logo_tracusa);

		} else if (option.equals("mls")) {
			linear_element.setBackgroundResource(R.drawable.logo_mls);

		} else if (option.equals("dinamica")) {
			linear_element.setBackgroundResource(R.drawable.logo_4);

		} else if (option.equals("atc4x")) {
			linear_element.setBackgroundResource(R.drawable.atc4x);

		} else {
			linear_element.setBackgroundResource(R.drawable.logo_0);

		}
	}

	/**
	 * Adds reg to the stored count, or stores reg when the id is new. For example, a stored "3"
	 * plus reg 2 becomes "5", and a negative reg lowers the count.
	 */
	public static void setMap_contadores(String idregistro, int reg) {

		if (Constantes.map_contadores.containsKey(idregistro)) {
			try {

				// If the stored text is not a number, the exception is swallowed and the entry
				// keeps its old value.
				int cant_reg = Integer.parseInt(Constantes.map_contadores.get(idregistro)) + reg;

				Constantes.map_contadores.put(idregistro, "" + cant_reg);
			} catch (Exception e) {
			}
		} else {
			Constantes.map_contadores.put(idregistro, "" + reg);
		}

	}


}
