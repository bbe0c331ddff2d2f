/*
 * Stores one sync_date per id_config in the mb_config table as an upsert: save asks get whether a
 * row exists and then either inserts a new row or rewrites the date through update.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;

public class DBConfig extends Base {

	public DBConfig(Context context) {
		super(context, "mb_config");
	}
	
	/**
	 * An empty result from get is the only signal used to decide between insert and update.
	 */
	public void save(int id_config, String sync_date) {
		if (get(id_config).isEmpty()) {
			ContentValues values =  new ContentValues();
			values.put("sync_date", sync_date);
			values.put("id_config", id_config);
			insert(values);
		} else {
			update(id_config, sync_date);
		}		
	}
	
	public void update(int id_config, String sync_date) {
		update("update mb_config set sync_date = '" + sync_date + "' where id_config = " + id_config);
	}
	
	public ResultSet get(int id_config) {
		return getData("select sync_date from mb_config where id_config = " + id_config);
	}
	
}
