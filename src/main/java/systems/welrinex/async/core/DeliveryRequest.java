/*
 * Loads delivery requests. fromServer asks the sync server for one vehicle's requests and returns
 * the parsed reply, while the list methods read rows from the local DBDeliveryRequest store and
 * turn each row into a DeliveryRequestEntity. Each local method opens its own database helper and
 * closes it before returning, so no connection is kept between calls. updateStatus writes a new
 * status the same way. All three list methods map the same eleven columns, in the same order, onto
 * the entity constructor.
 */
package systems.welrinex.async.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import systems.welrinex.async.BuildConfig;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.PhoneUtil;
import systems.welrinex.util.Server;

public class DeliveryRequest {

    Context context;

    public DeliveryRequest(Context context) {
        this.context = context;
    }

    /**
     * Posts id_query, set to BuildConfig.IDQ_DELIVERY_REQUEST, and codigo_vehiculo to
     * BuildConfig.URL_SERVER, then wraps the response text in a JSONResultSet. A network or parse
     * failure reaches the caller as an Exception.
     */
    public JSONResultSet fromServer(String codigoVehiculo) throws Exception {
        PhoneUtil.getIMEI(context);
        String result = Server.sendPostByte(BuildConfig.URL_SERVER, "id_query", BuildConfig.IDQ_DELIVERY_REQUEST
                , "codigo_vehiculo", codigoVehiculo);
        return new JSONResultSet(result);
    }

    /**
     * Returns every stored request in the order DBDeliveryRequest.getAllData yields them. An empty
     * table gives an empty list.
     */
    public List<DeliveryRequestEntity> getAllList() {
        DBDeliveryRequest dbDeliveryRequest = new DBDeliveryRequest(context);
        dbDeliveryRequest.open();
        ResultSet rs = dbDeliveryRequest.getAllData();
        List<DeliveryRequestEntity> listResult = new ArrayList<>();
        while (rs.next()) {
            // The details column is passed as text and the entity parses it into a JSONArray;
            // status is read as an int here, while updateStatus takes it as a String.
            listResult.add(new DeliveryRequestEntity(rs.getString("id_request"),
                    rs.getString("name"),
                    rs.getString("telephone"),
                    rs.getString("latitude"),
                    rs.getString("longitude"),
                    rs.getString("alias"),
                    rs.getString("location_description"),
                    rs.getInt("status"),
                    rs.getString("details"),
                    rs.getString("date_created"),
                    rs.getString("preferred")));
        }
        rs.close();
        dbDeliveryRequest.close();
        return listResult;
    }

    /**
     * Opens a helper for this single write and closes it right after.
     */
    public void updateStatus(String id, String status) throws Exception {
        DBDeliveryRequest dbDeliveryRequest = new DBDeliveryRequest(context);
        dbDeliveryRequest.open();
        dbDeliveryRequest.updateStatus(id, status);
        dbDeliveryRequest.close();
    }

    /**
     * Uses the same mapping as getAllList, but the rows come from
     * DBDeliveryRequest.getPendingRequests, so that query decides which requests count as pending.
     */
    public List<DeliveryRequestEntity> getPendingList() {
        DBDeliveryRequest dbDeliveryRequest = new DBDeliveryRequest(context);
        dbDeliveryRequest.open();
        ResultSet rs = dbDeliveryRequest.getPendingRequests();
        List<DeliveryRequestEntity> listResult = new ArrayList<>();
        while (rs.next()) {
            listResult.add(new DeliveryRequestEntity(rs.getString("id_request"),
                    rs.getString("name"),
                    rs.getString("telephone"),
                    rs.getString("latitude"),
                    rs.getString("longitude"),
                    rs.getString("alias"),
                    rs.getString("location_description"),
                    rs.getInt("status"),
                    rs.getString("details"),
                    rs.getString("date_created"),
                    rs.getString("preferred")));
        }
        rs.close();
        dbDeliveryRequest.close();
        return listResult;
    }

    /**
     * Returns the rows that DBDeliveryRequest.getDataByLocation matches for the latitude and
     * longitude strings, which are passed through unchanged.
     */
    public List<DeliveryRequestEntity> getByLocation(String lat, String lon) {
        DBDeliveryRequest db = new DBDeliveryRequest(context);
        db.open();
        ResultSet rs = db.getDataByLocation(lat, lon);
        List<DeliveryRequestEntity> listResult = new ArrayList<>();
        while (rs.next()) {
            listResult.add(new DeliveryRequestEntity(rs.getString("id_request"),
                    rs.getString("name"),
                    rs.getString("telephone"),
                    rs.getString("latitude"),
                    rs.getString("longitude"),
                    rs.getString("alias"),
                    rs.getString("location_description"),
                    rs.getInt("status"),
                    rs.getString("details"),
                    rs.getString("date_created"),
                    rs.getString("preferred")));
        }
        rs.close();
        db.close();
        return listResult;
    }
}
