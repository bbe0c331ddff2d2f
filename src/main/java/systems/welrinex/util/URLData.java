package systems.welrinex.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class URLData
{
    public String action;
    /**
     * LinkedHashMap keeps insertion order, so toString lists keys in the order they were first
     * put; putting an existing key replaces its value in place.
     */
    public Map<String, String> data;

    public URLData()
    {
        data = new LinkedHashMap<>();
    }

    public URLData(String action)
    {
        this.action = action;
        data = new LinkedHashMap<>();
    }

    /**
     * Stores the given map itself, so later puts here also change the caller's map.
     */
    public URLData(String action, Map<String, String> data)
    {
        this.action = action;
        this.data = data;
    }

    public void put(String key, String value)
    {
        data.put(key, value);
    }

    public void put(String key, long val)
    {
        data.put(key, "" + val);
    }

    public Bundle getBundle()
    {
        Bundle result = new Bundle();
        // action goes in first, so a data entry named "action" replaces it in the Bundle.
        result.putString("action", action);
        for (String key : data.keySet())
        {
            result.putString(key, data.get(key));
        }
        return result;
    }

    public String get(String key)
    {
        return data.get(key);
    }

    public static URLData decompile(String url) throws Exception
    {
        String recibe = Encriptador.desencriptar(url);
        String[] params = recibe.split("&");
        URLData result = new URLData();
        // Each piece needs an '='; a piece without one makes indexOf return -1 and substring(0,
        // -1) throw. Values are URL-decoded and keys are not, e.g. "action=query&name=a+b" gives
        // action "query" and name "a b".
        for (String p : params)
        {
            int pos = p.indexOf("=");
            String key = p.substring(0, pos);
            String value = URLDecoder.decode(p.substring(pos + 1), "UTF-8");
            if ("action".equalsIgnoreCase(key))
            {
                result.action = value;
            }
            else
            {
                result.put(key, value);
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        String result = "action=" + action;
        try
        {
            for (String s : data.keySet())
            {
                // Only values are URL-encoded; action and keys are appended as they are.
                result += "&" + s + "=" + URLEncoder.encode(data.get(s), "UTF-8");
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(URLData.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public String encode() throws NoSuchAlgorithmException
    {
        return Encriptador.encriptar(this.toString());
    }

    /**
     * The encriptar output is percent-encoded as well, so it can sit in a q= query parameter.
     */
    public String encodeURI() throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        return URLEncoder.encode(encode(), "UTF-8");
    }
}
