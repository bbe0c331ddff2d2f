/*
 * Numbers a user's trips within the current day in af_travel. newTravel closes the open trip and
 * inserts the next number, which getTravel derives from the highest id_travel started today.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import java.sql.SQLException;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.UtilDate;

public class DBTravel extends Base {

	public static final String TABLE_TRAVEL = "af_travel";
	public long id;
	
	public DBTravel(Context context) {
		super(context, TABLE_TRAVEL);
	}

	public int newTravel(long id_session, String id_user) throws SQLException {

			// Example: if today's highest id_travel is 2, trip 2 is ended and trip 3 inserted.
			// When the query yields 0, getTravel returns 1, so the first new trip is numbered 2.
			int id_travel = getTravel(id_user);
			endTravel (id_session, id_user, id_travel);

			ContentValues values = new ContentValues();
			values.put("id_session", id_session);
			values.put("id_travel", ++id_travel);
			values.put("id_user", id_user);
			values.put("status", 1);
			values.put("start", UtilDate.now());
			insert(values);
		return id_travel;
	}
	
	public void endTravel (long id_session, String id_user, int id_travel) {		
		// Only a trip whose end is still null is closed, so a second call keeps the first end
		// time.
		update ("update " + TABLE_TRAVEL + " set end = '" + UtilDate.now() + "' where id_travel = " + id_travel + " and id_user = '" + id_user +"' and end is null" );
	}
	
	public int getTravel(String id_user) throws SQLException {
		int id_travel = 1;
		ResultSet rs = getData("select max(id_travel) id_travel from " + TABLE_TRAVEL + " where id_user = '" + id_user +"' and start >= '" + UtilDate.nowDate() + "'" );
		if (rs.next()) {
			id_travel = rs.getInt(0);
		}
		rs.close();
		if (id_travel == 0) id_travel = 1;
		return id_travel;
	}
	
}
