/*
 * Calls a SOAP 1.1 web service through ksoap2, either blocking or on an AsyncTask. Each public
 * operation passes an anonymous MRSIWcfMethod that builds the outgoing envelope and converts the
 * reply. execute creates a transport from url and timeOut, sends the request with httpHeaders, and
 * turns a SOAP fault into an Exception. Any other reply body goes to that method's ProcessResult.
 * The Async variants run the blocking call in the background and report through the shared
 * callback, which must be set before they are used.
 */
package com.rentezo.soap.wcf;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;

public class MRSInterchangeInfoServiceSoapBinding {
    /**
     * Receives Starting and Completed from every task built by executeAsync; the constructors that
     * take no callback leave it null.
     */
    MRSIServiceEvents callback;

    String url = "";

    /**
     * Milliseconds handed to the transport; the default of 60000 is one minute.
     */
    int timeOut = 60000;

    public MRSInterchangeInfoServiceSoapBinding() {
    }

    public MRSInterchangeInfoServiceSoapBinding(MRSIServiceEvents callback) {
        this.callback = callback;
    }

    public MRSInterchangeInfoServiceSoapBinding(MRSIServiceEvents callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    public MRSInterchangeInfoServiceSoapBinding(MRSIServiceEvents callback, String url, int timeOut) {
        this.callback = callback;
        this.url = url;
        this.timeOut = timeOut;
    }

    public MRSInterchangeInfoServiceSoapBinding(String url) {
        this.url = url;
    }

    /**
     * An https scheme gets an HttpsTransportSE built from the URL's host, port and path; any other
     * scheme gets a plain HttpTransportSE on the whole URL string. A URL that fails to parse
     * leaves the result null.
     */
    protected Transport createTransport() {
        Transport transport = null;
        try {
            URI uri = new URI(url);
            if (uri.getScheme().equalsIgnoreCase("https")) {
                transport = new HttpsTransportSE(uri.getHost(), uri.getPort(), uri.getPath(), timeOut);
            } else {
                transport = new HttpTransportSE(url, timeOut);
            }
        } catch (URISyntaxException e) {

        }
        return transport;
    }

    protected MRSExtendedSoapSerializationEnvelope createEnvelope() {
        return new MRSExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
    }

    /**
     * Every request carries the httpHeaders field as extra HTTP headers; the reply is read
     * afterwards from envelope.bodyIn, not from the returned list.
     */
    protected List sendRequest(String methodName, MRSExtendedSoapSerializationEnvelope envelope, Transport transport) throws Exception {
        return transport.call(methodName, envelope, httpHeaders);
    }

    /**
     * Looks for the result in three places: a primitive whose name equals resultName, a child
     * property named resultName, or the object itself when it carries that name. For a body named
     * procesaResponse with no such child, the whole body is converted to MRSprocesaResponse. Any
     * other shape returns null.
     */
    Object getResult(Class destObj, Object source, String resultName, MRSExtendedSoapSerializationEnvelope __envelope) throws Exception {
        Object result = null;
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive) source;
            if (soap.getName().equals(resultName)) {
                result = __envelope.get(source, destObj);
            }
        } else {
            SoapObject soap = (SoapObject) source;
            if (soap.hasProperty(resultName)) {
                Object property = soap.getProperty(resultName);
                if (property != null) {
                    result = __envelope.get(property, destObj);
                }
            } else if (soap.getName().equals(resultName)) {
                result = __envelope.get(source, destObj);
            }
        }
        return (result);
    }

    /**
     * @param procesa
     * @return MRSprocesaResponse or null
     */
    public MRSprocesaResponse procesa(final MRSprocesa procesa) throws Exception {
        // An empty string is sent as the SOAPAction, and ProcessResult unwraps procesaResponse
        // from the reply body.
        return (MRSprocesaResponse) this.execute(new MRSIWcfMethod() {
            public MRSExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                MRSExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // Registers the request class under the service namespace and element name so the
                // envelope can serialize it.
                __envelope.addMapping("http://interchange.ws.com/", "procesa", new MRSprocesa().getClass());
                __envelope.setOutputSoapObject(procesa);
                return __envelope;
            }

            public Object ProcessResult(MRSExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception {
                return getResult(MRSprocesaResponse.class, result, "procesaResponse", __envelope);
            }
        }, "");
    }

    /**
     * @param procesa
     * @return AsyncTask used to invoke the service
     */
    public AsyncTask procesaAsync(final MRSprocesa procesa) {
        // The blocking procesa call runs off the UI thread, and its response or exception comes
        // back through callback.Completed.
        return this.executeAsync(new MRSFunctions.IFunc<MRSprocesaResponse>() {
            public MRSprocesaResponse Func() throws Exception {
                return procesa(procesa);
            }
        });
    }

    /**
     * @param procesaPlaza
     * @return MRSprocesaPlazaResponse or null
     */
    public MRSprocesaPlazaResponse procesaPlaza(final MRSprocesaPlaza procesaPlaza) throws Exception {
        // Same pattern as procesa, with procesaPlaza as the element name and procesaPlazaResponse
        // as the expected result.
        return (MRSprocesaPlazaResponse) this.execute(new MRSIWcfMethod() {
            public MRSExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                MRSExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                __envelope.addMapping("http://interchange.ws.com/", "procesaPlaza", new MRSprocesaPlaza().getClass());
                __envelope.setOutputSoapObject(procesaPlaza);
                return __envelope;
            }

            public Object ProcessResult(MRSExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception {
                return getResult(MRSprocesaPlazaResponse.class, result, "procesaPlazaResponse", __envelope);
            }
        }, "");
    }

    /**
     * @param procesaPlaza
     * @return AsyncTask used to invoke the service
     */
    public AsyncTask procesaPlazaAsync(final MRSprocesaPlaza procesaPlaza) {
        return this.executeAsync(new MRSFunctions.IFunc<MRSprocesaPlazaResponse>() {
            public MRSprocesaPlazaResponse Func() throws Exception {
                return procesaPlaza(procesaPlaza);
            }

        });
    }

    /**
     * @param arg0
     * @return String or null
     */
    public String isCorrectServer(String arg0) throws Exception {
        return null;
    }

    /**
     * @param arg0
     * @return AsyncTask used to invoke the service
     */
    public AsyncTask isCorrectServerAsync(final String arg0) {
        return this.executeAsync(new MRSFunctions.IFunc<String>() {
            public String Func() throws Exception {
                return isCorrectServer(arg0);
            }

        });
    }

    /**
     * The envelope is built before sending. Dumps are logged in finally, so a failed call is still
     * logged. The body is read only after the call returns.
     */
    protected Object execute(MRSIWcfMethod wcfMethod, String methodName) throws Exception {
        Transport __httpTransport = createTransport();
        // With debug on, the transport keeps the request and response text that the finally block
        // logs.
        __httpTransport.debug = enableLogging;
        MRSExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();
        try {
            this.sendRequest(methodName, __envelope, __httpTransport);
        } finally {
            if (__httpTransport.debug) {
                if (__httpTransport.requestDump != null)
                    Log.i("requestDump", __httpTransport.requestDump);
                if (__httpTransport.responseDump != null)
                    Log.i("responseDump", __httpTransport.responseDump);
            }
        }
        Object __retObj = __envelope.bodyIn;
        // A fault from the server becomes an Exception carrying its faultstring instead of
        // reaching ProcessResult.
        if (__retObj instanceof SoapFault) {
            throw this.convertToException((SoapFault) __retObj, __envelope);
        } else {
            return wcfMethod.ProcessResult(__envelope, __retObj);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
     * both callback methods are invoked on the UI thread. An exception from func is caught and
     * stored in Exception with Result left null. Completed therefore receives successes and
     * failures alike, while MethodName and Tag stay unset.
     */
    protected <T> AsyncTask executeAsync(final MRSFunctions.IFunc<T> func) {
        return new AsyncTask<Void, Void, MRSOperationResult<T>>() {
            protected void onPreExecute() {
                callback.Starting();
            }

            protected MRSOperationResult<T> doInBackground(Void... params) {

                MRSOperationResult<T> result = new MRSOperationResult<T>();

                try {
                    result.Result = func.Func();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.Exception = e;
                }

                return result;
            }

            protected void onPostExecute(MRSOperationResult<T> result) {
                callback.Completed(result);
            }
        }.execute();
    }

    public boolean enableLogging;

    /**
     * Only the fault string is carried over; the fault code and detail are not kept.
     */
    Exception convertToException(SoapFault fault, MRSExtendedSoapSerializationEnvelope envelope) {
        return new Exception(fault.faultstring);
    }

    public List<HeaderProperty> httpHeaders;

    /**
     * Each operation supplies one of these: CreateSoapEnvelope is called before the request, and
     * ProcessResult afterwards on a body that is not a fault.
     */
    interface MRSIWcfMethod {
        MRSExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

        Object ProcessResult(MRSExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception;
    }
}
