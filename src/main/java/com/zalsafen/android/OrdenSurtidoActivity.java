/*
 * Order-fulfilment screen: the user types or scans an order id, and buscaProductos fetches its
 * product list over REST into ordenSutidoDTO, which pintaDatos renders as SKU, requested and
 * supplied columns. After that each typed or scanned SKU goes through buscaProductosSku, which
 * checks it locally against the fetched list and posts it to the update endpoint; the reply
 * replaces ordenSutidoDTO and the list is redrawn. idpedido must be set by an order lookup before
 * any SKU is accepted. campo_seleccionado tells onActivityResult which field a barcode scan
 * belongs to.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.OrdenSutidoDTO;
import com.zalsafen.dto.PedidoMaterialDTO;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class OrdenSurtidoActivity extends Activity {

	/**
	 * Set by buscaProductos and cleared by the clear icon; buscaProductosSku refuses SKUs while it
	 * is null or empty.
	 */
	String idpedido;
	Vibrator vibrator_serv = null;
	/**
	 * Always replaced wholesale by the REST replies, never edited in place.
	 */
	OrdenSutidoDTO ordenSutidoDTO;
	
	String url_server = "";
	String url = "";
	String url_puerto = "";
	/**
	 * 0 means the scan targets the order field, 1 means the SKU field; set by doScan and read by
	 * onActivityResult.
	 */
	int campo_seleccionado = 0;

	SistemaDAO sistemaDAO = null;
	
	@Override
	protected void onDestroy() {
		// Closes the DAO connection opened in onCreate and drops the vibrator reference.
		super.onDestroy();
		vibrator_serv = null;
		if (sistemaDAO != null) {
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orden_surtido);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);

		String titulo = getIntent().getStringExtra("descripcion");
		setTitle(titulo);
		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);

		vibrator_serv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		sistemaDAO = new SistemaDAO(getApplicationContext());

		// Server host and port come from the local configuration that LoginActivity seeds on first
		// run.
		url_server = sistemaDAO.getServidor();
		if (url_server == null) {
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido));
			// finish() only schedules the close; the rest of onCreate still runs after the error
			// toast.
			finish();
		}
		url_puerto = sistemaDAO.getPuerto();
		
		// Gives ordenSutidoDTO an empty product list before any listener can fire, so the SKU loop
		// and pintaDatos never start from null.
		inicializaDatos();
		
		final EditText txtOrdenSurtido = (EditText) findViewById(R.id.txtOrdenSurtido);
		txtOrdenSurtido.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==false) {
					
					String[] arr_pedido = txtOrdenSurtido.getText().toString().split("\n");
					String linea = "";
					if( arr_pedido.length>1 )
						linea = arr_pedido[arr_pedido.length-1];
					else
						linea = arr_pedido[0];	
				}
			}
		});
		
		// A trailing newline, carriage return or space ends the scanned order id
		txtOrdenSurtido.addTextChangedListener(new TextWatcher() {
			// Fires the lookup only when the last character is a newline, carriage return or
			// space, as a scanner wedge sends. With several lines only the last is used:
			// "A1\nB2\n" splits into ["A1","B2"] and "B2" is looked up. Empty text makes charAt
			// throw, and the empty catch ignores it. buscaProductos rewrites the field with the
			// trimmed id, which re-enters this watcher, but the text then no longer ends in
			// whitespace, so there is no loop.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try {
					char caracter = s.charAt(s.length() - 1);
					if (caracter == '\n' || s.charAt(s.length() - 1) == '\r' ||  s.charAt(s.length() - 1) == ' ') {
						
						String[] arr_pedido = txtOrdenSurtido.getText().toString().split("\n");
						String linea = "";
						if( arr_pedido.length>1 )
							linea = arr_pedido[arr_pedido.length-1];
						else
							linea = arr_pedido[0];
							
						buscaProductos(linea.trim());
					} else {
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		final EditText txtSKU = (EditText) findViewById(R.id.txtSKU);
		txtSKU.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==false) {
					
					String[] arr_sku = txtSKU.getText().toString().split("\n");
					String linea = "";
					if( arr_sku.length>1 )
						linea = arr_sku[arr_sku.length-1];
					else
						linea = arr_sku[0];
					
				}
			}
		});
		
		txtSKU.addTextChangedListener(new TextWatcher() {
			// Same trigger rule as the order field, but calls buscaProductosSku. That method
			// clears the field, and the re-entry on empty text throws inside the try and is
			// ignored.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try {
					char caracter = s.charAt(start);
					char caracter2 = s.charAt(before);
					char caracterfinal = s.charAt(s.length() - 1);
					if (caracterfinal == '\n' || s.charAt(s.length() - 1) == '\r' ||  s.charAt(s.length() - 1) == ' ') {
						
						String[] arr_sku = txtSKU.getText().toString().split("\n");
						String linea = "";
						if( arr_sku.length>1 )
							linea = arr_sku[arr_sku.length-1];
						else
							linea = arr_sku[0];
							
						buscaProductosSku(linea.trim());
					} else {
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		Button btnScanPedido = (Button) findViewById(R.id.btnScanPedido);
		btnScanPedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 0 routes the scan result to the order field.
				doScan(v,0);
			}
		});
		Button btnScanSku = (Button) findViewById(R.id.btnScanSku);
		btnScanSku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 1 routes the scan result to the SKU field.
				doScan(v,1);
			}
		});		
        ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
        limpiar_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blanking idpedido forces a new order lookup before SKUs are accepted again.
				idpedido="";
				ordenSutidoDTO = new OrdenSutidoDTO();
				pintaDatos();
				
				EditText txtSKU = (EditText) findViewById(R.id.txtSKU);
				txtSKU.setText("");
				
				EditText txtOrdenSurtido = (EditText) findViewById(R.id.txtOrdenSurtido);
				txtOrdenSurtido.setText("");
				txtOrdenSurtido.setFocusable( true );
			}
		});
        ImageView imageViewSalir = (ImageView) findViewById(R.id.imageViewSalir);
        imageViewSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Hands the launching intent back unchanged with RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}
		});         
        
        
	}
	public void doScan(View v,int campo_seleccionado ) {
		this.campo_seleccionado = campo_seleccionado;
		Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
		// Launches the barcode scanner limited to the formats from AndroidUtils; the answer
		// arrives in onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(desiredBarcodeFormats);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not from the scanner, and those
		// are ignored.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
		if ( scanResult != null ) 
		{
			EditText txtIdPedido = (EditText) findViewById(R.id.txtOrdenSurtido);
			EditText txtSKU = (EditText) findViewById(R.id.txtSKU);
			if( campo_seleccionado == 0 && scanResult.getContents() != null )
			{
				txtIdPedido.setText( scanResult.getContents() );
				// Only the first line of the scanned content is used as the order id.
				String lineas[] = txtIdPedido.getText().toString().split("\\r?\\n");
				buscaProductos( lineas[0] );
			}
			if( campo_seleccionado == 1 )
			{
				try
				{
					// The raw SCAN_RESULT extra goes into the SKU field; any exception, such as a
					// null intent after a cancelled scan, clears the field instead.
					txtSKU.setText( intent.getCharSequenceExtra("SCAN_RESULT") );
				}
				catch (Exception e) {
					txtSKU.setText( "" );
				}
			}			
		}	
	}	
	
	
	public void buscaProductosSku(String sku)
	{
		// An order must have been looked up first, because the SKU is checked against its product
		// list and sent with its id.
		if( idpedido==null || idpedido.isEmpty() )
		{
			AndroidUtils.showMensajeError(getApplicationContext(),"Capture el Id de Pedido");
			return;
		}
		EditText txtSKU = (EditText) findViewById(R.id.txtSKU);
		txtSKU.setText( txtSKU.getText().toString().trim() );
		
		boolean existeSku=false;
		for(PedidoMaterialDTO prod:ordenSutidoDTO.getProductos())
		{
			if( sku.equalsIgnoreCase(prod.getSku() ) )
			{
				existeSku=true;
				// A SKU counts as done once supplied reaches requested, e.g. 5 requested and 5
				// supplied is rejected, while 5 requested and 3 supplied goes on to the update.
				if( prod.getCantidad_solicitada() <= prod.getCantidad_surtida()  )
				{
					AndroidUtils.showMensajeError(getApplicationContext(),"El sku "+sku+" ya fue surtido");
					AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
					txtSKU.setText("");
					return;
				}
			}
		}
		if( !existeSku )
		{
			AndroidUtils.showMensajeError(getApplicationContext(),"El sku "+sku+" no existe en la informacion obtenida");
			AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
			txtSKU.setText("");
			return;
		}
		
		RestInvokeBO invokeRest = new RestInvokeBO( new AsyncResponse() {
			@Override
			public void processFinish(ResponseRentezo response) 
			{
			
				// Code "0" is success; any other code shows the server message, yet a returned
				// order is still applied.
				if( !"0".equals( response.getCode() ) )
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());

				if( response.getOrdensurtido()!=null )
				{
					ordenSutidoDTO = response.getOrdensurtido();
					AndroidUtils.showMensajeSuccess(getApplicationContext(), response.getMessage());
					pintaDatos();
				}
			}
		} , this, ("Actualizando sku " +sku+ " del surtido "+idpedido ) );
		
		PedidoMaterialDTO pedido = new PedidoMaterialDTO();
		pedido.setIdPedido(idpedido);
		// The same id is sent both as order id and as fulfilment id.
		pedido.setId_surtido(idpedido);
		pedido.setSku(sku);
		
		String url = StringUtils.creaURL(url_server,url_puerto);
		url = url + getResources().getString(R.string.url_restful_pedidoproductos_update);
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(pedido);

		invokeRest.execute(request);
		
		// The field is cleared as soon as the request is queued, not when the reply arrives, so
		// the next SKU can be scanned at once.
		txtSKU.setText("");

		
	}
	
	public void buscaProductos(String idpedido)
	{
		// Stored before the request is sent, so SKU checks use this id even while the lookup is
		// still pending.
		this.idpedido = idpedido;

		// Makes sure the current DTO has a list even if the reply never replaces it.
		if( ordenSutidoDTO.getProductos() ==null )
			ordenSutidoDTO.setProductos( new ArrayList<PedidoMaterialDTO>() );
		EditText txtOrdenSurtido = (EditText) findViewById(R.id.txtOrdenSurtido);
		txtOrdenSurtido.setText( this.idpedido.trim() );

		RestInvokeBO invokeRest = new RestInvokeBO( new AsyncResponse() {
			@Override
			public void processFinish(ResponseRentezo response) 
			{
			
				// A non-zero code shows the message; the list is redrawn only when the reply
				// carries an order.
				if( !"0".equals( response.getCode() ) )
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());

				if( response.getOrdensurtido()!=null )
				{
					ordenSutidoDTO = response.getOrdensurtido();
					pintaDatos();
				}
			}
		} , this, ("Buscando productos del surtido "+this.idpedido ) );
		
		PedidoMaterialDTO pedido = new PedidoMaterialDTO();
		pedido.setIdPedido(idpedido);
		pedido.setId_surtido(idpedido);
		
		String url = StringUtils.creaURL(url_server,url_puerto);
		url = url + getResources().getString(R.string.url_restful_pedidoproductos);
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(pedido);

		invokeRest.execute(request);
	}

	
	public void pintaDatos()
	{
		// Rebuilds the whole list from ordenSutidoDTO on each call. A null or empty product list
		// shows an error naming idpedido and vibrates.
		TextView textCapturada = (TextView) findViewById(R.id.txtProductosList);
		textCapturada.setText("");
		textCapturada.append("Sku\t\t\t\tSol\t\t\t\t\tSutida\n");
		if( ordenSutidoDTO.getProductos() !=null && ordenSutidoDTO.getProductos().size()>0 )
		{
			for (PedidoMaterialDTO material : ordenSutidoDTO.getProductos() ) {
				textCapturada.append( material.getSku()+"\t\t\t\t\t"+completa( material.getCantidad_solicitada() ) +"\t\t\t\t\t"+ completa( material.getCantidad_surtida() ) +"\n" );	
			}
		}
		else
		{
			AndroidUtils.showMensajeError(getApplicationContext(),"No existen productos asociados al surtido "+idpedido);
			AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
		}
		
	}

	
	// Pads the number with leading zeros to at least four characters
	private String completa( int numero )
	{
		// The loop measures the trimmed length: 7 becomes "0007", while 12345 is returned
		// unchanged.
		String num = (numero)+"";
		while( num.trim().length()<4 )
		{
			num = "0"+num;
		}
		return num;
	}
	
	
	private void inicializaDatos()
	{
		// Clearing both fields fires their text watchers with empty text; charAt then throws
		// inside the watchers' try blocks, and nothing is looked up.
		EditText txtOrdenSurtido = (EditText) findViewById(R.id.txtOrdenSurtido);
		txtOrdenSurtido.setText( "" );
		
		EditText txtSKU = (EditText) findViewById(R.id.txtSKU);
		txtSKU.setText( "" );
		
		ordenSutidoDTO = new OrdenSutidoDTO();
		ordenSutidoDTO.setProductos( new ArrayList<PedidoMaterialDTO>() );
	}
	
}
