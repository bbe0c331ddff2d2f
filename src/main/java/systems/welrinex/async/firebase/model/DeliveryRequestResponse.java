/*
 * Plain holder for the server's reply to the delivery POST, filled by Gson. Because no
 * @SerializedName is used, the three field names must match the reply's JSON keys. The no-argument
 * constructor lets Gson create the object before setting the fields.
 */
package systems.welrinex.async.firebase.model;

public class DeliveryRequestResponse {
    private String id;
    private String deliveryRequestId;
    private String saleId;


    public DeliveryRequestResponse() {}

    public DeliveryRequestResponse(String id, String deliveryRequestId, String saleId) {
        this.id = id;
        this.deliveryRequestId = deliveryRequestId;
        this.saleId = saleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeliveryRequestId() {
        return deliveryRequestId;
    }

    public void setDeliveryRequestId(String deliveryRequestId) {
        this.deliveryRequestId = deliveryRequestId;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }
}
