/*
 * Stores sales in af_sale and their item lines in af_sale_detail, then summarizes them per user. A
 * save overload inserts the sale header, keeps the new id in last_id_sale and returns it. Callers
 * pass that id to saveDetail for each line. The summary queries join both tables on id_sale and
 * pivot the detail counts into columns type0 to type4 by the detail's type.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.UtilDate;

public class DBSales extends Base {
	
	public static final String TABLE_SALE = "af_sale";
	public static final String TABLE_SALE_DETAIL = "af_sale_detail";
    /**
     * Holds the id from the latest save call and stays 0 until one runs.
     */
    public long last_id_sale;
	
	public DBSales(Context context) {
		super(context, TABLE_SALE);
	}
	
	/**
	 * Writes id_delivery_request as 0 for a sale not tied to a request; otherwise identical to the
	 * overload that takes id_request.
	 */
	public long save(long id_session, String id_user, String id_reference, int id_vehicle, int id_element, String latitude_gps, String longitude_gps,
									   String gps_date, int id_travel) {

				ContentValues values = new ContentValues();
				values.put("id_session", id_session);
				values.put("id_reference", id_reference);
				values.put("id_user", id_user);
				values.put("id_vehicle", id_vehicle);
				values.put("latitude", latitude_gps);
				values.put("longitude", longitude_gps);
				values.put("id_element", id_element);
				values.put("start", UtilDate.now());
				values.put("gps_date", gps_date);
				values.put("id_travel", id_travel);
				values.put("id_delivery_request", 0);
				// New sales start at status 0, which is what DBSync.prepareSyncTable and
				// getPrepareTableData select as status below 1.
				values.put("status", 0);

                last_id_sale = insert(TABLE_SALE, values);
                return last_id_sale;
	}

    public long save(long id_session, String id_user, String id_reference, int id_vehicle, int id_element, String latitude_gps, String longitude_gps,
                     String gps_date, int id_travel, int id_request) {

        ContentValues values = new ContentValues();
        values.put("id_session", id_session);
        values.put("id_reference", id_reference);
        values.put("id_user", id_user);
        values.put("id_vehicle", id_vehicle);
        values.put("latitude", latitude_gps);
        values.put("longitude", longitude_gps);
        values.put("id_element", id_element);
        values.put("start", UtilDate.now());
        values.put("gps_date", gps_date);
        values.put("id_travel", id_travel);
        values.put("id_delivery_request", id_request);
        values.put("status", 0);

        last_id_sale = insert(TABLE_SALE, values);
        return last_id_sale;
    }
	
	/**
	 * id_sale links the line to its header for the summary joins. m3 is boxed, so a null Double
	 * can be stored.
	 */
	public void saveDetail(long id_sale, long id_session, int type, int count, Double m3) {
		
		ContentValues values =  new ContentValues();
		values.put("id_sale", id_sale);
		values.put("id_session", id_session);
		values.put("type", type);
		values.put("count", count);
		values.put("m3", m3);
		values.put("status", 0);

		insert(TABLE_SALE_DETAIL, values);

	}
	
	public ResultSet getVentas (String id_user) throws Exception {
		return getData("select * from " + TABLE_SALE + " where id_user = '" + id_user +"'");
	}
	
	/**
	 * Counts only sales whose start compares greater than today's date string and returns the sums
	 * as a single row; a type outside 0 to 4 adds to no column.
	 */
	public ResultSet getVentasTipos (String id_user) {
		return getData("select  \n" +
				"\tsum(case type when 0 then sd.count else 0 end ) type0,\n" +
				"\tsum(case type when 1 then sd.count else 0 end ) type1,\n" +
				"\tsum(case type when 2 then sd.count else 0 end ) type2,\n" +
				"\tsum(case type when 3 then sd.count else 0 end ) type3,\n" +
				"\tsum(case type when 4 then sd.count else 0 end ) type4\n" +
				"from " + TABLE_SALE + " s\n" +
				"inner join "  + TABLE_SALE_DETAIL + " sd\n" +
				"on s.id_sale = sd.id_sale\n" +
				"where " +
				"start > '" + UtilDate.nowDate() + "' and id_user = '" + id_user + "'");
	}
	
	/**
	 * Applies the same pivot grouped by calendar day of gps_date, newest first, for sales whose
	 * start falls after the point eight days before now, giving one row per distinct gps_date day.
	 */
	public ResultSet getAllVentasTipos (String id_user) {
		return getData("select \n" +
				"date(gps_date) 'gps_date',\n" +
				"sum(case type when 0 then sd.count else 0 end ) type0,\n" +
				"sum(case type when 1 then sd.count else 0 end ) type1,\n" +
				"sum(case type when 2 then sd.count else 0 end ) type2,\n" +
				"sum(case type when 3 then sd.count else 0 end ) type3,\n" +
				"sum(case type when 4 then sd.count else 0 end ) type4\n" +
				"from " + TABLE_SALE + " s\n" +
				"inner join "  + TABLE_SALE_DETAIL + " sd\n" +
				"on s.id_sale = sd.id_sale\n" +
				"where " +
				"id_user = '" + id_user + "' and start > date('" + UtilDate.now() + "', '-8 day')\n" +
				"group by date(gps_date)\n" +
				"order by gps_date desc");
	}
	
}
