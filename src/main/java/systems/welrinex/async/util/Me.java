/*
 * Static application helpers: constants for the client OS and version, lookup of the active user
 * session, phone identity as JSON, a cache temp file, and two builders of a custom notification.
 * Both builders return null unless getSession reports an active session. They read per-type sales
 * counts from Sales, and the second one multiplies those counts by per-type measures stored in the
 * session's extra JSON.
 */
package systems.welrinex.async.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.welrinex.async.R;
import systems.welrinex.async.core.Sales;
import systems.welrinex.async.core.User;
import systems.welrinex.async.out.Main;
import systems.welrinex.async.out.Sumary;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.PhoneUtil;
import systems.welrinex.util.UtilDate;

public class Me {

    public static final String VERSION = "0.2";
    /**
     * Mutable static text that getNotificationBarAnt joins with LOCATION to build the status line.
     */
    public static String ESTADO = "1";


    public static String EVENT_NEW_REQUEST = "NEW-WATER-REQUEST";

    public static String LOCATION = "0";
    public static final int ID_CONFIG= 1;

    private static final String[] URL_SERVERS={
            "http://service.example/async",
            "http://192.168.2.11:8080/AMobileClient",
            "https://192.168.43.10:13247/AMobileClient",
            "http://192.168.111.126:13246/AMobileClient",
            "http://staging.example/aclientAsync/",
    };

    private static final String[] PATH_SERVERS={
            "/x",
            "/x",
            "/x",
            "/x",
            "/x",
    };


    public static String getHost() {
        return PhoneUtil.getLocalIpAddress();

    }

    /**
     * Collects device identity from PhoneUtil under Spanish keys; put throws JSONException, which
     * the caller must handle.
     */
    static public JSONObject phoneInfo(Context context) throws JSONException {
        JSONObject p= new JSONObject();
        p.put("MARCA", PhoneUtil.getManufacturerDevice());
        p.put("MODELO", PhoneUtil.getModelDevice());
        p.put("SERIE", PhoneUtil.getSerialDevice());
         p.put("IMEI",PhoneUtil.getIMEI(context));
        return p;
    }


    public static Notification getNotificationBarAnt(Context context, CharSequence channel){

        if(!getSession(context).isActive())
            return null;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_bar);
        contentView.setImageViewResource(R.id.notif_icon, R.mipmap.tank_001);
        contentView.setTextViewText(R.id.text0, ESTADO+LOCATION+" - ACTIVO");

        Map<String, Integer> ventas= new Sales(context).getVentasTipos();
        // If a key is missing, get returns null and the text shows "null" instead of failing.
        contentView.setTextViewText(R.id.text1, ventas.get("type1")+"");
        contentView.setTextViewText(R.id.text2, ventas.get("type2")+"");
        contentView.setTextViewText(R.id.text3, ventas.get("type3")+"");
        contentView.setTextViewText(R.id.text4, ventas.get("type4")+"");
        contentView.setTextViewText(R.id.text5, ventas.get("type5")+"");

        return Msg.notifyCustom(context, NOTIFICATION_ID, R.mipmap.ic_launcher, contentView,
                PendingIntent.getActivity(context, 0, new Intent(context, Main.class), 0));

    }

    public static User.Session getSession(Context c){
        return new User(c).getActiveSession();
    }

    /**
     * Both notification builders pass this same id to Msg.notifyCustom.
     */
    public  final static int NOTIFICATION_ID= 12345;
    /**
     * Any failure is logged and yields null. This covers a missing session extra, a missing
     * "medidas" array, or a missing sales key, whose null Integer throws when unboxed.
     */
    public static Notification getNotificationBar(Context context, CharSequence channel){
       RemoteViews contentView;
       try {
           if(!getSession(context).isActive())
               return null;
           contentView = new RemoteViews(context.getPackageName(), R.layout.as_sumary_list_row);
           contentView.setTextViewText(R.id.date, UtilDate.ndm());

           Map<String, Integer> ventas= new Sales(context).getVentasTipos();
           Double total=0D;
           JSONArray medidas= getSession(context).extra.getJSONArray("medidas");
           // Position i pairs sales key "type(i+1)" with measures[i]. For example, 3 sales times a
           // measure of 0.5 gives 1.5, shown as "1.500" and added to the total. String.format uses
           // the default locale, so the decimal separator may be a comma.
           for (int i = 0; i <Sumary.IDU.length ; i++) {
               int cantidad=ventas.get("type"+(i+1));
               double medida=medidas.getDouble(i);
               Double importe = cantidad*medida;

               total+=importe;

               contentView.setTextViewText(Sumary.IDU[i], cantidad+"");
               contentView.setTextViewText(Sumary.IDM[i], String.format("%.3f", importe));
           }

           // The total is printed on three lines: the label, the value with three decimals, and
           // the unit.
           contentView.setTextViewText(R.id.total, "TOTAL\n"+String.format("%.3f", total)+"\nm3");


           return Msg.notifyCustom(context, NOTIFICATION_ID, R.mipmap.ic_launcher, contentView,
                   PendingIntent.getActivity(context, 0, new Intent(context, Main.class), 0));

       } catch (Exception e) {
           Log.e(e);
           return null;
       }



    }


    public static File tempFile(Context context) throws IOException {
      // The name has the prefix "awb" and suffix ".awb" with a generated middle part, and the file
      // lives in the app cache directory. The caller must delete it.
      return   File.createTempFile("awb", ".awb", context.getCacheDir());
    }

    /**
     * Sent as os_type by every Server request that adds client info.
     */
    public static String getOs() {
        return "1";
    }

    public static String getVersion() {
        return VERSION;
    }
}
