/*
 * Posts a request object to a REST URL in the background and reports only the outcome as a string
 * to an AsyncResponseString delegate. The result is "OK" for status 200, the status's own string
 * form for any other returned status, and "ERROR" when the post throws. A non-cancelable progress
 * dialog is shown while the task runs if an activity was given.
 */
package com.zalsafen.bo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalsafen.dto.AsyncResponseString;
import com.zalsafen.dto.RequestRestConfiguration;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
* 
* @categoria Clase de Servicio
* @subcategoria RestInvokeResponseOKBO.java
* @resumen Realiza los llamados REST al servidor de forma asincrona
*/ 
public class RestInvokeResponseOKBO extends  AsyncTask<RequestRestConfiguration, Integer, String>   {
	
	/**
	 * Called unconditionally in onPostExecute, so it must not be null.
	 */
	public AsyncResponseString delegate=null;
	ProgressDialog pd;
    public Activity activity;
    public RestInvokeResponseOKBO(AsyncResponseString asyncResponse,Activity activity) {
        this.delegate = asyncResponse;
        this.activity = activity;
    }
    
	 @Override
	protected String doInBackground(
			RequestRestConfiguration... requestRestConfigurations) {
		 RequestRestConfiguration config = requestRestConfigurations[0];
		 ResponseEntity<String> response;
		 RestTemplate restTemplate = new RestTemplate();
		 restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		 // The default covers both catch blocks, so every exception yields "ERROR".
		 String resultado = "ERROR";
		 try{
			  response = restTemplate.postForEntity(
					 config.getUrl(), config.getObject(),String.class);
			  HttpStatus status= response.getStatusCode();
			  // Only 200 maps to "OK"; another success code such as 201 returns the status's
			  // string form instead.
			  resultado = status.value()==HttpStatus.OK.value()? "OK" : status.toString();
		 }catch (HttpStatusCodeException e) {
			resultado="ERROR";
	     }catch (Exception e) {}
		 return resultado;
		}
	 
	 @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if(activity!=null){
	            pd = ProgressDialog.show(activity, "", "Enviando Datos al Servidor", true, false);
	        }

	    }

	    @Override
	    public void onProgressUpdate(Integer... params) {
	               
	    }

	    @Override
	    public void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // The delegate runs before the dialog is dismissed; with no activity no dialog was
	        // shown.
	        delegate.processFinish(result);
	        if(activity!=null){
	            pd.dismiss();
	        }
	    }   

}
