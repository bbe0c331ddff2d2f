/*
 * Declares the one Retrofit call the app makes to the server. It is a form-encoded POST to the
 * delivery-complete path, and Gson reads the reply body into a DeliveryRequestResponse.
 */
package systems.welrinex.async.firebase;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import systems.welrinex.async.firebase.model.DeliveryRequestResponse;

public interface EndPoints {
    @FormUrlEncoded
    @POST(Constants.KEY_POST_DELIVERY_COMPLETE)
    public Call<DeliveryRequestResponse> notifyDeliveryRequest(@Field("deliveryRequestId") String deliveryRequestId,
                                                               @Field("deliverUserId") String userId,
                                                               @Field("deliverVehicleId") int vehicleId);
}
