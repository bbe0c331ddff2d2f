/*
 * Robolectric tests of the general utilities. They cover XML building and parsing with Element,
 * candidate matching with JSONRow, UTF-8 JSON reading and gzip compression, and the Time and
 * UtilDate date helpers. They also cover BitmapUtil sizing and tinting, and PhoneUtil's IMEI and
 * version strings. Each test stands alone on the shared application.
 */
package systems.welrinex.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import systems.welrinex.async.AppRunner;
import systems.welrinex.async.R;

@RunWith(AppRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void elementBuildsXmlAndParsesItWithoutExternalEntities() throws Exception {
        // attr with false as its third argument writes no attribute. Classes are joined by spaces
        // and styles as name:value pairs joined by ";".
        Element sale = new Element("venta").attr("id", 7).attr("hidden", 1, false).addClass("a").addClass("b")
                .style("color", "red").style("width", "2px").text("Peña");
        new Element("detalle").attr("type", 2).appendTo(sale);
        // appendTo and append both add a child, and a child with no content is written as a
        // self-closing tag.
        sale.append("detalle");
        String xml = sale.toString();
        assertEquals("<venta id=\"7\" class=\"a b\" style=\"color:red;width:2px\">Peña<detalle type=\"2\" /><detalle /></venta>", xml);

        Element back = new Element(new ByteArrayInputStream(xml.getBytes(UTF_8)));
        assertEquals("a b", back.attr("class"));
        assertNull(back.attr("hidden"));
        assertEquals("2", back.child("detalle").attr("type"));
        // Children can be reached by name, which gives the first match, or by index, where 1 is
        // the second, attribute-less detalle.
        assertNull(back.child(1).attr("type"));
        assertEquals("<a />", new Element("a").visible(true).toString());
        assertEquals("<a style=\"display:none\" />", new Element("a").visible(false).toString());

        String evil = "<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>";
        // The document declares an external entity. Parsing gives empty text, so the entity's
        // content is not brought into the document.
        assertEquals("", new Element(new ByteArrayInputStream(evil.getBytes(UTF_8))).text());
        assertThrows(FileNotFoundException.class, () -> new Element(new File(app.getCacheDir(), "none.xml")));
    }

    @Test
    public void jsonRowIsOneOfTheCandidates() {
        JSONRow row = new JSONRow();
        row.put("status", "2");
        assertTrue(row.is("status", "1", "2"));
        // Candidates can be given as strings or as numbers: the stored "2" matches both "2" and 2.
        assertTrue(row.is("status", 1, 2));
        assertFalse(row.is("status", 1, 3));
    }

    @Test
    public void jsonUtilReadsUtf8AndZipCompressesForGunzip() throws Exception {
        assertEquals("Peña", JsonUtil.read(new ByteArrayInputStream("{\"name\":\"Peña\"}".getBytes(UTF_8))).getString("name"));
        byte[] data = "q=Peña&c=".getBytes(UTF_8);
        // Zip.compress produces the gzip format, since GZIPInputStream reads its output back to
        // the original bytes.
        assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(Zip.compress(data))).readAllBytes());
    }

    @Test
    public void timeGivesTheLightOfThePreferredTimeAndReformatsDates() {
        Date now = new Date();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm:ss");
        String today = day.format(now);
        // An empty preferred time gives 0.
        assertEquals(0, Time.getSemaphoreMarkerColor(today + " 08:00:00.0", ""), 0);
        // A timestamp from yesterday gives 0 whatever the preferred time.
        assertEquals(0, Time.getSemaphoreMarkerColor(day.format(new Date(now.getTime() - 86400000L)) + " 23:59:59.0",
                time.format(now)), 0);
        // Today's midnight with the current time as the preferred time gives 60, and a preferred
        // time two hours later gives 120.
        assertEquals(60, Time.getSemaphoreMarkerColor(today + " 00:00:00.0", time.format(now)), 0); // midnight is today
        assertEquals(120, Time.getSemaphoreMarkerColor(today + " 00:00:00.0",
                time.format(new Date(now.getTime() + 7200000L))), 0);

        assertEquals("06/05/2024 10:20", Time.parseDateTimeFormat("yyyy-MM-dd HH:mm:ss", "2024-05-06 10:20:30", "dd/MM/yyyy HH:mm"));
        // Text that does not parse gives an empty string, not an exception.
        assertEquals("", Time.parseDateTimeFormat("yyyy-MM-dd HH:mm:ss", "ayer", "dd/MM/yyyy HH:mm"));
    }

    @Test
    public void utilDateFormatsTimesAndSpanishDayLabels() {
        assertEquals("10:20:30 06-05-2024",
                UtilDate.parseTimeFormat("yyyy-MM-dd HH:mm:ss.S", "2024-05-06 10:20:30.0", "HH:mm:ss dd-MM-yyyy"));
        // An empty input also gives "".
        assertEquals("", UtilDate.parseTimeFormat("yyyy-MM-dd HH:mm:ss.S", "", "HH:mm:ss dd-MM-yyyy"));
        // A yyyy-MM-dd date becomes the weekday, the day and the month in uppercase Spanish on
        // three lines. Text that does not parse as a date, such as "06/05", is returned unchanged.
        assertEquals("LUN\n06\nMAY", UtilDate.ndm("2024-05-06"));
        assertEquals("06/05", UtilDate.ndm("06/05"));
        long time = Time.parseStringToDate("2024-05-06 10:20:30", "yyyy-MM-dd HH:mm:ss").getTime();
        // getTimeStamp formats epoch millis back to the same yyyy-MM-dd HH:mm:ss text they were
        // parsed from.
        assertEquals("2024-05-06 10:20:30", UtilDate.getTimeStamp(time));
    }

    @Test
    public void bitmapUtilResizesComposesAndTints() {
        Bitmap tank = BitmapUtil.resize(app, R.mipmap.tankertopmin, 80, 80);
        assertEquals(80, tank.getWidth());
        assertEquals(80, tank.getHeight());
        Bitmap sale = BitmapUtil.bitmapDescriptorFromVector(app, R.drawable.ic_location_on_black_24dp, R.drawable.ic_check_black_24dp);
        int pin = ContextCompat.getDrawable(app, R.drawable.ic_location_on_black_24dp).getIntrinsicWidth();
        // The composed marker takes the pin drawable's intrinsic size in both width and height.
        assertEquals(pin, sale.getWidth());
        assertEquals(pin, sale.getHeight());
        Bitmap tinted = BitmapUtil.tintImage(tank, Color.RED);
        // Tinting keeps the source bitmap's size.
        assertEquals(80, tinted.getWidth());
        // Robolectric's legacy graphics draw no colour filters: the tint shows in the bitmap's description only
        assertTrue(shadowOf(tinted).getDescription().endsWith("with PorterDuffColorFilter"));
    }

    @Test
    public void phoneUtilGivesTheImeiOnlyWithThePermission() {
        // Without READ_PHONE_STATE the IMEI is an empty string.
        assertEquals("", PhoneUtil.getIMEI(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        assertEquals("356938035643809", PhoneUtil.getIMEI(app));
        // The version must be a number, a space, then a dotted number in parentheses.
        assertTrue(PhoneUtil.getAndroidVersion().matches("\\d+ \\(\\d+(\\.\\d+)*\\)"));
    }
}
