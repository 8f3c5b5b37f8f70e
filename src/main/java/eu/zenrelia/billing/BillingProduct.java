package eu.zenrelia.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the billing service's product details: its store id and the formatted price.
 */
public class BillingProduct {

    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public BillingProduct(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * BillingHelper logs each received product with this text.
     */
    @Override
    public String toString() {
        return "BillingProduct[" + mItemType + "]:" + mJson;
    }
}
