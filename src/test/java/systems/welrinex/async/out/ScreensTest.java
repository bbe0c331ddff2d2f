/*
 * Robolectric tests of the Sumary, SyncView and LogView screens. Each test first seeds data
 * through DBSales, Sync or Log, then builds the activity and reads its list rows or text back. The
 * helpers text, day and m3 build the expected strings in the same shape the rows show, so each
 * assertion compares one joined string per row. Log.PRINT is a static shared with every other
 * test, so the log test restores it in a finally block.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.StringJoiner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import systems.welrinex.async.AppTest;
import systems.welrinex.async.R;
import systems.welrinex.async.core.Sync;
import systems.welrinex.async.core.User;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.util.Log;
import systems.welrinex.util.UtilDate;

public class ScreensTest extends AppTest {

    /** The texts of the views, joined by ",". */
    private static String text(View row, int... ids) {
        // Looks up each id in turn, so the joined order follows the argument order; an id missing
        // from the row makes findViewById return null and getText throw.
        StringJoiner texts = new StringJoiner(",");
        for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText());
        return texts.toString();
    }

    private static String day(int ago) {
        // The L suffix keeps ago * 86400000 in long arithmetic: with ago = 30 the product is
        // 2,592,000,000, which is past the int maximum.
        return UtilDate.formatDate.format(new Date(System.currentTimeMillis() - ago * 86400000L));
    }

    private static String m3(double v) {
        // String.format uses the default locale, so 0.06 gives "0.060" with a point or "0,060"
        // with a comma, matching whatever separator the locale has.
        return String.format("%.3f", v);
    }

    @Test
    public void sumaryShowsOneRowPerDayOfTheLastEightDays() {
        User.Session s = session();
        DBSales db = new DBSales(app);
        db.open();
        long[] sales = new long[3];
        // Offsets 0 and 2 fall inside the eight-day window and 9 falls outside it, so only two of
        // the three sales can make rows.
        int[] ago = {0, 2, 9};
        for (int i = 0; i < 3; i++) {
            sales[i] = db.save(s.id_session, s.user, "0", s.vehicle, s.element, "-2.17", "-79.9", day(ago[i]) + " 09:00:00", 1);
        }
        // Sale 0 gets type 0 (3 units, 0.06) and type 4 (1 unit, 10.0), so its day totals 0.06 +
        // 10.0 = 10.06; sale 1 gets type 1 (2 units, 0.4).
        db.saveDetail(sales[0], s.id_session, 0, 3, 0.06);
        db.saveDetail(sales[0], s.id_session, 4, 1, 10.0);
        db.saveDetail(sales[1], s.id_session, 1, 2, 0.4);
        db.saveDetail(sales[2], s.id_session, 2, 1, 1.0);
        ContentValues start = new ContentValues(); // sale 2 was recorded 9 days ago
        start.put("start", day(9) + " 09:00:00");
        db.update(start, "id_sale = ?", new String[]{sales[2] + ""});

        Sumary sumary = Robolectric.buildActivity(Sumary.class).setup().get();
        ListAdapter list = sumary.listView.getAdapter();
        // Two rows, for today and two days ago; the nine-day-old sale adds none.
        assertEquals(2, list.getCount());
        View row = list.getView(0, null, sumary.listView);
        // Row 0 shows today's type 0 and type 4 figures, and type 2 as "0" and 0.000 because the
        // only type 2 detail belongs to the nine-day-old sale.
        assertEquals(String.join(",", UtilDate.ndm(day(0)), "3", m3(0.06), "0", m3(0), "1", m3(10), "TOTAL\n" + m3(10.06) + "\nm3"),
                text(row, R.id.date, R.id.text11, R.id.text12, R.id.text31, R.id.text32, R.id.text51, R.id.text52, R.id.total));
        row = list.getView(1, null, sumary.listView);
        // Only the type 1 cells and the total are checked for the older day, whose total is 0.4
        // alone.
        assertEquals(String.join(",", UtilDate.ndm(day(2)), "2", m3(0.4), "TOTAL\n" + m3(0.4) + "\nm3"),
                text(row, R.id.date, R.id.text21, R.id.text22, R.id.total));
    }

    @Test
    public void syncViewShowsEachTablesStateAndSharesACopyOfTheDatabase() throws Exception {
        User.Session s = session();
        // The pending rows are sent by Sync.process, then one more sale is saved unsent, so
        // af_sale ends at 1 sent of 2.
        pending(s);
        new Sync(app).process();
        new DBSales(app).save(s.id_session, s.user, "0", s.vehicle, s.element, "-2.17", "-79.9", UtilDate.now(), 1);

        SyncView view = Robolectric.buildActivity(SyncView.class).setup().get();
        ListView list = view.listView;
        assertEquals(3, list.getAdapter().getCount());
        // Rows follow id_sync 1 to 3. Only af_sale has an unsent row, so its mark is red while the
        // fully sent tables are blue.
        String[] expected = {"af_sale,1 de 2", "af_sale_detail,1 de 1", "af_gps,1 de 1"};
        int[] marks = {Color.RED, Color.BLUE, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], text(row, R.id.title, R.id.detail));
            // The date cell must equal the latest end time logged in mb_sync_sender for that row's
            // id_sync.
            assertEquals(q("select max(end) from mb_sync_sender where id_sync = " + (i + 1)), text(row, R.id.date));
            // The tint colour is read by reflection from a private field of the background
            // drawable.
            BlendModeColorFilter mark = ReflectionHelpers.getField(row.findViewById(R.id.image).getBackground(), "mBlendModeColorFilter");
            assertEquals(marks[i], mark.getColor());
        }

        view.fab.performClick();
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // the chooser's
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri must come from the app's FileProvider authority, and the file it names
        // must be as long as config.db, which means the whole database was copied.
        assertEquals("systems.welrinex.async.fileprovider", uri.getAuthority());
        File copy = new File(app.getExternalFilesDir(null), uri.getLastPathSegment());
        assertEquals(app.getDatabasePath("config.db").length(), copy.length());
    }

    @Test
    public void logViewColoursTodaysLogByLevelAndItsSwitchTurnsFileLoggingOnAndOff() throws Exception {
        // Deleting today's log first leaves only the four lines written below to be shown.
        Log.getFile().delete();
        // PRINT turns file logging on for this test; the finally block sets NOPRINT again so later
        // tests write no log.
        Log.PRINT = Log.Mode.PRINT;
        try {
            Log.i("uno");
            Log.w("dos");
            Log.e("tres");
            Log.d("cuatro");
            ActivityController<LogView> screen = Robolectric.buildActivity(LogView.class).setup();
            LogView logView = screen.get();
            Spanned text = logView.view.getText();
            // Each line is the level letter, a slash and the message, in the order the calls were
            // made.
            assertEquals("I/uno\nW/dos\nE/tres\nD/cuatro\n", text.toString());
            int[] colors = {Color.BLUE, Color.MAGENTA, Color.RED, Color.BLACK}; // by the line's level I, W, E, D
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                assertEquals(colors["IWED".indexOf(text.charAt(text.getSpanStart(span)))], span.getForegroundColor());
            }
            // Exactly one span per line.
            assertEquals(4, spans.length);

            // The switch starts checked because logging was set to PRINT before the screen opened.
            assertTrue(logView.logger.isChecked());
            logView.logger.setChecked(false);
            assertEquals(Log.Mode.NOPRINT, Log.PRINT);
            Log.i("cinco");
            // With the switch off nothing more reaches the file.
            assertFalse(new String(Files.readAllBytes(Log.getFile().toPath())).contains("cinco"));
            logView.logger.setChecked(true);
            assertEquals(Log.Mode.PRINT, Log.PRINT);

            screen.pause().stop().destroy(); // left: the file is read no more
            Log.i("seis");
            // Advancing the main looper by 30 seconds gives any posted reread time to run; "seis"
            // still missing shows the destroyed screen no longer reads the file.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertFalse(logView.view.getText().toString().contains("seis"));
        } finally {
            Log.PRINT = Log.Mode.NOPRINT;
        }
    }
}
