/*
 * An HTTP client wrapper over Apache DefaultHttpClient, used to talk to the remote service.
 * getJSON with URLData, getJSONPost and getJSONZip append os_type and os_version, send the encoded
 * data as parameter q, read the body only on status 200, pass it through Encriptador.desencriptar
 * and parse the result as JSON. The String-returning overloads skip decryption and return the raw
 * body, or an empty string on any other status. sendINFO is a static shortcut that builds a new
 * Server for each call.
 */
package systems.welrinex.async.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import systems.welrinex.util.Encriptador;
import systems.welrinex.util.Log;
import systems.welrinex.util.URLData;

/** Conexión con el servidor remoto */
public class Server {
    
    
    /**
     * Each Server instance owns its own client, and sendINFO creates a new instance on every call.
     */
    public HttpClient httpClient;
    public Server(){

        // permitAll replaces the calling thread's policy, allowing network I/O on that thread,
        // including the main thread; the change lasts beyond this object.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        HttpParams httpParams = new BasicHttpParams();
        // A connection timeout of 0 means no limit; once connected, reads time out after 30
        // seconds of silence.
        HttpConnectionParams.setConnectionTimeout(httpParams,0);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        httpClient = new DefaultHttpClient(httpParams);
    }

    /**
     * pairs alternate key and value, and a null value is sent as an empty string. For example,
     * ("a","1","b",null) puts a=1 and b="". An odd count throws ArrayIndexOutOfBoundsException at
     * pairs[i+1].
     */
    public static JSONObject sendINFO(String options, String... pairs) throws Exception{

        URLData q= new URLData(options);

         for (int i = 0; i <pairs.length ; i+=2) {
             q.put(pairs[i],pairs[i+1]==null?"":pairs[i+1]);
        }

        return  new Server().getJSON("http://service.example/async/x", q);

    }

    public JSONObject getJSON(String url, URLData data) throws Exception {

        // These keys are added to the caller's data object, so it still carries them after the
        // call returns.
        data.put("os_type", Me.getOs());
        data.put("os_version", Me.getVersion());

        // c is sent empty and the whole payload goes in q.
        String u=url+"?c=&q="+data.encodeURI();

        // prepare the HTTP request
        HttpGet p = new HttpGet(u);
        Log.i("URL:"+u);
        Log.i(url+"?c=&q="+data.toString());

        // do the HTTP Get request
        HttpResponse response = httpClient.execute(p);

        StringBuilder input = new StringBuilder();

        // On any other status, input stays empty and is still passed to decryption and JSON
        // parsing.
        if(response.getStatusLine().getStatusCode()==200){
            InputStream inputStream =null;
            if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();

            if (inputStream!=null){
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = "";
                // readLine drops line terminators, so a multi-line body is joined without newlines
                // before decryption.
                while ((line = r.readLine()) != null) {
                    input.append(line);
                }
                r.close();
            }
        }
        Log.i(input.toString());
        String  decrypted= Encriptador.desencriptar(input.toString());
        Log.i(decrypted+"");
        JSONObject json= new JSONObject(decrypted);

        return json;
    }

    public JSONObject getJSONPost(String url, URLData data) throws Exception {

        data.put("os_type", Me.getOs());
        data.put("os_version", Me.getVersion());

        // prepare the HTTP request
        HttpPost httpost = new HttpPost(url);
        List<NameValuePair> aValue = new ArrayList<>();
        // The form entity URL-encodes each value itself, so q takes data.encode() rather than the
        // URI-encoded form used in the log.
        aValue.add(new BasicNameValuePair("q", data.encode()));
        aValue.add(new BasicNameValuePair("c", ""));
        Log.i(url + "?q=" + data.encodeURI());
        Log.i(url + "?q=" + data.toString());
        // No charset is given here, so HttpClient encodes the form with its default ISO-8859-1,
        // unlike the varargs overload, which asks for UTF-8.
        httpost.setEntity(new UrlEncodedFormEntity(aValue));

        StringBuilder input = new StringBuilder();

        // do the HTTP Post request
        HttpResponse response = httpClient.execute(httpost);

        if(response.getStatusLine().getStatusCode()==200){
            InputStream inputStream =null;
            if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();

            if (inputStream!=null){
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
                String line = "";
                while ((line = r.readLine()) != null) {
                    input.append(line);
                }
                r.close();
            }

        }
        Log.i(input.toString());
        String  decrypted= Encriptador.desencriptar(input.toString());
        Log.i(decrypted+"");
        JSONObject json= new JSONObject(decrypted);

        return json;
    }

    public JSONObject getJSONZip(String url, URLData data) throws IOException, NoSuchAlgorithmException, JSONException {

        data.put("os_type", Me.getOs());
        data.put("os_version", Me.getVersion());

        // prepare the HTTP request
        HttpGet p = new HttpGet(url + "?q=" + data.encodeURI());
        Log.i("URL:" + url + "?q=" + data.encodeURI());
        // The server may compress the reply, and the body is unzipped only if the response's
        // Content-Encoding says gzip.
        p.addHeader("Accept-Encoding", "gzip");
        // do the HTTP Get request
        HttpResponse response = httpClient.execute(p);
        StringBuilder input = new StringBuilder();

        InputStream inputStream = null;

        if (response.getStatusLine().getStatusCode() == 200) {
           if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                inputStream = new GZIPInputStream(inputStream);

            if (inputStream!=null) {
                // The \A delimiter makes the whole stream a single token, so newlines are kept,
                // unlike the readLine loops; an empty stream gives "".
                Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                input.append( scanner.hasNext() ? scanner.next() : "");
            }
        }

        Log.i(input.toString());
        String  decrypted= Encriptador.desencriptar(input.toString());
        Log.i(decrypted);
        JSONObject json= new JSONObject(decrypted);

        return json;
    }
    
    
    /**
     * Plain GET that returns the raw body without decryption, or "" on a non-200 status.
     */
    public String getJSON(String url) throws IOException, NoSuchAlgorithmException, JSONException {

        // prepare the HTTP request
        HttpGet p = new HttpGet(url);
        Log.i(url);
        // do the HTTP Get request
        HttpResponse response = httpClient.execute(p);

        response.getEntity().getContentType().getValue();
        
        StringBuilder input = new StringBuilder();
            
        if(response.getStatusLine().getStatusCode()==200){
            InputStream inputStream =null;
            if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();
    
            if (inputStream!=null){
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
                String line = "";
                while ((line = r.readLine()) != null) {
                    input.append(line);
                }
                r.close();
            }
        
    
    
             }
        Log.i(input.toString());
        return input.toString();
    }
    
    /**
     * Posts q as a single "json" form field. A call with exactly one string after the URL resolves
     * to this overload rather than the varargs one, because Java prefers non-varargs matches.
     */
    public String getJSON(String url, String q) throws Exception {
   
    
        // prepare the HTTP request
        HttpPost httpost = new HttpPost(url);
        List<NameValuePair> aValue = new ArrayList<>();
        aValue.add(new BasicNameValuePair("json", q));
        httpost.setEntity(new UrlEncodedFormEntity(aValue));
        
        StringBuilder input = new StringBuilder();
        
        // do the HTTP Post request
        HttpResponse response = httpClient.execute(httpost);
            
        if(response.getStatusLine().getStatusCode()==200){
            InputStream inputStream =null;
            if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();
    
            if (inputStream!=null){
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
                String line = "";
                while ((line = r.readLine()) != null) {
                    input.append(line);
                }
                r.close();
            }
        }
        
        return input.toString();
    }
    
    
    /**
     * params are key/value pairs sent as a UTF-8 form; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getJSON(String url, String... params) throws Exception {
        
        // prepare the HTTP request
        HttpPost httpost = new HttpPost(url);
        List<NameValuePair> aValue = new ArrayList<>();
        for (int i = 0; i < params.length; i+=2) {
            aValue.add(new BasicNameValuePair(params[i], params[i+1]));
        }
        httpost.setEntity(new UrlEncodedFormEntity(aValue, "utf8"));
        
        StringBuilder input = new StringBuilder();
        
        // do the HTTP Post request
        HttpResponse response = httpClient.execute(httpost);
            
        if(response.getStatusLine().getStatusCode()==200){
            InputStream inputStream =null;
            if (response.getEntity() != null)
                inputStream = response.getEntity().getContent();
    
            if (inputStream!=null){
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
                String line = "";
                while ((line = r.readLine()) != null) {
                    input.append(line);
                }
                r.close();
            }
        
    
    
            }
        // Returns "" when the status is not 200.
        return input.toString();
    }
    
}
