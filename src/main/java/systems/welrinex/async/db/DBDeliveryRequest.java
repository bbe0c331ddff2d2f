/*
 * Keeps a local copy of delivery requests in af_delivery_request. loadData replaces the table's
 * contents with rows read from a JSONResultSet, and the query methods read them back, mostly
 * limited to rows whose status is 1. updateStatus changes one request's status by id. The public
 * constants name the local columns, and several differ from the JSON keys they are filled from.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.JSONResultSet;

public class DBDeliveryRequest extends Base{
	
	static final String TABLE_NAME = "af_delivery_request";
	
	public static final String ID_COLUMN_NAME = "id_request"; 
    public static final String NAME_COLUMN_NAME = "name"; 
	public static final String PHONE_COLUMN_NAME = "telephone"; 
	public static final String LATITUDE_COLUMN_NAME = "latitude"; 
	public static final String LONGITUDE_COLUMN_NAME = "longitude"; 
	public static final String STATUS_COLUMN_NAME = "status"; 
	public static final String ALIAS_COLUMN_NAME = "alias"; 
	public static final String LOCATION_DESCRIPTION_COLUMN_NAME = "location_description"; 
	public static final String DETAILS_COLUMN_NAME = "details"; 
	public static final String CREATED_COLUMN_NAME = "date_created";
	public static final String PREFERRED_COLUMN_NAME = "preferred";

    public DBDeliveryRequest(Context context) {
        super(context, TABLE_NAME);
    }
	
	/**
	 * The table is cleared first, so afterwards it holds only rows from rs. Any exception while
	 * reading or inserting stops the loop and is only printed, leaving whatever rows were inserted
	 * before it, possibly none.
	 */
	public void loadData(JSONResultSet rs){
		try {
			clearAll();
			while(rs.next()){
		        ContentValues values = new ContentValues();
		        // The JSON keys id_water_request, latitud, longitud and request_details fill
		        // differently named local columns.
		        values.put(ID_COLUMN_NAME, rs.get("id_water_request").toString());
		        values.put(NAME_COLUMN_NAME, rs.get("name").toString());
		        values.put(PHONE_COLUMN_NAME, rs.get("telephone").toString());
		        values.put(LATITUDE_COLUMN_NAME, rs.get("latitud").toString());
		        values.put(LONGITUDE_COLUMN_NAME, rs.get("longitud").toString());
		        values.put(STATUS_COLUMN_NAME, rs.get("status").toString());
		        values.put(ALIAS_COLUMN_NAME, rs.get("alias").toString());
		        values.put(LOCATION_DESCRIPTION_COLUMN_NAME, rs.get("location_description").toString());
		        values.put(DETAILS_COLUMN_NAME, rs.get("request_details").toString());
		        values.put(CREATED_COLUMN_NAME, rs.get("date_created").toString());
		        values.put(PREFERRED_COLUMN_NAME, rs.get("preferred").toString());
		        insert(values);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ResultSet getAllData() {
		return getData("select * from "+TABLE_NAME);
	}
	
	public ResultSet getPendingRequests() {
		// Sorted oldest first by date_created, so callers get pending requests in creation order.
		return getData("select * from "+TABLE_NAME+" where status=1 ORDER BY "+CREATED_COLUMN_NAME+" ASC");
	}

    /**
     * Matches only status 1 rows whose stored latitude and longitude equal the given values, which
     * are written into the SQL as quoted string literals.
     */
    public ResultSet getDataByLocation(String lat, String lgt) {
        return getData("select * from "+TABLE_NAME+" where "+LATITUDE_COLUMN_NAME+"='"+lat+"' and "+LONGITUDE_COLUMN_NAME+"='"+lgt+"' and status=1");
    }
    public void updateStatus(String id_request, String status) {
        update("UPDATE " + TABLE_NAME + " SET status=" + status + " WHERE id_request="+id_request);
    }
	private void clearAll() {
		delete();
	}
	

}
