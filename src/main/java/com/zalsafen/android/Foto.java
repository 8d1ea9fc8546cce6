/*
 * Collects up to three evidence photos, a note and one or more scanned guide numbers, then passes
 * them with FirmaFotoDAO to TransmiteBO.procesaFoto. Each click records its view id in botonIndex,
 * and camera and gallery buttons launch another activity. onActivityResult then uses that id to
 * decide which ImageView and which of the three arr_files_images slots receives the string
 * ManejoFoto.setPic returns. Any other result is parsed as a ZXing scan, which appends the code on
 * a new line in the guides field. Saving builds one FotoFirmaDto per filled slot, or a single
 * note-only one when all slots are empty, and sends each through enviaFotos.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalsafen.bo.ManejoFoto;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class Foto extends Activity  implements View.OnClickListener{
	/**
	 * ESTA CLASE PERMITE LA MANIPULACION DE LAS FOTOS DE CADA REGISTRO DE ACUERDO A LAS SIGUIENTES OPCIONES
	 * 1,- PUEDE TOMAR FOTOS DESDE LA CAMARA EN 3 BOTONES
	 * 2,- PUEDE TOMAR FOTOS DESDE LA GALERIAD DE IMAGENES EN 3 BOTONES
	 * 3,- PUEDE CAPTURAR VARIAS GUIAS VIA SCANER UNA DEBAJO DE LA OTRA COMO HISTORICO
	 * */
	private static final int ACTIVITY_SELECT_IMAGE = 1020;
    private static final int ACTIVITY_SELECT_FROM_CAMERA = 1040;
	private static final int CAMERA_REQUEST = 1888;
	private static final int ACTIVITY_SHARE = 1030;
	static final int REQUEST_IMAGE_CAPTURE = 1;

	private Button btnCamara1,btnCamara2,btnCamara3;
	private Button btnGaleria1,btnGaleria2,btnGaleria3;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	private Uri mImageUri;
	private ProgressDialog pDialog;
	/**
	 * Path of the file created for the latest camera launch; the camera writes into it through
	 * EXTRA_OUTPUT and onActivityResult reads it back, so it has to be set before the result
	 * arrives.
	 */
	String path = null;
	String url=null;
	String latitud="";
	String longitud="";
	FotoFirmaDto firma = null;
	Intent galeriaIntent = null;
	/**
	 * Holds the id of the last clicked view, not a slot number; onActivityResult compares it
	 * against the camara and galeria ids to pick a slot.
	 */
	int botonIndex=1;
	String guias="";
	
	SistemaDAO sistemaDAO =null;
	FirmaFotoDAO firmaFotoDAO = null;
	String url_server="";
	String url_puerto="";
    /**
     * One entry per photo slot, indices 0 to 2 for buttons 1 to 3; null marks an empty slot or a
     * failed load, which both resetFotos and doSalvar rely on.
     */
    String [] arr_files_images = new String[3];
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		 if(sistemaDAO!=null)
		 {
			 sistemaDAO.closeConexion();
			 sistemaDAO=null;
		 }
		 
		 if(firmaFotoDAO!=null)
		 {
			 firmaFotoDAO.closeConexion();
			 firmaFotoDAO=null;
		 }
	}
	
		@Override
		 protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_foto);
		        
		    init();
		   
		    LinearLayout layout=(LinearLayout) findViewById(R.id.linearLayoutLogo);
			Constantes.setLogoLayout(layout);
	        
			
			TextView txtTitulo=(TextView)findViewById(R.id.lbTituloMovimiento);
			
			txtTitulo.setText("EVIDENCIAS");
			guias=getIntent().getStringExtra("guias");
			// Missing coordinate extras become "" rather than null, so every DTO built here gets a
			// string for latitude and longitude.
			latitud=getIntent().getStringExtra("latitude")==null ? "" : getIntent().getStringExtra("latitude");
			longitud=getIntent().getStringExtra("longitude")==null ? "" : getIntent().getStringExtra("longitude");
		   
			EditText txtGuiasFoto=(EditText)findViewById(R.id.txtGuiasFoto);
			txtGuiasFoto.setText(guias);	 
	 
			
			firmaFotoDAO= new FirmaFotoDAO(getApplicationContext());
		   	
			sistemaDAO= new SistemaDAO(getApplicationContext());
			url_server=sistemaDAO.getServidor();
			// With no stored server the user is told and the activity is asked to finish.
			if(url_server==null)
		   	{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido),Toast.LENGTH_LONG).show();
				finish();
		   	}
			url_puerto=sistemaDAO.getPuerto();
			String server=StringUtils.creaURL(url_server, url_puerto);
			// url appears only in the error message of enviaFotos; saving itself goes through
			// TransmiteBO and FirmaFotoDAO.
			url=server+ getResources().getString(R.string.url_restful_firmafoto);
		   
			
			ImageView salvar_ima=(ImageView) findViewById(R.id.imageViewSalvar);
			     salvar_ima.setOnClickListener(this);
			     
			   ImageView limpiar_ima=(ImageView) findViewById(R.id.imageViewLimpiar);
			   limpiar_ima.setOnClickListener(this);
			   
			   ImageView salir_ima=(ImageView) findViewById(R.id.imageViewSalir);
			   salir_ima.setOnClickListener(this);
			   
			   ImageView scancamara_ima=(ImageView) findViewById(R.id.imageScanCamara);
			   scancamara_ima.setOnClickListener(this);
		    
		 }

		@Override
		public void onClick(View v) {
			 // Stored before dispatching so the id is still available when the camera or gallery
			 // result comes back.
			 botonIndex=v.getId();

			switch ((botonIndex)) {
		      	case R.id.imageViewSalir:
		      		finish();
		      		break;
		      
		      	case R.id.imageViewSalvar:
		      		doSalvar();
		      		break;
		  
		      	case R.id.imageViewLimpiar:
		      			   resetFotos();
		      		break;
		      	case R.id.imageScanCamara:
		      		// doScan ignores its View argument, so passing null is fine.
		      		doScan(null);
		       		break; 

		      	case R.id.camara1:
		      	case R.id.camara2:
		      	case R.id.camara3:
			      	    // All three camera buttons launch the same intent; which slot gets the
			      	    // picture is decided later from botonIndex.
			      	    dispatchTakePictureIntent();
			      		break;

		      	case R.id.galeria1:
		      	case R.id.galeria2:
		      	case R.id.galeria3:
				           // The gallery picker is launched through the galeriaIntent field. The chosen image
				           // comes back under ACTIVITY_SELECT_IMAGE.
				           galeriaIntent = new Intent(Intent.ACTION_GET_CONTENT);
				           galeriaIntent.setType("image/*");
				           startActivityForResult(galeriaIntent, ACTIVITY_SELECT_IMAGE);
		      		break;

		    }
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
		    int id = item.getItemId();
		    switch (id) 	
		    {
		    	case R.id.itemSalir:
		    		finish();
		    		break;
		    	case R.id.itemSalvarNota:
		    		doSalvar();
			     	break;
			     	
		    	case R.id.itemScanGuia:
		    		doScan(null);
		    		break;
		    		
		    	case R.id.itemFotoLimpiar:
		    		resetFotos();
		    		break;
		    		
		    	default:
		    		Toast.makeText(getApplicationContext(), "Opcion de menu invalida", Toast.LENGTH_LONG).show();
		    		break;
		   }
		    
		    // Every item, unknown ones included, is reported as handled by returning true.
		    return true;
		}
		
		/**
		 * Called from onCreate after setContentView; the lookups need the inflated layout to find
		 * the buttons and image views.
		 */
		public void init()
		{
			 btnCamara1 = (Button)findViewById(R.id.camara1);
			 btnCamara1.setOnClickListener(this);
			 
			 btnCamara2 = (Button)findViewById(R.id.camara2);
			 btnCamara2.setOnClickListener(this);
			 
			 btnCamara3 = (Button)findViewById(R.id.camara3);
			 btnCamara3.setOnClickListener(this);
			 
			 btnGaleria1= (Button)findViewById(R.id.galeria1);
			 btnGaleria1.setOnClickListener(this);

			 btnGaleria2= (Button)findViewById(R.id.galeria2);
			 btnGaleria2.setOnClickListener(this);
			 
			 btnGaleria3= (Button)findViewById(R.id.galeria3);
			 btnGaleria3.setOnClickListener(this);
			 
			 
			 imageView1 = (ImageView) findViewById(R.id.imgv1);
			 imageView2 = (ImageView) findViewById(R.id.imgv2);
			 imageView3 = (ImageView) findViewById(R.id.imgv3);
		}
	  
 		/**
 		 * ESTE METODO ES UNA CALLBACK QUE REGRESA LA ACTIVIDAD WITH A RC_CODE
 		 */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only a successful camera result is handled; a cancelled capture leaves the slot
	        // unchanged. After tapping camara2, for example, the file at path is loaded into
	        // imageView2 and the result is stored in arr_files_images[1].
	        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) 
            {
	        	String picturePath = path;
	        	switch (botonIndex) 
	        	{
					case R.id.camara1:
						 arr_files_images[0]=ManejoFoto.setPic(imageView1,picturePath);
						 displayImagen(arr_files_images[0]);
						break;
						
					case R.id.camara2:	
						     arr_files_images[1]=ManejoFoto.setPic(imageView2,picturePath);
						     displayImagen(arr_files_images[1]);
						break;
						
					case R.id.camara3:
							   arr_files_images[2]=ManejoFoto.setPic(imageView3,picturePath);
							   displayImagen(arr_files_images[2]);
						break;
				}
	        } else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK) 
            {
              // Turns the returned content URI into a file path through the MediaStore DATA
              // column. Without a cursor, a row or that column the path stays null and the slot
              // is reported as not loaded.
              Uri selectedImage = data.getData();
              String[] filePath = {MediaStore.Images.Media.DATA };
              Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
              String picturePath = null;
              if (c != null)
              {
                  int columnIndex = c.getColumnIndex(filePath[0]);
                  if (c.moveToFirst() && columnIndex >= 0)
                      picturePath = c.getString(columnIndex);
                  c.close();
              }
              BitmapFactory.decodeFile(picturePath);
              // Same mapping as the camera branch: galeria1, galeria2 and galeria3 fill indices 0,
              // 1 and 2.
              switch (botonIndex) 
              {
					case R.id.galeria1:
									arr_files_images[0]=ManejoFoto.setPic(imageView1,picturePath);
							        displayImagen(arr_files_images[0]);   
							 break;
							
					case R.id.galeria2:
									arr_files_images[1]=ManejoFoto.setPic(imageView2,picturePath);
								    displayImagen(arr_files_images[1]);   
							 break;
							 
					case R.id.galeria3:
									arr_files_images[2]=ManejoFoto.setPic(imageView3,picturePath);
								   displayImagen(arr_files_images[2]);
							 break;
			   }
        }else
        {   
	    	// Every other result is treated as a scan. parseActivityResult returns null for codes
	    	// that are not the scanner's; a cancelled scan comes back without data and is ignored.
	    	try 
	    	{
	    		//ESTE ANALIZA LAS OPCIONES DEL SCANEO
	    	    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	    	        if (scanResult != null && data != null) {
	    	        		// LA GUIA ESCANEADA SE AGREGA DESPUES DE LAS GUIAS YA CAPTURADAS
			    	        EditText txtGuia=(EditText)findViewById(R.id.txtGuiasFoto);
			    	        String cadena=txtGuia.getText().toString();

	    	        		// With "G100" already in the field and a scan of "G200", the text
	    	        		// becomes "G100\nG200"; an empty field ends up with just "G200".
	    	        		if(cadena!=null && cadena.trim().length()>0)
			    	        {
			    	        	cadena+="\n";
			    	        }
	    	        		// The field briefly holds only the scanned value so that its text can
	    	        		// be read back and appended to cadena on the next line.
	    	        		txtGuia.setText(data.getCharSequenceExtra("SCAN_RESULT"));
			    	        txtGuia.setText(cadena+txtGuia.getText().toString());
			    	        
	    	        }
			}catch (Exception e)
			{
	    		AndroidUtils.showMensajeError(getApplicationContext(), "Error en el escaneo:"+e.getMessage());
			}
        	          
        }
	  }
	    
	    
		private void displayImagen(String base64Imagen) 
	    {
		   	// Only reports a failed load; the ImageView itself was already filled by
		   	// ManejoFoto.setPic.
		   	if(base64Imagen==null)
			{
	    		AndroidUtils.showMensajeError(getApplicationContext(), "NO SE PUDO DESPLEGAR LA IMAGEN VUELVA A INTENTAR"); 
	    	}
	    }
	
		/**
		 * ABRE LA CAMARA
		 * */
		private void dispatchTakePictureIntent() 
		{
		    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	
		    // Ensure that there's a camera activity to handle the intent
		    if (takePictureIntent.resolveActivity(getPackageManager()) != null) 
		    {
		        // Create the File where the photo should go, EN ESTE PUNTO SE CREA EL NOMBRE DE LA IMAGEN
		        File photoFile = null;
		        try 
		        {
		            // If file creation throws, the error is shown, path keeps its previous value
		            // and the camera is not launched.
		            photoFile = ManejoFoto.createImageFile();
		            path=photoFile.getPath();
		        } catch (IOException ex) 
		        {
		        	AndroidUtils.showMensajeError(getApplicationContext(), "Error al crear el archivo imagen:"+ex.getMessage());
		        }
		    
		        // Continue only if the File was successfully created
		        if (photoFile != null) 
		        {
		    	    // The camera writes the image into this file, so onActivityResult ignores the
		    	    // returned data and loads from path instead.
		    	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
		        }
		    }
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_foto, menu);
		return true;
	}
	
	/**
	 * Restores the placeholders and clears all slots, so a later save treats the three photos as
	 * empty; the guides and note text are kept.
	 */
	public void resetFotos()
	{
		imageView1.setImageResource(R.drawable.camara90);
		imageView2.setImageResource(R.drawable.camara90);
		imageView3.setImageResource(R.drawable.camara90);
	
		arr_files_images[0]=null;
		arr_files_images[1]=null;
		arr_files_images[2]=null;	
	
	}
	   
	public void  doSalvar() 
	{

		int total_imagenes;
		TransmiteBO transmitir = new TransmiteBO();
		EditText txtGuiasFoto=(EditText)findViewById(R.id.txtGuiasFoto);
		EditText txtNota=(EditText)findViewById(R.id.txtNota);
		
		// Guides are required even for a note-only save; blank or whitespace-only text stops the
		// save here.
		if(txtGuiasFoto.getText().toString()==null || txtGuiasFoto.getText().toString().trim().length()<=0)
		{
			AndroidUtils.showMensajeError(getApplicationContext(), "Capture las guias asociadas a las notas");
			return;
		}
		
		
		//VERIFICA SI HAY IMAGENES O NO 
		total_imagenes=0;
		// Slots {a, null, b}, for example, give total_imagenes 2, with an info toast at each count
		// (1, then 2), and two DTOs below.
		for(String imagen_base64:arr_files_images)
		{
		  if(imagen_base64!=null)
		  {
			  total_imagenes++;
			  AndroidUtils.showMensajeInfo(getApplicationContext(), "total_imagenes :"+total_imagenes);
		  }
		}
		
		try 
		{
			
		    if(total_imagenes>0 )
		    {
				for(String firmaBase64:arr_files_images)
				{
					if(firmaBase64!=null)
					{
				    	 // Each filled slot gets its own DTO with the same guides text, note and
				    	 // coordinates, stored in the firma field that enviaFotos reads.
				    	 firma = new FotoFirmaDto();
						 firma.setImaBase64(firmaBase64);
						 firma.setIdguia(txtGuiasFoto.getText().toString());
						 firma.setNota(txtNota.getText().toString());
					     firma.setLatitud(latitud);
					     firma.setLongitud(longitud);
				    	 firma.setIdtipodocumento("ETIQU");
				    	 // enviaFotos reads this.firma, so it is assigned first; the finish() call
				    	 // inside it does not end this loop, so the remaining slots are still
				    	 // sent.
				    	 enviaFotos(); 
					}
				}
		    }else /* NO HAY IMAGENES SOLO NOTAS*/
		    {
		    	 // With no images a single DTO carrying only the note and guides is stored.
		    	 firma = new FotoFirmaDto();
				 firma.setImaBase64(null);
				 firma.setIdguia(txtGuiasFoto.getText().toString());
				 firma.setNota(txtNota.getText().toString());
			     firma.setLatitud(latitud);
			     firma.setLongitud(longitud);   	
		    	 firma.setIdtipodocumento("ETIQU");
		    	 enviaFotos(); 
		     }
			
            
		}catch(Exception ex)
		{
			AndroidUtils.showMensajeError(getApplicationContext(), "Error al procesar la firma:"+ex.getMessage());
		}
	}
	
	private void enviaFotos() 
	{
		try 
		{
			TransmiteBO transmitir = new TransmiteBO();
			 // On success the activity finishes; if procesaFoto throws, the message is shown here,
			 // doSalvar's catch never sees it, and the activity stays open.
			 transmitir.procesaFoto(0, firma, firmaFotoDAO);    
			 AndroidUtils.showMensajeSuccess(getApplicationContext(), "Nota fue guardada, para transmitir seleccione la opción de configuración");
			 finish(); 
		}catch(Exception ex)
		{
			 AndroidUtils.showMensajeError(getApplicationContext(), "Guardado de fotos:"+ex.getMessage()+":"+url);
		}
	     
		
	 }
	   /**
	    * MODULO PARA ESCANNEAR 
	    * */
	   public void doScan(View v)
	   {
		   // Formats come from AndroidUtils; the scanned code arrives in the scan branch of
		   // onActivityResult.
		   Collection<String> desiredBarcodeFormats=AndroidUtils.getFormatosScann();
		   IntentIntegrator integrator= new IntentIntegrator(this);
		   integrator.initiateScan(desiredBarcodeFormats);
	   }	   
}
