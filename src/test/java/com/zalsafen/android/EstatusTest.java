/*
 * Robolectric tests for four status screens. Each test fills fields and picks a spinner position,
 * then saves. It then reads the test server's table for that service, keyed by the reported id.
 * Spinner positions give the sent text: courier 1 is DISPONIBLE, vehicle 2 is PARKING, service
 * order 1 is FINALIZADO and order batch 1 is DEVOLUCION. The last test checks each missing-field
 * message and that no service received anything.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;

/** Status reports: courier, vehicle and container, service order and order batch, each to its own service. */
public class EstatusTest extends PantallaBase {

	@Test
	public void mensajeroReportaEstatusYTelefono() {
		// The employee is registered as "e200" and shown prefilled as "E200", which also keys the
		// server entry.
		Usuario usuario = registraConRuta("mensajero", "men2024", "R02", "e200");
		Activity pantalla = abre(EstatusMensajeroActivity.class, usuario, "EM", "ESTATUS MENSAJERO");
		assertEquals("E200", texto(pantalla, R.id.txtIdEconomico));
		escribe(pantalla, R.id.txtTelefono, "8112345678");
		((Spinner) pantalla.findViewById(R.id.comboestatus)).setSelection(1);
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(() -> "Se actualizo información.".equals(ultimoMensaje()));
		JsonObject estatus = servidor.tabla("estatusayudante").get("E200");
		assertEquals("DISPONIBLE", estatus.get("estatus_empleado").getAsString());
		assertEquals("8112345678", estatus.get("telefono").getAsString());
		assertEquals("ESTATUS_MENSAJERO", estatus.get("tipoMovimiento").getAsString());
	}

	@Test
	public void vehiculoYContenedorVanCadaUnoASuServicio() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		// The same activity serves both vehicle and container. Code ET sends to estatusvehiculo
		// and code EC sends to estatuscontenedor, with its own label.
		Activity vehiculo = abre(EstatusTransporteActivity.class, usuario, "ET", "ESTATUS TRANSPORTE");
		escribe(vehiculo, R.id.txtIdEconomico, "ECO-7");
		((Spinner) vehiculo.findViewById(R.id.comboestatus)).setSelection(2);
		pulsa(vehiculo, R.id.imageViewSalvar);
		espera(() -> servidor.tabla("estatusvehiculo").containsKey("ECO-7"));
		assertEquals("PARKING", servidor.tabla("estatusvehiculo").get("ECO-7").get("estatus_vehiculo").getAsString());
		assertEquals("E100", servidor.tabla("estatusvehiculo").get("ECO-7").get("empleado").getAsString());

		Activity contenedor = abre(EstatusTransporteActivity.class, usuario, "EC", "ESTATUS CONTENEDOR");
		assertEquals("Contenedor (Numero Economico)", texto(contenedor, R.id.lbVehiculo));
		escribe(contenedor, R.id.txtIdEconomico, "CONT-1");
		// The spinner is left untouched here, which gives MANTENIMIENTO.
		pulsa(contenedor, R.id.imageViewSalvar);
		espera(() -> servidor.tabla("estatuscontenedor").containsKey("CONT-1"));
		assertEquals("MANTENIMIENTO", servidor.tabla("estatuscontenedor").get("CONT-1").get("estatus_contenedor").getAsString());
		assertFalse(servidor.tabla("estatusvehiculo").containsKey("CONT-1"));
		espera(() -> "Se actualizo información.".equals(ultimoMensaje()));
	}

	@Test
	public void ordenDeServicioReportaSuEstatusPorFolio() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(AdminReporteServiciosActivity.class, usuario, "RS", "REPORTE DE SERVICIOS");
		escribe(pantalla, R.id.txtIdEconomico, "E100");
		escribe(pantalla, R.id.txtFolio, "OS-55");
		((Spinner) pantalla.findViewById(R.id.comboestatus)).setSelection(1);
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(() -> "Se actualizo la orden de forma correcta.".equals(ultimoMensaje()));
		// The order is keyed by its folio, not by the employee.
		JsonObject orden = servidor.tabla("estatusordenservicio").get("OS-55");
		assertEquals("FINALIZADO", orden.get("estatus").getAsString());
		assertEquals("E100", orden.get("empleado").getAsString());
	}

	@Test
	public void pedidosCapturadosSeEnvianJuntosYLaListaQuedaVacia() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(EstatusPedidoActivity.class, usuario, "PE", "ESTATUS PEDIDO");
		capturaPedido(pantalla, "PED1");
		EditText campo = pantalla.findViewById(R.id.txtIdPedido);
		campo.setText("PED2");
		// A line break added to the field works like ENTER, so PED2 joins the list below PED1.
		campo.append("\n");	// as a scanner that ends its reading with a line break
		idle();
		assertEquals("Capturados: 2", texto(pantalla, R.id.idcantidad));
		assertEquals("PED1\nPED2", texto(pantalla, R.id.txtPedido));
		((Spinner) pantalla.findViewById(R.id.comboestatus)).setSelection(1);
		pulsa(pantalla, R.id.imageViewSalvar);
		// Both orders go out in one request, and the list is cleared afterwards.
		espera(() -> "Capturados: 0".equals(texto(pantalla, R.id.idcantidad)));
		assertEquals("DEVOLUCION", servidor.tabla("estatuspedido").get("PED1").get("estatus").getAsString());
		assertTrue(servidor.tabla("estatuspedido").containsKey("PED2"));
		assertEquals(1, servidor.recibidos("/scm/rest/estatuspedido").size());
	}

	@Test
	public void elDialogoDeLimpiarConservaBorraOEnvia() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(EstatusPedidoActivity.class, usuario, "PE", "ESTATUS PEDIDO");
		capturaPedido(pantalla, "PED3");
		pulsa(pantalla, R.id.imageTrash);
		// The negative button keeps the order, while the positive one clears the list without
		// sending.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Capturados: 1", texto(pantalla, R.id.idcantidad));
		pulsa(pantalla, R.id.imageTrash);
		acepta();
		assertEquals("Capturados: 0", texto(pantalla, R.id.idcantidad));

		capturaPedido(pantalla, "PED4");
		pulsa(pantalla, R.id.imageTrash);
		// The neutral button sends the list before clearing it. With the spinner untouched, PED4
		// is REPROGRAMADO, and the discarded PED3 never reaches the server.
		responde(DialogInterface.BUTTON_NEUTRAL);
		espera(() -> "Capturados: 0".equals(texto(pantalla, R.id.idcantidad)));
		assertEquals(1, servidor.recibidos("/scm/rest/estatuspedido").size());
		assertEquals("REPROGRAMADO", servidor.tabla("estatuspedido").get("PED4").get("estatus").getAsString());
		assertFalse(servidor.tabla("estatuspedido").containsKey("PED3"));
	}

	@Test
	public void datosFaltantesMuestranSuMensajeYNoSeEnviaNada() {
		// The user has no stored employee, so the employee field starts empty and its message is
		// the first one shown.
		Usuario usuario = registra("operador", "op2024");
		Activity mensajero = abre(EstatusMensajeroActivity.class, usuario, "EO", "ESTATUS OPERADOR");
		pulsa(mensajero, R.id.imageViewSalvar);
		assertEquals("Debe capturar el numero de empleado", ultimoMensaje());
		escribe(mensajero, R.id.txtIdEconomico, "E100");
		pulsa(mensajero, R.id.imageViewSalvar);
		assertEquals("Debe capturar el número de telefono", ultimoMensaje());

		pulsa(abre(EstatusTransporteActivity.class, usuario, "ET", "ESTATUS TRANSPORTE"), R.id.imageViewSalvar);
		assertEquals("Debe capturar el numero de vehiculo", ultimoMensaje());

		Activity servicio = abre(AdminReporteServiciosActivity.class, usuario, "RS", "REPORTE DE SERVICIOS");
		pulsa(servicio, R.id.imageViewSalvar);
		assertEquals("Debe capturar el número de empleado", ultimoMensaje());
		escribe(servicio, R.id.txtIdEconomico, "E100");
		pulsa(servicio, R.id.imageViewSalvar);
		assertEquals("Debe capturar el folio de la orden de servicio", ultimoMensaje());

		pulsa(abre(EstatusPedidoActivity.class, usuario, "PE", "ESTATUS PEDIDO"), R.id.imageViewSalvar);
		assertEquals("Debe capturar los pedidos a procesar.", ultimoMensaje());
		// None of the four services received a request.
		for (String ruta : new String[] { "estatusayudante", "estatusvehiculo", "estatusordenservicio", "estatuspedido" })
			assertTrue(ruta, servidor.recibidos("/scm/rest/" + ruta).isEmpty());
	}

	/** Types an order and presses ENTER. */
	private static void capturaPedido(Activity pantalla, String pedido) {
		// idle() lets the work queued by ENTER finish before the caller's next check.
		EditText campo = pantalla.findViewById(R.id.txtIdPedido);
		campo.setText(pedido);
		campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}
}
