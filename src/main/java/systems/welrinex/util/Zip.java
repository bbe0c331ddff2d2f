/*
 * Gzip-compresses a byte array in memory; Server uses it to build compressed request bodies.
 */
package systems.welrinex.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class Zip
{

    public static byte[] compress(byte[] data) throws Exception
    {
        ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(outBuff);
        gzipOut.write(data);
        // close must come before toByteArray, since it finishes the deflate data and writes the
        // gzip trailer.
        gzipOut.close();
        return outBuff.toByteArray();
    }
}
