/*
 * Tracks synchronization batches in mb_sync_sender and marks the rows they cover in other tables.
 * The methods fit one flow. newSyncSender opens a batch with status 1 that starts at the last
 * recorded end, and prepareSyncTable stamps unsent rows with that batch id. getPrepareTableData
 * reads those rows, and updateSyncSenderServer stores the server's id with status 2. endSyncTable
 * and endSyncSender then close the rows and the batch, while getStatusTableData reports progress
 * for a table.
 */
package systems.welrinex.async.db;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;

import systems.welrinex.db.Base;
import systems.welrinex.db.ResultSet;

public class DBSync extends Base {

	private static final String TABLE_NAME_SENDER = "mb_sync_sender";
	private static final String TABLE_NAME = "mb_sync";
	/**
	 * newSyncSender sets this to the id of the latest batch; it stays -1 until one is opened.
	 */
	public long last_id_sync_sender = -1;


	public DBSync(Context context) {
		super(context, TABLE_NAME);
	}

	public long newSyncSender(int id_sync, long id_session) throws Exception {
		String lastSyncDate = lastSyncDate(id_sync, id_session);
		
		ContentValues values = new ContentValues();
		values.put("id_sync", id_sync);
		values.put("id_session", id_session);
		values.put("status", 1);
		values.put("start", lastSyncDate);

        last_id_sync_sender = insert(TABLE_NAME_SENDER, values);
		return last_id_sync_sender;

	}
	
	/**
	 * Takes the latest end across all batches for id_sync, whatever id_session is. The fixed
	 * default is kept if no row comes back and is also handed to getString as its fallback.
	 */
	public String lastSyncDate(int id_sync, long id_session) throws Exception {
		String lastSyncDate = "2016-01-01";
		ResultSet rs = getData("select max(end) end from " + TABLE_NAME_SENDER + " where id_sync = " + id_sync);
		if (rs.next()) {
			lastSyncDate = rs.getString("end", lastSyncDate);
		}
		rs.close();
		return lastSyncDate;
	}
	
	public void updateSyncSenderServer(long id_sync_sender, long id_sync_sender_server, String lastSyncDate) {

		update("update " + TABLE_NAME_SENDER + " set status = 2, " +
				"id_sync_sender_server=" + id_sync_sender_server + "  where id_sync_sender = " + id_sync_sender);

	}
	
	public void endSyncSender(long id_sync_sender, int status, String lastSyncDate) {
		update("update " + TABLE_NAME_SENDER + " set status = " + status + 
				", end = '" + lastSyncDate + "' where id_sync_sender = " + id_sync_sender);
	}
	
	/**
	 * Stamps only rows below status 1 that no batch has claimed yet, so rows already in an earlier
	 * batch keep their batch id.
	 */
	public void prepareSyncTable(String table, long id_sync_sender) {
		update("update " + table + " set id_sync_sender = "+ id_sync_sender +
				" where status < 1 and id_sync_sender < 1");
	}
	
	public void endSyncTable(String table, String column_id_sync_sender, String column_id_sync, int id_sync_sender, long id_sync) {
		update("update " + table + " set status = 1 " +
				" where " + column_id_sync_sender + " = " + id_sync_sender +
				" and " + column_id_sync + " = " + id_sync);
	}
	
	/**
	 * values holds one line per row of SQL literals. index picks which line is inserted, verbatim,
	 * into the columns named in cols.
	 */
	public void addLine(String table, String column_status, int index, JSONArray cols, String values) throws Exception {
		String[] data =  values.split("\n");
		String value = data[index];
		execSQL("insert into " + table + "(" + cols.join(",") + ") values (" +  value + ")");
	}
	
	public ResultSet getPrepareTableData(String table) {
		return getData("select * from " + table + " where status < 1 and id_sync_sender > 0");
	}
	
	/**
	 * Returns one row: the table's total rows, those with status 1 as finish, and the latest end
	 * of their batches. The left join keeps rows without a batch in the total.
	 */
	public ResultSet getStatusTableData(String table) {
		return getData("select count(1) total, sum(case a.status when 1 then 1 else 0 end) finish, max(ss.end) sync_date\n" +
				"from " + table + " a\n" +
				"left join  " + TABLE_NAME_SENDER +" ss\n" +
				"on a.id_sync_sender = ss.id_sync_sender");
	}

	public void clear() {
		delete ();
	}

	public ResultSet getAllSync() {
		return getData("select * from " + TABLE_NAME + " ");
	}
	
	public void delete (int id_sync) {
		delete (" id_sync = " + id_sync);
	}


}
