package io.dcloud.SmartLock;

/**
 * A lock as the web app sees it: device id, product id (its type id, or its uplusId when only the
 * SDK knows it), name and type (the place it was bound at). Gson sends the fields as they are.
 */
public class CustDevice {

    private String id;

    private String productId;

    private String name;

    private String type;

    public CustDevice(String id, String productId, String name, String type) {
        this.id = id;
        this.productId = productId;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CustDevice{id=" + id + ", productId=" + productId + ", name=" + name + ", type=" + type + "}";
    }
}
