/*
 * Keeps the logged-in user in af_user, with status 1 marking the active session. login first sets
 * every active row to 0, then replaces any row for the same id_user with a fresh active one, which
 * getActiveSession returns.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;

public class DBUser extends Base {
	
	public DBUser(Context context) {
		super(context, "af_user");
	}
	
	public void login(String id_user, String pass, String mail, String name, String id_vehicle, String id_session, String extra) {
		endSession();
		ContentValues values =  new ContentValues();
		values.put("id_user", id_user);
		values.put("pass", pass);
		values.put("mail", mail);
		values.put("name", name);
		values.put("id_vehicle", id_vehicle);
		values.put("id_session", id_session);
		values.put("status", 1);
		values.put("extra", extra);
		// Deleting before inserting leaves a single row for this id_user.
		deleteUser (id_user);
		insert(values);

	}
	
	public void endSession() {
		update("update af_user set status=0 where status = 1");
	}
	
	public void deleteUser(String id_user) {
		delete ("id_user = '" + id_user + "'");
	}
	
	public void startSession(String id_user) {
		update("update af_user set status=1 where id_user = '" + id_user + "'");
	}
	
	public ResultSet getActiveSession() {
		return getData("select * from af_user where status = 1");
	}

}
