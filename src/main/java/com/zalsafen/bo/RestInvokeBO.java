/*
 * Sends one request object to a REST URL in the background and hands the server's ResponseRentezo
 * to an AsyncResponse delegate on the main thread. onPreExecute shows a non-cancelable
 * indeterminate dialog when an activity was given, using displayMensaje if it is not blank and a
 * default text otherwise. doInBackground maps HTTP error statuses to their numeric code and any
 * other exception to "-1", and onPostExecute calls the delegate before dismissing the dialog.
 */
package com.zalsafen.bo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.ResponseRentezo;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Posts the request object as JSON and turns every outcome into a ResponseRentezo, so the
 * delegate always receives a result, never an exception.
 */
public class RestInvokeBO extends  AsyncTask<RequestRestConfiguration, Integer, ResponseRentezo>   {
	
	/**
	 * Called unconditionally in onPostExecute, so it must not be null.
	 */
	public AsyncResponse delegate=null;
	ProgressDialog pd;
    public Activity activity;
    public String displayMensaje;
    
    public RestInvokeBO(AsyncResponse asyncResponse,Activity activity) {
        this.delegate = asyncResponse;
        this.activity = activity;
    }
    public RestInvokeBO(AsyncResponse asyncResponse,Activity activity,String mensaje) {
    	this.delegate = asyncResponse;
    	this.activity = activity;
    	this.displayMensaje = mensaje;
    }
 
	@Override
	protected ResponseRentezo doInBackground(
			RequestRestConfiguration... requestRestConfigurations) {
		// Only the first configuration passed to execute is used.
		RequestRestConfiguration config = requestRestConfigurations[0];
		ResponseEntity<ResponseRentezo> response;
		ResponseRentezo res;
		RestTemplate restTemplate = new RestTemplate();
		// The Jackson converter serializes the request object to JSON and maps the reply body onto
		// ResponseRentezo.
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		try{
			response = restTemplate.postForEntity(
					config.getUrl(), config.getObject(),ResponseRentezo.class);
			res=response.getBody();
		} catch (HttpStatusCodeException e) {
			// The HTTP status becomes the code, e.g. a 404 reply gives code "404".
			int statusCode = e.getStatusCode().value();
			res = new ResponseRentezo();
			res.setCode(""+statusCode);
			res.setMessage(e.getMessage());
			
		       
		 } catch (Exception e) {
			 // Any other failure, such as no connection, gives code "-1" with the exception
			 // message.
			 res = new ResponseRentezo();
			res.setCode("-1");
			res.setMessage(e.getMessage());
		 }
		 return res;
	}
	 @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if(activity!=null){
	        	if(displayMensaje!=null && !displayMensaje.trim().isEmpty())
	        	{
	        		pd = ProgressDialog.show(activity, "", displayMensaje, true, false);
	        	}
	        	else
	        	{
	    	        pd = ProgressDialog.show(activity, "", "Enviando Datos al Servidor", true, false);
	        	}
	        }

	    }

	    @Override
	    public void onProgressUpdate(Integer... params) {
	               
	    }

	    @Override
	    public void onPostExecute(ResponseRentezo result) {
	        super.onPostExecute(result);
	        // The delegate runs before the dialog is dismissed.
	        delegate.processFinish(result);
	        if(activity!=null){
	            pd.dismiss();
	        }
	        if (pd!=null) {
	            pd.dismiss();
	        }
	    }

}
