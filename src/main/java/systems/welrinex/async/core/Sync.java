/*
 * Synchronises tables between the device database and a server. process fetches sync definitions
 * from the server and replaces the matching local rows in DBSync. For each stored definition with
 * type 1, it registers a sender, prepares the table and posts the rows one by one, passing each
 * reply to processResult, and then saves the server's sync date. Incoming data starts in
 * processInTable, which asks the server to prepare a sync. verify then polls again after three
 * seconds while the status is 2 and, at status 3, downloads a gzip file whose rows are written
 * through dbSync.addLine.
 */
package systems.welrinex.async.core;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.async.BuildConfig;
import systems.welrinex.async.R;
import systems.welrinex.async.db.DBSync;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.ResultSet;
import systems.welrinex.db.printer.JSONDataArray;
import systems.welrinex.util.ASyncProgress;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.MyArrayAdapter;
import systems.welrinex.util.Server;
import systems.welrinex.util.URLData;

public class Sync {

    /**
     * Replaced with a new Info for each definition row read in process and processDeliveryRequest,
     * so after the loop it holds the last definition read.
     */
    Info info = new Info();
    Config config;
    Context context;
    /**
     * Taken once in the constructor and never reassigned here; process and processDeliveryRequest
     * pass its id_session to processOutTable.
     */
    User.Session session;
    DBSync dbSync;

    public Sync(Context ctx) {
        this.context = ctx;
        this.config = new Config(ctx);
        this.dbSync = new DBSync(ctx);
        this.session = Me.getSession(ctx);
    }

    /**
     * Sends the date last saved in Config with the config query; the JSON reply becomes a result
     * set that process hands to saveSync.
     */
    public JSONResultSet getConfigFromServer() throws Exception {
        String json = Server.sendPost(BuildConfig.URL_SERVER,
                "id_query", BuildConfig.IDQ_SYNC_CONFIG,
                "sync_date", this.config.getSyncDate());
        return new JSONResultSet(json);
    }

    /**
     * Same request as getConfigFromServer, but with the IDQ_SYNC query id.
     */
    public JSONResultSet getDataFromServer() throws Exception {
        String json = Server.sendPost(BuildConfig.URL_SERVER,
                "id_query", BuildConfig.IDQ_SYNC,
                "sync_date", this.config.getSyncDate());
        return new JSONResultSet(json);
    }

    public void saveSyncDate(String syncDate) {
        this.config.save(syncDate);
    }

    /**
     * Deletes any row with the same id_sync before inserting, so a definition the server sends
     * again replaces the local one instead of adding a duplicate; an empty result leaves the table
     * untouched.
     */
    public void saveSync(JSONResultSet res) throws Exception {
        while (res.next()) {
            int id_sync = res.getInt("id_sync");

            this.dbSync.delete(id_sync);

            ContentValues cv = res.getContentValues();
            this.dbSync.insert(cv);
        }
    }

    /**
     * Order matters: definitions are saved before getAllData reads them back, so the loop sees the
     * server's latest set. The sync date is saved last, so if any step throws, the old date stays
     * and the next run asks again from it.
     */
    public void process() throws Exception {
        JSONResultSet res = this.getConfigFromServer();
        this.saveSync(res);

        ResultSet rs = this.dbSync.getAllData();
        while (rs.next()) {
            this.info = new Info();
            this.info.id_sync = rs.getInt("id_sync");
            this.info.type = rs.getInt("type");
            this.info.table_name = rs.getString("table_name");
            this.info.id_primary_field = rs.getString("id_primary");
            this.info.id_session_field = rs.getString("id_session");

            // Only type 1 definitions are sent to the server here; rows of other types are only
            // logged.
            if (this.info.type == 1)
                this.processOutTable(this.session.id_session, this.info);

            Log.d(this.info.table_name + "," + this.info.id_primary_field + "," + this.info.id_session_field);
        }
        rs.close();

        this.config.save(res.getSyncDate());
    }

    /**
     * Entrega solicitada.
     *
     * @throws Exception
     */
    public void processDeliveryRequest() throws Exception {
        // Runs the same steps as process: it saves the definitions, sends every type 1 table and
        // then stores the new sync date.
        JSONResultSet res = this.getConfigFromServer();
        this.saveSync(res);

        ResultSet rs = this.dbSync.getAllData();
        while (rs.next()) {
            this.info = new Info();
            this.info.id_sync = rs.getInt("id_sync");
            this.info.type = rs.getInt("type");
            this.info.table_name = rs.getString("table_name");
            this.info.id_primary_field = rs.getString("id_primary");
            this.info.id_session_field = rs.getString("id_session");

            if (this.info.type == 1)
                this.processOutTable(this.session.id_session, this.info);

            Log.d(this.info.table_name + "," + this.info.id_primary_field + "," + this.info.id_session_field);
        }
        rs.close();

        this.config.save(res.getSyncDate());
    }

    /**
     * Takes the definition as separate values; it creates a sender, prepares the table under it,
     * reads the prepared rows as JSON objects and sends them.
     */
    public void processOutTable(int id_sync, long id_session, String table_name, String id_primary_field, String id_session_field) throws Exception {
        // sync_sender
        long id_sync_sender = this.dbSync.newSyncSender(id_sync, id_session);

        // prepara sync_table
        this.dbSync.prepareSyncTable(table_name, id_sync_sender);

        // envia al servidor
        ResultSet rs = this.dbSync.getPrepareTableData(table_name);
        // The result set is closed before sendServerTable, so it is not open across the network
        // calls.
        List<JSONObject> list = rs.getData(new JSONDataArray());
        rs.close();

        this.sendServerTable(list, table_name, id_sync, id_primary_field, id_session_field, id_sync_sender);
    }

    /**
     * Same steps as the other overload, but the new local sender id is kept in
     * info.id_sync_sender.
     */
    public void processOutTable(long id_session, Info info) throws Exception {
        // sync_sender
        info.id_sync_sender = this.dbSync.newSyncSender(info.id_sync, id_session);

        // prepare sync table
        this.dbSync.prepareSyncTable(info.table_name, info.id_sync_sender);

        // send server
        ResultSet rs = this.dbSync.getPrepareTableData(info.table_name);
        List<JSONObject> list = rs.getData(new JSONDataArray());
        rs.close();

        this.sendServerTable(list, info.table_name, info.id_sync, info.id_primary_field, info.id_session_field, info.id_sync_sender);
    }

    /**
     * Makes one POST per row, each carrying the whole row as JSON text plus the field names, with
     * sender_type 0. Each reply goes straight to processResult, so an exception on one row skips
     * the remaining rows; an empty list sends nothing.
     */
    public void sendServerTable(List<JSONObject> list, String table, int id_sync, String id_primary, String id_session, long id_sync_sender) throws Exception {
        for (JSONObject data : list) {
            URLData urlData = new URLData("sync");
            urlData.put("table", table);
            urlData.put("data", data.toString());
            urlData.put("id_sync", id_sync + "");
            urlData.put("id_primary_field", id_primary);
            urlData.put("id_session_field", id_session);
            urlData.put("sender_type", "0");

            String res = Server.sendPostByteData(BuildConfig.URL_SERVER, urlData);

            this.processResult(id_sync_sender, new JSONObject(res), table, id_primary, id_session);
        }
    }

    /**
     * Sends sender_type 1 with the user, session and last sync date; processInTable reads either
     * error or id_sync_sender from the reply.
     */
    public JSONObject getServerPrepareSync(int id_sync, long id_session, String user, String sync_date) throws Exception {
        URLData urlData = new URLData("sync");
        urlData.put("id_sync", id_sync + "");
        urlData.put("user", user);
        urlData.put("id_session", id_session);
        urlData.put("sync_date", sync_date);
        urlData.put("sender_type", "1");

        String res = Server.sendPostByteData(BuildConfig.URL_SERVER, urlData);
        return new JSONObject(res);
    }

    /**
     * The action goes out as sender_type: verify sends 2, and processFileIn sends 3 before reading
     * the file and 4 after. The job is identified by the server's sender id, not the local one.
     */
    public JSONObject getServerVerifySync(Info info, int action) throws Exception {
        URLData urlData = new URLData("sync");
        urlData.put("id_sync_sender", info.id_sync_sender_server + "");
        urlData.put("sender_type", action);
        urlData.put("id_sync", info.id_sync);

        String res = Server.sendPostByteData(BuildConfig.URL_SERVER, urlData);
        return new JSONObject(res);
    }

    /**
     * The cache file name comes from the server sender id, e.g. id 42 gives
     * sync_file_42.async.txt, so a repeat download for the same job overwrites the earlier file
     * before it is imported.
     */
    public void downloadServerVerifySync(Info info, String path) throws Exception {
        URLData urlData = new URLData("sync");
        urlData.put("id_sync_sender", info.id_sync_sender_server + "");
        urlData.put("sender_type", "3");
        urlData.put("id_sync", info.id_sync);
        urlData.put("path", path);

        File outPath = new File(this.context.getCacheDir(), "sync_file_" + info.id_sync_sender_server + ".async.txt");

        new Server().getFilePostByte(BuildConfig.URL_SERVER_FILE, urlData, outPath);

        this.processFileIn(info, outPath);
    }

    /**
     * Expects gzip-compressed UTF-8 text whose first line is a JSON array of column names. Each
     * further line is one row, passed to dbSync.addLine with the index of the primary key column.
     */
    public void processFileIn(Info info, File inFile) throws Exception {
        this.getServerVerifySync(info, 3);

        FileInputStream in = new FileInputStream(inFile);

        GZIPInputStream zin = new GZIPInputStream(in);
        InputStreamReader isr = new InputStreamReader(zin, "UTF-8");
        BufferedReader br = new BufferedReader(isr);

        String line;
        // Stays -1 if no header equals id_primary_field, and addLine still receives it; e.g.
        // headers ["id","name"] with primary field id give key_index 0.
        int key_index = -1;
        JSONArray headers = null;

        // la primera linea trae los nombres de las columnas
        while ((line = br.readLine()) != null) {
            if (headers == null) {
                headers = new JSONArray(line);
                for (int j = 0; j < headers.length(); j++) {
                    String header = headers.getString(j);

                    if (info.id_primary_field.equals(header)) {
                        key_index = j;
                        break;
                    }
                }
            } else {
                dbSync.addLine(info.table_name, info.id_primary_field, key_index, headers, line);
            }

        }
        // The action 4 call below is reached only after every line has been read; if reading or
        // addLine throws, it is skipped.
        br.close();

        this.getServerVerifySync(info, 4);
    }

    /**
     * The reply must hold an ok array, or getJSONArray throws; each entry's id_primary and
     * id_session are passed to endSyncTable. The sender is ended with status 2 and the server's
     * sync_date only when msgError is absent; otherwise the message is only logged and the sender
     * is not ended here.
     */
    public void processResult(long id_sync_sender, JSONObject o, String table, String id_primary, String id_session) throws Exception {
        Log.d(o.toString());

        JSONArray ok = o.getJSONArray("ok");
        for (int i = 0; i < ok.length(); i++) {
            JSONObject okData = ok.getJSONObject(i);

            this.dbSync.endSyncTable(table, id_primary, id_session, okData.getInt("id_primary"), okData.getLong("id_session"));
        }

        if (!o.has("msgError")) {
            this.dbSync.endSyncSender(id_sync_sender, 2, o.getString("sync_date"));
        } else
            Log.e(o.getString("msgError"));
    }

    /**
     * On an error reply, the user sees the message and the local sender created just before keeps
     * no server id. Otherwise the server id is stored with the sync date, and control passes to
     * verify for polling and download.
     */
    public void processInTable(Info info, long id_session) throws Exception {
        String user = Me.getSession(this.context).user;
        String sync_date = this.dbSync.lastSyncDate(info.id_sync, id_session);

        info.id_sync_sender = this.dbSync.newSyncSender(info.id_sync, id_session);

        // solicita al servidor preparar los datos para sincronizar
        JSONObject res = this.getServerPrepareSync(info.id_sync, id_session, user, sync_date);
        if (res.has("error")) {
            Msg.error(this.context, res.getString("error"));
            return;
        }

        info.id_sync_sender_server = res.getLong("id_sync_sender");

        // actualiza sender con sender_server
        this.dbSync.updateSyncSenderServer(info.id_sync_sender, info.id_sync_sender_server, sync_date);

        this.verify(info);
    }

    /**
     * @param info Objeto info
     * @param res  respuesta del servidor
     * @throws Exception
     */
    public void verifySyncFromServer(Info info, JSONObject res) throws Exception {
        // Status 2 runs verify again after 3000 ms on a one-shot Timer that cancels itself when it
        // fires; status 3 downloads the file at path; any other status ends polling without a
        // message.
        if (res.has("error")) {
            Msg.error(this.context, res.getString("error"));
            return;
        }

        int status = res.getInt("status");

        if (status == 2) { // en proceso
            Timer time = new Timer();
            TimerTask tarea = new TimerTask() {
                public void run() {
                    time.cancel();
                    Sync.this.verify(info);
                }
            };

            time.schedule(tarea, 3000L);
        } else if (status == 3) { // sincronización finalizada
            this.downloadServerVerifySync(info, res.getString("path"));
        }
    }

    /**
     * onEnd reads the res field that onStart stored, so it relies on onStart having run first; an
     * exception is logged and shown to the user, and no further poll is scheduled.
     */
    public void verify(Info info) {
        new ASyncProgress(this.context) {

            JSONObject res;

            public void onStart() throws Exception {
                super.onStart();

                res = Sync.this.getServerVerifySync(info, 2);
            }

            public void onEnd() throws Exception {
                super.onEnd();

                Sync.this.verifySyncFromServer(info, this.res);
            }

            public void onError(Exception e) {
                Log.e(e);
                Msg.error(Sync.this.context, e.getLocalizedMessage());
                super.onError(e);
            }
        }.execute();
    }

    public void saveTableFromServer() {

    }

    /**
     * Carries one sync definition through the steps: id_sync_sender is the local id from
     * newSyncSender, and id_sync_sender_server is the id returned by the server and used in the
     * verify and download requests.
     */
    public class Info {
        public int id_sync;
        public int type;
        public long id_sync_sender;
        public long id_sync_sender_server;
        public String table_name;
        public String id_primary_field;
        public String id_session_field;
    }

    /**
     * Runs process inside an ASyncProgress; Me.ESTADO becomes "2" on success and "3" on failure,
     * where the error is only logged.
     */
    public void start() {
        new ASyncProgress(this.context) {
            public void onStart() throws Exception {
                super.onStart();

                Sync.this.process();
            }

            public void onEnd() throws Exception {
                super.onEnd();

                Me.ESTADO = "2";

                Msg.info(Sync.this.context, "Sincronización finalizada");
            }

            public void onError(Exception e) {
                super.onError(e);
                Me.ESTADO = "3";
                Log.e(e);
            }
        }.execute();
    }

    /**
     * Same as start, but built with the sync title and info strings, and failures are shown to the
     * user: an unknown host gets a fixed message, any other error its full exception text.
     */
    public void startProgress() {
        new ASyncProgress(this.context, R.string.sync, R.string.sync_info) {
            public void onStart() throws Exception {
                super.onStart();

                Sync.this.process();
            }

            public void onEnd() throws Exception {
                super.onEnd();

                Me.ESTADO = "2";

                Msg.info(Sync.this.context, "Sincronización finalizada");
            }

            public void onError(Exception e) {
                super.onError(e);
                Me.ESTADO = "3";
                Log.e(e);

                if (e instanceof UnknownHostException)
                    Msg.alert(Sync.this.context, R.string.error, "No se pudo conectar al servidor");
                else
                    Msg.alert(Sync.this.context, R.string.error, Log.fullException(e));
            }
        }.execute();
    }

    /**
     * Builds one row per stored definition, numbered from 0 in read order, using only the first
     * status row of each table; a table with no status row gets -1 for total and finish and "-" as
     * date.
     */
    public List<MyArrayAdapter.Row> getRowsSyncStatus() {
        List<MyArrayAdapter.Row> rows = new ArrayList<>();

        ResultSet rs = this.dbSync.getAllSync();

        int cont = 0;
        while (rs.next()) {
            String table_name = rs.getString("table_name");

            ResultSet rs2 = this.dbSync.getStatusTableData(table_name);
            if (rs2.next()) {
                rows.add(new MyArrayAdapter.Row(cont++, table_name, rs2.getInt("total"), rs2.getInt("finish"), rs2.getString("sync_date")));
            } else {
                rows.add(new MyArrayAdapter.Row(cont++, table_name, -1, -1, "-"));
            }

            rs2.close();

        }
        rs.close();

        return rows;
    }


}
