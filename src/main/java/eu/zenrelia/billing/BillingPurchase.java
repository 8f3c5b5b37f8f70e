package eu.zenrelia.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed JSON data, its signature and the
 * fields read from the data. The no-arg constructor is for purchases made up by the app (free or
 * externally purchased products), which fill the fields through the setters.
 */
public class BillingPurchase {

    private String mItemType;
    private String mOrderId;
    private String mSku;
    private long mPurchaseTime;
    private int mPurchaseState;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public BillingPurchase() {
    }

    /**
     * Reads productId and purchaseState (both required), orderId, purchaseTime and the token
     * ("token", else "purchaseToken") from the purchase data.
     */
    public BillingPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.getInt("purchaseState");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public void setmSku(String mSku) {
        this.mSku = mSku;
    }

    public void setmPurchaseTime(long mPurchaseTime) {
        this.mPurchaseTime = mPurchaseTime;
    }

    public void setmPurchaseState(int mPurchaseState) {
        this.mPurchaseState = mPurchaseState;
    }

    public void setmOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public void setmSignature(String mSignature) {
        this.mSignature = mSignature;
    }
}
