/*
 * Sends requests to a remote server over HTTP and returns the response body as a string or a file.
 * The instance methods share one Apache HttpClient built in the constructor. Each POST variant
 * first adds host, os and version entries to the caller's URLData, then sends its encoded form as
 * parameter q with an empty c. That goes either as a gzip-compressed raw body (sendPostByte,
 * getFilePostByte) or as a form-encoded body (sendPost, sendPostZip), and the string-returning
 * POST variants pass the reply through Encriptador.desencriptar. The static helpers build a
 * URLData from key/value pairs or create a new Server for each call, while the static
 * sendGet(String) uses HttpURLConnection instead of the shared client.
 */
package systems.welrinex.util;

import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import systems.welrinex.async.util.Me;

public class Server
{
    public static final String CHARSET = "UTF-8";

    /**
     * Shared by every instance method of this object and built once in the constructor with the
     * timeouts below.
     */
    public HttpClient httpClient;

    public Server()
    {
        // Allows network and disk work on whichever thread constructs the Server, so the blocking
        // calls below raise no StrictMode violation when run on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        BasicHttpParams params = new BasicHttpParams();
        // A connection timeout of 0 means connecting may wait without limit; once connected, a
        // read that stalls for 30000 ms (30 s) fails.
        HttpConnectionParams.setConnectionTimeout(params, 0);
        HttpConnectionParams.setSoTimeout(params, 30000);
        httpClient = new DefaultHttpClient(params);
    }

    public String sendPostByte(String urlPage, URLData url) throws Exception
    {
        // These puts modify the caller's URLData and overwrite any existing host, os or version
        // entries, so reusing the object for another call just replaces them.
        url.put("host", Me.getHost());
        url.put("os", Me.getOs());
        url.put("version", Me.getVersion());
        HttpPost httppost = new HttpPost(urlPage);
        // The body before compression is q=<encodeURI()>&c=, already percent-encoded by hand
        // because it is sent as raw bytes rather than through a form entity.
        String data = "q=" + url.encodeURI() + "&c=";
        byte[] zip = Zip.compress(data.getBytes(CHARSET));
        // Asks for a gzip reply; the Content-Encoding check below decides whether to unzip, so a
        // plain reply is read as it is.
        httppost.setHeader("Accept-Encoding", "gzip");
        httppost.setEntity(new ByteArrayEntity(zip));
        StringBuilder sb = new StringBuilder();
        HttpResponse response = httpClient.execute(httppost);
        int status = response.getStatusLine().getStatusCode();
        // Any status other than 200 leaves sb empty, so the empty string is what reaches
        // Encriptador.desencriptar.
        if (status == 200) {

            InputStream entity = response.getEntity() != null ? response.getEntity().getContent() : null;
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                entity = new GZIPInputStream(entity);
            }
            if (entity != null) {
                // The \\A delimiter makes the whole stream one token, so next() returns the full
                // body with its line breaks; an empty body gives "" through the hasNext() check.
                Scanner s = new Scanner(entity, "utf8").useDelimiter("\\A");
                sb.append(s.hasNext() ? s.next() : "");
            }
        }
        return Encriptador.desencriptar(sb.toString());
    }

    /**
     * Same request as sendPostByte, but the raw response body is written to det, and det is
     * returned. A status other than 200, or no body, throws IOException and leaves det as it was.
     */
    public File getFilePostByte(String urlPage, URLData url, File det) throws Exception
    {
        url.put("host", Me.getHost());
        url.put("os", Me.getOs());
        url.put("version", Me.getVersion());
        HttpPost httppost = new HttpPost(urlPage);
        String data = "q=" + url.encodeURI() + "&c=";
        byte[] zip = Zip.compress(data.getBytes(CHARSET));
        httppost.setHeader("Accept-Encoding", "gzip");
        httppost.setEntity(new ByteArrayEntity(zip));
        HttpResponse response = httpClient.execute(httppost);
        int status = response.getStatusLine().getStatusCode();
        InputStream input = null;
        if (status == 200) {

            input = response.getEntity() != null ? response.getEntity().getContent() : null;
        }
        if (input == null) {
            throw new IOException("HTTP " + status + " " + urlPage);
        }
        // copy closes the response stream when done; det is opened for writing first, so a failure
        // partway leaves it holding only the bytes written so far.
        copy(input, det);
        return det;
    }

    /**
     * Streams all of in into the file out, truncating out first, and closes both streams even when
     * reading or writing fails.
     */
    public static void copy(InputStream in, File out) throws Exception
    {
        try
        {
            OutputStream output = new FileOutputStream(out);
            try
            {
                // Reads in 4 KiB chunks and writes only the bytes actually read, so a short final
                // read of 1000 bytes writes exactly 1000.
                byte[] buffer = new byte[4 * 1024];
                int read;

                while ((read = in.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }

                output.flush();
            }
            finally
            {
                output.close();
            }
        }
        finally
        {
            // The outer finally closes in even if the FileOutputStream could not be opened.
            in.close();
        }
    }

    public String sendPost(String urlPage, URLData url) throws Exception
    {
        url.put("host", Me.getHost());
        url.put("os", Me.getOs());
        url.put("version", Me.getVersion());
        HttpPost httppost = new HttpPost(urlPage);
        // Logs the request as an equivalent GET URL; the request itself is still a POST.
        Log.i("URL:" + urlPage + "?q=" + url.encodeURI());
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Uses encode() rather than encodeURI() here because UrlEncodedFormEntity percent-encodes
        // the values itself.
        nameValuePairs.add(new BasicNameValuePair("q", url.encode()));
        nameValuePairs.add(new BasicNameValuePair("c", ""));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        StringBuilder sb = new StringBuilder();
        HttpResponse response = httpClient.execute(httppost);
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {

            InputStream entity = response.getEntity() != null ? response.getEntity().getContent() : null;
            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity, "utf8"));
                String line;
                // readLine strips line breaks, so a reply of "ab\ncd" reaches desencriptar as
                // "abcd".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
        }
        return Encriptador.desencriptar(sb.toString());
    }

    /**
     * Plain GET through the shared client; unlike the POST methods it adds no host, os or version,
     * returns the body without desencriptar and joins lines without separators, or returns "" on
     * any non-200 status.
     */
    public String sendGetHttp(String urlPage) throws Exception
    {
        HttpGet httpget = new HttpGet(urlPage);
        Log.i("URL:" + urlPage);
        StringBuilder sb = new StringBuilder();
        HttpResponse response = httpClient.execute(httpget);
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {

            InputStream entity = response.getEntity() != null ? response.getEntity().getContent() : null;
            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity, "utf8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
        }
        return sb.toString();
    }

    public String sendPostZip(String urlPage, URLData url) throws Exception
    {
        url.put("host", Me.getHost());
        url.put("os", Me.getOs());
        url.put("version", Me.getVersion());
        HttpPost httppost = new HttpPost(urlPage);
        Log.i("URL:" + urlPage + "?q=" + url.encodeURI());
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", url.encode()));
        nameValuePairs.add(new BasicNameValuePair("c", ""));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Same form body as sendPost, but the reply may come back gzip-compressed and is read
        // whole, line breaks included, as in sendPostByte.
        httppost.addHeader("Accept-Encoding", "gzip");
        StringBuilder sb = new StringBuilder();
        HttpResponse response = httpClient.execute(httppost);
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {

            InputStream entity = response.getEntity() != null ? response.getEntity().getContent() : null;
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                entity = new GZIPInputStream(entity);
            }
            if (entity != null) {
                Scanner s = new Scanner(entity, "utf8").useDelimiter("\\A");
                sb.append(s.hasNext() ? s.next() : "");
            }
        }
        return Encriptador.desencriptar(sb.toString());
    }

    /**
     * vars holds key, value pairs in order, e.g. ("id", "7", "page", "2") puts id=7 and page=2; an
     * odd length makes vars[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    public static String sendGet(String webpage, String... vars) throws Exception
    {
        URLData url = new URLData("query");
        for (int i = 0; i < vars.length; i += 2)
        {
            url.put(vars[i], vars[i + 1]);
        }
        return sendGet(webpage, url);
    }

    public static String sendGet(String webpage, URLData url) throws Exception
    {
        // Only os and host are added here, with no version, and the encoded data travels in the
        // query string as q.
        url.put("os", Me.getOs());
        url.put("host", Me.getHost());
        return sendGet(webpage + "?q=" + url.encodeURI());
    }

    public static String sendGetHTTP(String webpage) throws Exception
    {
        // Each static helper builds its own Server, so every call gets a fresh HttpClient and
        // reapplies the StrictMode policy to the calling thread.
        Server server = new Server();
        return server.sendGetHttp(webpage);
    }

    public static String sendPost(String webpage, String... vars) throws Exception
    {
        URLData url = new URLData("query");
        for (int i = 0; i < vars.length; i += 2)
        {
            url.put(vars[i], vars[i + 1]);
        }
        Server server = new Server();
        return server.sendPost(webpage, url);
    }

    public static String sendPostByte(String webpage, String... vars) throws Exception
    {
        URLData url = new URLData("query");
        for (int i = 0; i < vars.length; i += 2)
        {
            url.put(vars[i], vars[i + 1]);
        }
        Server server = new Server();
        return server.sendPostByte(webpage, url);
    }
    /**
     * Takes the same path as sendPostZIP: a form-encoded body through sendPostZip, which adds
     * host, os and version to url.
     */
    public static String sendPostByteData(String webpage, URLData url) throws Exception
    {
        Server server = new Server();
        return server.sendPostZip(webpage, url);
    }
    public static String sendPostZIP(String webpage, URLData url) throws Exception
    {
        Server server = new Server();
        return server.sendPostZip(webpage, url);
    }

    /**
     * Reads the body with HttpURLConnection instead of the shared HttpClient and does no status
     * check here: getInputStream throws for error statuses, and that exception is rethrown after
     * disconnecting. A protocol other than http or https opens no connection and returns null.
     */
    public static String sendGet(String webpage) throws Exception
    {
        Exception ex = null;
        String result = null;
        //Mediante el uso de un URL
        Log.i(webpage);
        URL url = new URL(webpage);

        //Se pregunta si el protocolo de la url pedida es http
        if ("http".equalsIgnoreCase(url.getProtocol()))
        {
            //Se guarda la url en un objeto llamado HttpURLConnection
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try
            {
                //Con este objeto se obtiene el inputStream
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                //Se empieza a leer el string
                result = readStream(in, CHARSET);
            }
            catch (Exception e)
            {
                // Kept rather than thrown so the finally block disconnects first; an empty body
                // also ends up here, because readStream throws NoSuchElementException.
                ex = e;
            }
            finally
            {
                //Se desconecta el objeto HttpURLConnection
                urlConnection.disconnect();
            }
        }
        //Se pregunta si el protocolo es https
        if ("https".equalsIgnoreCase(url.getProtocol()))
        {
            //Se ejecuta el metodo que configura el contexto TLS por defecto
            trustEveryone();
            //Construimos un objeto HttpsURLConnection con la url
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            try
            {
                //Se obtiene el stream del mensaje con el objeto URLConnection
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                //Obtenemos los headers de la respuesta del servidor
                urlConnection.getHeaderFields();
                //Convertimos el stream en un string y se almacena en result
                result = readStream(in, CHARSET);
            }
            catch (Exception e)
            {
                ex = e;
            }
            finally
            {
                //Se desconecta el objeto HttpsURLConnection
                urlConnection.disconnect();
            }
        }
        //Se pregunta si hubo excepciones y se lanzan al llamador.
        if (ex != null)
        {
            throw ex;
        }
        else
        {
            //Se devuelve el string obtenido del stream
            return result;
        }
    }

    /**
     * The \\A delimiter turns the whole stream into one token, so next() returns everything
     * decoded with CHARSET_CONVERT, and an empty stream makes next() throw NoSuchElementException.
     * Closing the Scanner also closes is, and failures while closing are ignored.
     */
    public static String readStream(InputStream is, String CHARSET_CONVERT)
    {
        Scanner s = new Scanner(is, CHARSET_CONVERT);
        try
        {
            return s.useDelimiter("\\A").next();
        }
        finally
        {
            try
            {
                s.close();
            }
            catch (Throwable ignore)
            {

            }
        }
    }

    /**
     * Initialises a TLS context with null key and trust managers, which selects the platform
     * defaults, and installs its socket factory for every HttpsURLConnection created afterwards; a
     * failure is printed and leaves the previous factory in place.
     */
    public static void trustEveryone()
    {
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
