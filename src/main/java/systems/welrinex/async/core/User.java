/*
 * Handles server requests for user login and device tokens, and reads or ends the locally stored
 * session. fromServer and updateTokenDevice post a query and return the first row of the JSON
 * reply. endSession and getActiveSession each open DBUser, make one call and close it. Session
 * holds the active session's values and gets or creates a travel id through DBTravel.
 */
package systems.welrinex.async.core;

import android.content.Context;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import systems.welrinex.async.BuildConfig;
import systems.welrinex.async.db.DBTravel;
import systems.welrinex.async.db.DBUser;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.JSONRow;
import systems.welrinex.util.Log;
import systems.welrinex.util.PhoneUtil;
import systems.welrinex.util.Server;

public class User {

    Context context;

    public User(Context ctx) {
        this.context = ctx;
    }

    /**
     * Sends the device IMEI along with the credentials; getRowNext returns the first row of the
     * server's reply.
     */
    public JSONRow fromServer(String user, String pass) throws Exception {
        String imei = PhoneUtil.getIMEI(this.context);
        String json = Server.sendPostByte(BuildConfig.URL_SERVER,
                "id_query", BuildConfig.IDQ_USER_LOGIN,
                "user", user,
                "pass", pass,
                "imei", imei);
        return new JSONResultSet(json).getRowNext();

    }

    /**
     * Posts the device token for the given user id and returns the first row of the reply.
     */
    public JSONRow updateTokenDevice(String user_id, String token_device) throws Exception {
        PhoneUtil.getIMEI(this.context);
        String json = Server.sendPostByte(BuildConfig.URL_SERVER,
                "id_query", BuildConfig.IDQ_TOKEN_DEVICE,
                "user_id", user_id,
                "token_device", token_device);
        return new JSONResultSet(json).getRowNext();

    }

    public void endSession() {
        DBUser dbUser = new DBUser(this.context);
        dbUser.open();

        dbUser.endSession();

        dbUser.close();
    }

    /**
     * Only the first active session row is used. With none, a Session with id_session -1 is
     * returned, which isActive reports as inactive, so callers always get an object.
     */
    public Session getActiveSession() {
        DBUser dbUser = new DBUser(this.context);
        dbUser.open();
        ResultSet res = dbUser.getActiveSession();

        Session session;
        if (res.next())
            session = new Session(res.getLong("id_session"),
                    res.getString("id_user"),
                    res.getString("name"),
                    res.getInt("id_vehicle"),
                    res.getString("extra")
            );
        else
            session = new Session();

        res.close();
        dbUser.close();

        return session;
    }

    /**
     * An id_session above 0 marks an active session; neither constructor sets element.
     */
    public class Session {
        public long id_session;
        public String user;
        public String person;
        public int vehicle;
        public int element;
        public JSONObject extra;

        public Session() {
            super();
            this.id_session = -1;
        }

        public Session(long id_session, String user, String person, int vehicle, String extra) {
            super();
            this.id_session = id_session;
            this.user = user;
            this.person = person;
            this.vehicle = vehicle;
            // If extra is not valid JSON, the error is logged, extra stays null and the session is
            // still built.
            try {
                this.extra = new JSONObject(extra);
            } catch (JSONException e) {
                Log.e(e);
            }
        }

        public boolean isActive() {
            return this.id_session > 0;
        }

        /**
         * Returns the travel id DBTravel finds for this user, or -1 when it throws SQLException.
         */
        public int getTravel() {
            DBTravel dbTravel = new DBTravel(User.this.context);
            int id;
            try {
                id = dbTravel.getTravel(this.user);
            } catch (SQLException e) {
                e.printStackTrace();
                id = -1;
            }

            return id;
        }

        /**
         * Creates a travel for this session and user; the result is -1 on SQLException, so callers
         * must check it before using the id.
         */
        public int newTravel() {
            DBTravel dbTravel = new DBTravel(User.this.context);
            int id;
            try {
                id = dbTravel.newTravel(this.id_session, this.user);
            } catch (SQLException e) {
                e.printStackTrace();
                id = -1;
            }

            return id;
        }
    }


}
