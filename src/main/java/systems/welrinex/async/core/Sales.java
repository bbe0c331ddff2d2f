/*
 * Reads the signed-in user's sales from DBSales for display, in three forms: map markers, per-type
 * totals, and per-row type counts for a list adapter. The constructor stores the active session,
 * which getMarkerOptions uses. The other two methods refresh the session through Me.getSession
 * before they query. Each method opens its own DBSales, reads the result set to the end and closes
 * both before returning.
 */
package systems.welrinex.async.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import systems.welrinex.async.R;
import systems.welrinex.async.db.DBSales;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.BitmapUtil;
import systems.welrinex.util.MyArrayAdapter;

public class Sales {

    Context context;
    /**
     * This is the session taken at construction; getVentasTipos and getAllVentasTipos replace it
     * with a fresh one.
     */
    User.Session session;

    public Sales(Context context) {
        this.context = context;
        User user = new User(context);
        session = user.getActiveSession();
    }

    public List<MarkerOptions> getMarkerOptions() throws Exception {
        List<MarkerOptions> resultList = new ArrayList<MarkerOptions>();
        LatLng latLng;
        MarkerOptions mk;

        DBSales dbSales = new DBSales(context);
        dbSales.open();
        ResultSet rs = dbSales.getVentas(session.user);

        // One icon is built and scaled to 46 by 46 pixels before the loop, and every marker shares
        // it.
        Bitmap bitmap = BitmapUtil.bitmapDescriptorFromVector(context, R.drawable.ic_location_on_black_24dp,
                R.drawable.ic_check_black_24dp);
        int size = 46;
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size,true);

        while (rs.next()){
            Double lat = rs.getDouble("latitude");
            Double lng = rs.getDouble("longitude");
            latLng = new LatLng(lat, lng);
            // Markers are half transparent and drawn at zIndex 1.
            mk = new MarkerOptions().position(latLng)
                    .alpha(0.5f)
                    .zIndex(1)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            resultList.add(mk);
        }
        rs.close();
        dbSales.close();
        return resultList;
    }

    /**
     * Keys type1 to type5 take columns type0 to type4, so each key is one higher than its column.
     * Each row overwrites the same five keys, so the last row's values remain. No rows, or an
     * inactive session, give an empty map.
     */
    public Map<String, Integer> getVentasTipos(){
        Map<String, Integer> resultMap = new HashMap<>();
        session = Me.getSession(context);
        if (!session.isActive()){
            return resultMap;
        }
        DBSales dbSales = new DBSales(context);
        dbSales.open();
        ResultSet rs = dbSales.getVentasTipos(session.user);
        while (rs.next()){
            resultMap.put("type1", rs.getInt("type0"));
            resultMap.put("type2", rs.getInt("type1"));
            resultMap.put("type3", rs.getInt("type2"));
            resultMap.put("type4", rs.getInt("type3"));
            resultMap.put("type5", rs.getInt("type4"));
        }
        rs.close();
        dbSales.close();
        return resultMap;
    }

    /**
     * Builds one Row per result row, numbered from 0 in read order, holding that row's gps_date
     * and its five type counts.
     */
    public List<MyArrayAdapter.Row> getAllVentasTipos() {
        List<MyArrayAdapter.Row> resultList = new ArrayList<>();

        session = Me.getSession(context);

        DBSales dbSales = new DBSales(context);
        dbSales.open();
        ResultSet rs = dbSales.getAllVentasTipos(session.user);
        int i = 0;
        while (rs.next()){
            resultList.add(new MyArrayAdapter.Row(i, rs.getString("gps_date"),
                    rs.getInt("type0"), rs.getInt("type1"), rs.getInt("type2"), rs.getInt("type3"),
                    rs.getInt("type4")));
            i++;
        }
        rs.close();
        dbSales.close();
        return resultList;
    }
}
