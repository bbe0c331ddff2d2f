/*
 * Records GPS rows in af_gps. save adds session, element, user and the current time to values
 * supplied by the caller and inserts them. setReference later tags one row with a reference, found
 * by session and GPS id.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import systems.welrinex.db.Base;
import systems.welrinex.util.UtilDate;

public class DBGps extends Base {

	public static final String TABLE_GPS = "af_gps";
	public long last_id_gps;

	public DBGps(Context context) {
		super(context, TABLE_GPS);
	}
	
	/**
	 * The caller's values object is modified in place, so any existing keys with these names are
	 * overwritten.
	 */
	public long save(long id_session, int id_element, String id_user, ContentValues values) {
		values.put("id_session", id_session);
		values.put("id_element", id_element);
		values.put("start", UtilDate.now());
		values.put ("id_user", id_user);
		return insert(values);
	}

	public void setReference(int id_session, int id_gps, String reference) 
	{
		ContentValues values = new ContentValues();
		values.put("reference", reference);
		update(values, "id_session = ? and id_gps = ?", new String[] {id_session + "", id_gps + ""});
	}

}
