/*
 * Shows a map fragment with the vehicle's GPS track, its own position marker, sales markers,
 * pending delivery requests coloured by urgency, and WMS tile overlays. Location fixes arrive by
 * local broadcast to MyReceiver, which appends to points and redraws the track, the own marker and
 * the sales markers. A broadcast of Me.EVENT_NEW_REQUEST starts a server fetch that ends in
 * loadDeliveryPositions redrawing the request markers. Request markers are kept in markers, keyed
 * by their entity, and the traffic-light buttons change their visibility through filterSelection,
 * which records the single pressed hue. drawLines, drawSales and zoom return early while map is
 * null, so fixes that arrive before onMapReady are only stored in points.
 */
package systems.welrinex.async.out;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.welrinex.async.R;
import systems.welrinex.async.core.DeliveryRequest;
import systems.welrinex.async.core.DeliveryRequestEntity;
import systems.welrinex.async.core.Sales;
import systems.welrinex.async.db.DBDeliveryRequest;
import systems.welrinex.async.db.DBUser;
import systems.welrinex.async.util.Me;
import systems.welrinex.db.ResultSet;
import systems.welrinex.util.BitmapUtil;
import systems.welrinex.util.JSONResultSet;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;
import systems.welrinex.util.Time;
import systems.welrinex.util.UtilMap.TileProviderFactory;
import systems.welrinex.util.UtilMap.WMSTileProvider;
import systems.welrinex.util.gps.Utils;

/**
 * Acts as OnMapReadyCallback for the child SupportMapFragment and as the click listener for
 * DeliveryListAdapter rows shown in the marker dialog.
 */
public class MapMonitor extends Fragment implements
        OnMapReadyCallback ,DeliveryListAdapter.RecyclerViewItemClickListener{

    /**
     * Request code for the RequestDelivery activity; since startActivityForResult is called on the
     * host activity, the result goes to that activity's onActivityResult.
     */
    public static final int WATER_DELIVERY_REQUEST = 5000;

    /* Marker hues used by the priority (semaphore) filter */
    private static final float COLOR_GREEN = 120.0F;
    /**
     * Hues in degrees for BitmapDescriptorFactory.defaultMarker; filterMarkers compares them
     * exactly with Time.getSemaphoreMarkerColor, so a request matches a light only when that
     * method returns one of these exact values.
     */
    private static final float COLOR_YELLOW = 60.0F;
    private static final float COLOR_RED = 0.0F;

    View oFilterGreen, oFilterYellow, oFilterRed, oLightFilterLayout, oPriorityFilter;
    View oLine;
    GoogleMap map;
    Polyline lineGps;
    /**
     * Colour resource for the GPS polyline, resolved with getResources().getColor on every redraw.
     */
    int COLOR = R.color.md_red_700_semi;
    /**
     * Recreated by pushLocationMe on each redraw, so MyReceiver rotates it only after addLinePoint
     * has replaced it.
     */
    Marker markerMe;

    Bitmap markerIn;
    Bitmap markerOut;
    MyReceiver myReceiver;

    int point_count = 0;
    /**
     * Maps each light hue to whether its button is pressed; preFiltering reads it to choose
     * between filtering and showing all, and initFilterSelection fills it with the three hues
     * before any click can happen.
     */
    Map<Float, Boolean> filterSelection = new HashMap<>();
    /**
     * Full GPS track in arrival order; nothing trims it, so each redraw walks every fix received
     * since the fragment was created.
     */
    List<LatLng> points = new ArrayList<>();
    /**
     * Accumulates every track point and sales position across redraws and is not reset, so the
     * bounds only grow.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    DialogDeliveryRequest dialogDeliveryRequests;
    SupportMapFragment mapFragment;

    /**
     * Pending requests currently drawn; loadDeliveryPositions replaces the whole list and
     * removeListItem removes single entries.
     */
    List<DeliveryRequestEntity> requests = new ArrayList<>();

    /**
     * Links each drawn request to its marker, used to hide markers by hue and to find the request
     * behind a tapped marker.
     */
    Map<DeliveryRequestEntity, Marker> markers = new HashMap<>();

    /**
     * Comma-separated layer list sent both to the WMS tile provider and to the feature-info query
     * on map taps.
     */
    final String layerNames = "interagua:cartografia,interagua:micro_ruta,interagua:ruta";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        try {
            // Created here but registered only in onStart, which runs after onCreateView.
            myReceiver = new MyReceiver();
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // Asynchronous: onMapReady runs later, so map stays null for the rest of this method.
            mapFragment.getMapAsync(this);

            markerIn = BitmapUtil.resize(getContext(), R.mipmap.tankertopmin, 80, 80);
            markerOut = BitmapUtil.resize(getContext(), R.mipmap.tankertopmin, 80, 80);
            oLine = root.findViewById(R.id.line);

            oFilterGreen = root.findViewById(R.id.light_green);
            oFilterYellow = root.findViewById(R.id.light_yellow);
            oFilterRed = root.findViewById(R.id.light_red);
            oPriorityFilter = root.findViewById(R.id.priority_lights);
            oLightFilterLayout = root.findViewById(R.id.priority_lights_layout);

            oLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Overlay 0 is not created at startup; the first tap creates and shows it, the
                    // next tap hides it.
                    visible(0);
                }

            });

            // Has to run before any light button is clicked, because preFiltering unboxes
            // filterSelection.get and would fail on a missing hue.
            initFilterSelection();

            oPriorityFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the panel that holds the three light buttons.
                    if (oLightFilterLayout.getVisibility() == View.GONE) {
                        oLightFilterLayout.setVisibility(View.VISIBLE);
                    } else {
                        oLightFilterLayout.setVisibility(View.GONE);
                    }
                }
            });

            /*Filtrar por verde*/
            oFilterGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with nothing pressed, green shows only requests whose hue is 120
                    // and presses green; the next two calls release yellow and red so one light
                    // stays selected.
                    preFiltering(COLOR_GREEN);
                    oneChooseButton(false, COLOR_YELLOW);
                    oneChooseButton(false, COLOR_RED);
                }
            });

            /*Filtrar por amarillo*/
            oFilterYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preFiltering(COLOR_YELLOW);
                    oneChooseButton(false, COLOR_GREEN);
                    oneChooseButton(false, COLOR_RED);
                }
            });

            /*Filtrar por rojo*/
            oFilterRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preFiltering(COLOR_RED);
                    oneChooseButton(false, COLOR_YELLOW);
                    oneChooseButton(false, COLOR_GREEN);
                }
            });

        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }

        // Registered here and unregistered in onDestroy, so new-request events reload markers for
        // the fragment's whole lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(Me.EVENT_NEW_REQUEST));
        return root;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        try {
            // A tap asks the WMS server for features of layerNames at the tapped point and reports
            // them through processRequestWMS.
            map.setOnMapClickListener(
                    new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            try {
                                TileProviderFactory.sendInfo(getContext(), layerNames, latLng, new TileProviderFactory.Listener() {
                                    @Override
                                    public void on(JSONObject data) {
                                        processRequestWMS(data);
                                    }
                                });

                            } catch (Exception e) {
                                Log.e(e);
                                Msg.error(getContext(), Log.getString(e));
                            }
                        }
                    }
            );

            // Creates overlay 1 and flips its flag from false to true, so it is shown as soon as
            // the map is ready.
            visible(1);
            // Request markers need the map, so the first load starts here.
            loadDeliveryPositions();

        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }
    }

    @Override
    public void clickOnItem(DeliveryRequestEntity entity) {
        // Opens the request editor for the tapped row, then closes the dialog;
        // dialogDeliveryRequests is set by the marker tap that showed this list.
        Intent intent = new Intent(getContext(),RequestDelivery.class);
        intent.putExtra("deliveryRequest", entity);
        getActivity().startActivityForResult(intent, WATER_DELIVERY_REQUEST);
        dialogDeliveryRequests.cancel();
    }

    public void removeListItem(String id) {
        // Stops at the first request with the given id; the break right after requests.remove
        // keeps the for-each from going on over a list it has just changed, which would throw
        // ConcurrentModificationException.
        for (DeliveryRequestEntity entity : requests) {
            if (entity.getId().equals(id)){
                requests.remove(entity);
                markers.get(entity).remove();
                // The remaining request markers are removed and drawn again from the shortened
                // list, which also sets the marker click listener again.
                clearAllDeliveryRequestMarkers();
                drawDeliveryRequestMarkers();
                try {
                    // The status update runs after the marker is gone; if it throws, the error is
                    // shown but the request stays off the map.
                    new DeliveryRequest(getContext()).updateStatus(id, "2");
                } catch (Exception e) {
                    Log.e(e);
                    Msg.error(getContext(), Log.getString(e));
                }
                break;
            }

        }
    }

    private void clearAllDeliveryRequestMarkers() {
        // Takes markers off the map but keeps the map entries; drawDeliveryRequestMarkers
        // overwrites the entries of the requests it draws again.
        for (Map.Entry<DeliveryRequestEntity, Marker> entry : markers.entrySet()) {
            entry.getValue().remove();
        }
    }

    /**
     * Receives the location broadcasts it is registered for in onStart.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");
            // Broadcasts without this location extra are ignored.
            if (location != null) {
                addLinePoint(new LatLng(location.getLatitude(), location.getLongitude()));

                Log.i("MapMonitor--->", Utils.toJson(location).toString());

                try {
                    // addLinePoint has just made a new markerMe through drawLines, so the bearing
                    // turns the current marker; before the map is ready markerMe is still null and
                    // the exception lands in the catch.
                    markerMe.setRotation(location.getBearing());
                } catch (Exception e) {
                    Log.e(e);
                    Msg.error(getContext(), Log.getString(e));
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }


    @Override
    public void onStart() {
        super.onStart();
        // A restart must not register it twice; it stays registered while stopped, so the track
        // keeps every fix, and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myReceiver,
                new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
    }

    /**
     * Each fix triggers a full redraw of the track, the own marker and the sales markers, then a
     * bounds build.
     */
    public void addLinePoint(LatLng latLng) {
        points.add(latLng);
        drawLines();
        drawSales();
        zoom(true);
    }

    public void drawLines() {
        try {
            if (map == null) {
                return;
            }

            // The old polyline and own marker are removed before new ones are added, so only one
            // of each stays on the map.
            if (lineGps != null) {
                lineGps.remove();
            }
            if (markerMe != null) {
                markerMe.remove();
            }

            PolylineOptions polylineOpt = new PolylineOptions();
            LatLng last = null;
            // point_count is a field, so after the loop it holds points.size().
            for (point_count = 0; point_count < points.size(); point_count++) {
                last = points.get(point_count);
                polylineOpt.add(last).color(getResources().getColor(COLOR)).width(10);
                polylineOpt.zIndex(0);
                // Including a point already in the builder leaves its bounds unchanged.
                builder.include(last);
            }
            // last is the newest fix; when called from addLinePoint a point was just added, so it
            // is not null.
            pushLocationMe(last);
            lineGps = map.addPolyline(polylineOpt);
        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }

    }

    /**
     * Sales markers from the latest drawSales pass, keyed by their index in the list Sales
     * returned.
     */
    Map<Integer, Marker> saleMarkers;

    public void drawSales() {
        try {
            if (map == null) {
                return;
            }
            // Marker options are read again from Sales on every fix, drawn in blue, and each
            // position widens the bounds builder.
            List<MarkerOptions> all = new Sales(getContext()).getMarkerOptions();
            // The previous pass's sales markers are removed, so a redraw does not stack duplicates.
            if (saleMarkers != null) {
                for (Marker m : saleMarkers.values()) {
                    m.remove();
                }
            }
            saleMarkers = new HashMap<>();
            for (int i = 0; i < all.size(); i++) {
                MarkerOptions marker = all.get(i);
                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                saleMarkers.put(i, map.addMarker(marker));
                builder.include(marker.getPosition());
            }


        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }
    }

    public void zoom(boolean includeMe) {
        // Once the map is ready, drawLines has included at least one point before this call,
        // which build() requires; before that nothing is included.
        if (map == null) {
            return;
        }
        builder.build();
    }

    /**
     * Anchored at the centre and flat so setRotation turns the icon around the fix with the map;
     * zIndex 2 keeps it above the track drawn at zIndex 0.
     */
    public void pushLocationMe(LatLng latLng) {
        try {
            markerMe = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .zIndex(2.0f)
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIn)));
        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }

    }

    /**
     * Created on demand; both indices use a WMS provider for the same layerNames.
     */
    TileOverlay[] tileOverlay = new TileOverlay[2];

    /**
     * Visibility flag per overlay; it starts false, so the first visible call on an index shows
     * that overlay.
     */
    Boolean[] tileOverlayVisible = new Boolean[]{false, false};

    public void visible(int index) {
        try {
            // Each index is created on its first call, so later calls only toggle.
            if (tileOverlay[index] == null) {
                if (index == 0) {
                    WMSTileProvider wms_tile_provider = TileProviderFactory.getWMSTileProviderByName(layerNames);
                    tileOverlay[index] = map.addTileOverlay(new TileOverlayOptions().tileProvider(wms_tile_provider));
                }

                if (index == 1) {
                    WMSTileProvider wms_tile_provider = TileProviderFactory.getWMSTileProviderByName(layerNames);
                    tileOverlay[index] = map.addTileOverlay(new TileOverlayOptions().tileProvider(wms_tile_provider));
                }
            }

            if (tileOverlay[index] != null) {
                // Example: visible(1) at startup sets the flag to true; a second visible(1) would
                // hide the overlay.
                tileOverlayVisible[index] = !tileOverlayVisible[index];
                tileOverlay[index].setVisible(tileOverlayVisible[index]);
            }
        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }
    }

    /**
     * Handles the two shapes the feature-info reply can take: an exceptions array whose text
     * entries become an error message, or a features array whose id entries become an info
     * message.
     */
    public void processRequestWMS(JSONObject data) {
        try {
            String msg = "";

            if (data.has("exceptions")) {
                JSONArray lst = data.getJSONArray("exceptions");

                StringBuilder msgBuilder = new StringBuilder("Error:");

                for (int row = 0; row < lst.length(); row++) {
                    JSONObject item = lst.getJSONObject(row);
                    String id = item.getString("text");
                    msgBuilder.append("\n");
                    msgBuilder.append(id);
                }
                msg = msgBuilder.toString();

                Msg.error(getContext(), msg);
            } else {
                // Example: features [{"id":"ruta.7"}] yields "Seleccionados:\nruta.7"; an empty
                // array yields just the heading, and a reply with neither key throws and is shown
                // as an error.
                JSONArray lst = data.getJSONArray("features");

                StringBuilder msgBuilder = new StringBuilder("Seleccionados:");

                for (int row = 0; row < lst.length(); row++) {
                    JSONObject item = lst.getJSONObject(row);
                    String id = item.getString("id");
                    msgBuilder.append("\n");
                    msgBuilder.append(id);
                }
                msg = msgBuilder.toString();
                Msg.info(getContext(), msg);
            }
        } catch (Exception e) {
            Log.e(e);
            Msg.error(getContext(), Log.getString(e));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reacts to Me.EVENT_NEW_REQUEST, the action it is registered for in onCreateView.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>> RECEIVED ACTION ");
            if (intent.getAction().equals(Me.EVENT_NEW_REQUEST)){
                forceReloadRequestFromServer();
            }
        }

    };

    /**
     * Latitude and longitude are kept as text and parsed with Double.parseDouble, so each request
     * needs decimal coordinates.
     */
    private void drawDeliveryRequestMarkers() {
        Activity act = getActivity();
        for (DeliveryRequestEntity entity : requests) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(entity.getLatitude()), Double.parseDouble(entity.getLongitude())))
                    .title(entity.getAlias());

            // The hue comes from creation date and preferred time through the same method
            // filterMarkers uses, so a filter matches the colour shown.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(Time.getSemaphoreMarkerColor(entity.getDateCreated(), entity.getTimePreferred())));
            markers.put(entity, map.addMarker(markerOptions));
            // The same listener is set again for each request; the map keeps only the last one,
            // and it serves every marker.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Requests are looked up by the coordinate text stored with the tapped
                    // marker's request, so every request at the same position appears in one
                    // dialog. Other markers (sales, the own position) open none.
                    String latitude = null, longitude = null;
                    for (Map.Entry<DeliveryRequestEntity, Marker> entry : markers.entrySet()) {
                        if (entry.getValue().equals(marker)) {
                            latitude = entry.getKey().getLatitude();
                            longitude = entry.getKey().getLongitude();
                        }
                    }
                    if (latitude == null) {
                        return false;
                    }
                    List<DeliveryRequestEntity> entities = new DeliveryRequest(getContext()).getByLocation(latitude, longitude);

                    DeliveryListAdapter adapter = new DeliveryListAdapter(entities, MapMonitor.this,getContext());
                    // The dialog title is the alias of the first request found at that position.
                    dialogDeliveryRequests = new DialogDeliveryRequest(act, adapter, entities.get(0).getAlias() );
                    dialogDeliveryRequests.show();
                    dialogDeliveryRequests.setCanceledOnTouchOutside(true);
                    return true;
                }
            });
        }
    }

    /**
     * Fetches the pending list off the UI thread and draws it on the UI thread.
     */
    private void loadDeliveryPositions() {
        new AsyncTask<Void, Void, Void>(){
            // Starts as the current list, so if the fetch throws, onPostExecute redraws the
            // requests already shown.
            List<DeliveryRequestEntity> requests = MapMonitor.this.requests;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    requests = new DeliveryRequest(getContext()).getPendingList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, where map markers may be added. The list is swapped in
                // here, with its markers, so the filter never walks requests without one, and the
                // markers of an overlapping load are removed first.
                clearAllDeliveryRequestMarkers();
                MapMonitor.this.requests = requests;
                drawDeliveryRequestMarkers();
            }
        }.execute();

    }

    private void preFiltering(float select) {
        // A pressed light shows all markers and is released; otherwise only markers of that hue
        // are shown. filterMarkers presses the light at its end, so the first branch releases it
        // right after.
        if (filterSelection.get(select)) {
            filterMarkers(true, select);
            oneChooseButton(false, select);
        } else {
            filterMarkers(false, select);
        }
    }

    /**
     * Filtra por color de marcadores
     * @param all => booleano
     * @param color
     */
    private void filterMarkers(boolean all, float color){
        for (DeliveryRequestEntity entity: requests){
            Marker m = markers.get(entity);
            if (!all){
                float timeColor = Time.getSemaphoreMarkerColor(entity.getDateCreated(), entity.getTimePreferred());
                // Exact float comparison, so a filter shows only requests whose hue equals the
                // chosen light constant.
                if ( timeColor == color){
                    m.setVisible(true);
                }else {
                    m.setVisible(false);
                }
            }else {
                m.setVisible(true);

            }
        }
        // Presses the given light and records it as selected; a value matching no light hue, such
        // as -1000, changes nothing.
        oneChooseButton(true,color);
    }


    /**
     * Solo se puede escoger un boton por vez
     * @param all Dependencio del parametro color
     * @param color Num color
     */
    private void oneChooseButton(boolean all, float color){
        // Sets the pressed or plain border on the button of the given hue and stores the same
        // state in filterSelection; a hue matching none of the three is ignored.
        if(color == COLOR_GREEN){
            if ( all){
                oFilterGreen.setBackground(getResources().getDrawable(R.drawable.cn_border_pressed));
                filterSelection.put(color, all);
            }else {
                oFilterGreen.setBackground(getResources().getDrawable(R.drawable.cn_border));
                filterSelection.put(color, all);
            }
        }

        if(color == COLOR_YELLOW){
            if(all){
                oFilterYellow.setBackground(getResources().getDrawable(R.drawable.cn_border_pressed));
                filterSelection.put(color, all);
            }else {
                oFilterYellow.setBackground(getResources().getDrawable(R.drawable.cn_border));
                filterSelection.put(color, all);
            }
        }
        if (color == COLOR_RED){
            if(all){
                oFilterRed.setBackground(getResources().getDrawable(R.drawable.cn_border_pressed));
                filterSelection.put(color, all);
            }else {
                oFilterRed.setBackground(getResources().getDrawable(R.drawable.cn_border));
                filterSelection.put(color, all);
            }
        }
    }

    /**
     * Marks all three lights as released and shows every drawn request marker; -1000 matches no
     * light hue, so no button background changes.
     */
    private void initFilterSelection() {
        filterSelection.put(COLOR_GREEN, false);
        filterSelection.put(COLOR_YELLOW, false);
        filterSelection.put(COLOR_RED, false);

        filterMarkers(true, -1000);
    }
    
    /**
     * Reads the active session's vehicle id; if several rows come back the last one wins, and with
     * none the empty string is sent.
     */
    public void forceReloadRequestFromServer(){
        DBUser dbUser = new DBUser(getContext());
        dbUser.open();
        ResultSet userObj = dbUser.getActiveSession();
        String vehicle = "";
        while (userObj.next()) {
            vehicle = userObj.getString("id_vehicle");
        }
        userObj.close();
        dbUser.close();

        // Context and vehicle are captured on the UI thread for use in the background task.
        final Context ctx = getContext();
        final String codigoVehiculo = vehicle;
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Server data is stored with DBDeliveryRequest.loadData before any redraw
                    // starts.
                    JSONResultSet result = new DeliveryRequest(ctx).fromServer(codigoVehiculo);
                    new DBDeliveryRequest(ctx).loadData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs after the server data is stored: markers are removed, the pending list is
                // loaded again and the light selection is reset to all released.
                clearAllDeliveryRequestMarkers();
                loadDeliveryPositions();
                initFilterSelection();

            }
        }.execute();

    }
}
