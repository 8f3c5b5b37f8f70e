/*
 * Static helpers that drive the in-app billing version 3 service returned by Billing.getService():
 * they fetch product details in buckets, page through owned purchases, build a buy intent, unpack
 * the purchase activity result, parse and signature-check purchase data, and consume purchases.
 * Purchase data moves between methods as a Bundle holding the purchase JSON and its signature.
 * queryPurchasedItems and handleActivityResult produce that Bundle, and parsePurchase and
 * verifyPurchase read it. Every failure surfaces as a PurchaseException. A non-OK service response
 * code goes through transformIntoPurchaseException, a RemoteException becomes
 * BIILING_NOT_AVAILABLE, and any other exception becomes BIILING_GENERAL_ERROR.
 */
package eu.zenrelia.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BillingHelper {

    private final static String         TAG                                    = BillingHelper.class
                                                                                       .getSimpleName();

    // Helper-side error codes
    private static final int            IABHELPER_ERROR_BASE                   = -1000;
    /**
     * Helper codes count down from the base, and getResponseDesc turns one into a message index as
     * base minus code, so -1001 reads index 1 and -1010 reads index 10.
     */
    private static final int            IABHELPER_REMOTE_EXCEPTION             = -1001;
    private static final int            IABHELPER_BAD_RESPONSE                 = -1002;
    private static final int            IABHELPER_VERIFICATION_FAILED          = -1003;
    private static final int            IABHELPER_SEND_INTENT_FAILED           = -1004;
    private static final int            IABHELPER_USER_CANCELLED               = -1005;
    private static final int            IABHELPER_UNKNOWN_PURCHASE_RESPONSE    = -1006;
    private static final int            IABHELPER_MISSING_TOKEN                = -1007;
    private static final int            IABHELPER_UNKNOWN_ERROR                = -1008;
    private static final int            IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE  = -1009;
    private static final int            IABHELPER_INVALID_CONSUMPTION          = -1010;
    private static final int            IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -1011;

    public static final int             PURCHASE_STATE_PURCHASED               = 0;
    public static final int             PURCHASE_STATE_CANCELED                = 1;
    public static final int             PURCHASE_STATE_REFUNDED                = 2;

    // --------------------------------------------------- BILLING ---------------------------------------------------

    // General result match
    protected final static int          BILLING_RESPONSE_RESULT_OK             = 0;
    /**
     * Positive service response codes; transformIntoPurchaseException maps each of these to a
     * PurchaseException error, and getResponseDesc uses the code directly as an index into its
     * service message table.
     */
    private final static int            BILLING_RESPONSE_RESULT_USER_CANCELED  = 1;
    private final static int            BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private final static int            BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private final static int            BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private final static int            BILLING_RESPONSE_RESULT_ERROR          = 6;
    private final static int            BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private final static int            BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Protected because Billing passes it to isBillingSupported; every service call in this class
     * also passes this item type.
     */
    protected final static String       ITEM_TYPE_INAPP                        = "inapp";
    private final static String         ITEM_TYPE_SUBS                         = "subs";

    /**
     * Upper limit of SKUs per getSkuDetails request; queryItems splits larger maps into buckets of
     * at most this size.
     */
    private final static int    BUCKET_SIZE         = 20;
    private final static String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private final static String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final static String RESPONSE_CODE                  = "RESPONSE_CODE";
    private final static String RESPONSE_BUY_INTENT            = "BUY_INTENT";
    private final static String RESPONSE_GET_SKU_DETAILS_LIST  = "DETAILS_LIST";
    private final static String RESPONSE_INAPP_ITEM_LIST       = "INAPP_PURCHASE_ITEM_LIST";
    private final static String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private final static String RESPONSE_INAPP_SIGNATURE_LIST  = "INAPP_DATA_SIGNATURE_LIST";
    private final static String RESPONSE_INAPP_PURCHASE_DATA   = "INAPP_PURCHASE_DATA";
    private final static String RESPONSE_INAPP_SIGNATURE       = "INAPP_DATA_SIGNATURE";

    private final static String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";

    /**
     * Key handed to Security.verifyPurchase to check each purchase signature in verifyPurchase.
     */
    private final static String RSAPublicKey                   =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Returns SKU details keyed by product guid; SKUs the service returns but the map does not
     * contain are dropped, and an empty map makes no service call and returns an empty map.
     */
    protected static Map<Long, BillingProduct> queryItems(Billing billing, Map<String, Long> storeIdToProductGuid) throws PurchaseException {
        try {
            Log.i(TAG, "Quering all available items");
            Map<Long, BillingProduct> result = new HashMap<Long, BillingProduct>();

            // Copies the keys into a mutable list because the bucket loop removes each SKU as it
            // is taken, and the loop ends when the list is empty.
            List<String> storeIds = new LinkedList<String>(storeIdToProductGuid.keySet());
            Log.i(TAG, "Going to request " + storeIds.size() + " products");
            ArrayList<String> storeIdsToRequest = new ArrayList<String>(BUCKET_SIZE);
            // we can't request more that 20 products in one request - we have to split it into more requests
            while (!storeIds.isEmpty()) {
                // The same bucket list is reused for every request, so it must be cleared before
                // refilling.
                storeIdsToRequest.clear();
                // fill the bucket
                for (Iterator<String> iterator = storeIds.iterator(); iterator.hasNext() && storeIdsToRequest.size() < BUCKET_SIZE;) {
                    // Example: 45 SKUs give buckets of 20, 20 and 5, so three getSkuDetails calls
                    // are made.
                    String storeId = iterator.next();
                    storeIdsToRequest.add(storeId);
                    iterator.remove();
                }
                // ask service
                Bundle skuDetailQuery = new Bundle();
                skuDetailQuery.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, storeIdsToRequest);
                Log.i(TAG, "Bundle size " + storeIdsToRequest.size());
                // getService() may block up to ten seconds on the first call while the connection
                // is pending, and it throws PurchaseException if billing is missing or
                // unsupported.
                Bundle response = billing.getService().getSkuDetails(3, ZenreLia.App.getContext().getPackageName(), ITEM_TYPE_INAPP, skuDetailQuery);
                int responseCode = getResponseCodeFromBundle(response);
                // A missing details list is treated as a failure even with an OK code; with an OK
                // code the mapping falls to the default BIILING_WRONG_RESPONSE branch.
                if (responseCode != BILLING_RESPONSE_RESULT_OK || !response.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                    throw BillingHelper.transformIntoPurchaseException(responseCode);
                }
                ArrayList<String> skuDetailsJsonList = response.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                if (skuDetailsJsonList != null) {
                    // transform response
                    for (String thisResponse : skuDetailsJsonList) {
                        try {
                            // A single unparsable details entry aborts the whole query, discarding
                            // any results already collected.
                            BillingProduct billingProduct = new BillingProduct(ITEM_TYPE_INAPP, thisResponse);
                            Long productGuid = storeIdToProductGuid.get(billingProduct.getSku());
                            if (productGuid != null) {
                                Log.i(TAG, "Received detail for parsed productGuid=" + productGuid + ": " + billingProduct);
                                result.put(productGuid, billingProduct);
                            }
                        } catch (JSONException e) {
                            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_JSON_FORMAT);
                        }
                    }
                }
            }
            return result;
        } catch (PurchaseException pe) {
            // Rethrown first so the generic catch below does not rewrap an already classified
            // PurchaseException as a general error.
            throw pe;
        } catch (RemoteException re) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE, re, "Error while quering items");
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while quering items");
        }
    }

    /**
     * Pages through owned in-app purchases and returns a data-plus-signature Bundle per product
     * guid. Any owned SKU that is not in the map is added to disabledStoreIds when that set is not
     * null.
     */
    protected static Map<Long, Bundle> queryPurchasedItems(Billing billing, Map<String, Long> storeIdToPorductGuid,
                                                         Set<String> disabledStoreIds) throws PurchaseException {
        try {
            Log.i(TAG, "Quering Purchased Items");
            Map<Long, Bundle> result = new HashMap<Long, Bundle>();
            // A null token requests the first page; each later request passes the token from the
            // previous response.
            String continuationToken = null;
            do {
                Log.d(TAG, "Calling getPurchases with continuation token: " + continuationToken);
                Bundle response = billing.getService().getPurchases(3, ZenreLia.App.getContext().getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int responseCode = getResponseCodeFromBundle(response);
                if (responseCode != BILLING_RESPONSE_RESULT_OK)
                    throw BillingHelper.transformIntoPurchaseException(responseCode);
                List<String> ownedSkus = response.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
                List<String> purchaseDataList = response.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                List<String> signatureList = response.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // All three lists must be present, because the loop below reads them as parallel
                // lists indexed by the same position.
                if (ownedSkus == null || purchaseDataList == null || signatureList == null)
                    throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Missing data in billing response");
                // Iterates by the size of the purchase data list, so the SKU and signature lists
                // must be at least as long.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String storeId = ownedSkus.get(i);
                    // The static test SKU is skipped, so it reaches neither the result nor
                    // disabledStoreIds.
                    if ("android.test.purchased".equals(storeId)) {
                        Log.i(TAG, "Skipping SKU " + storeId);
                        continue;
                    }
                    Long productGuid = storeIdToPorductGuid.get(storeId);
                    if (productGuid != null) {
                        // Builds the same two-key Bundle that handleActivityResult returns, so
                        // parsePurchase and verifyPurchase accept entries from either source.
                        Bundle purchaseData = new Bundle();
                        purchaseData.putString(RESPONSE_INAPP_PURCHASE_DATA, purchaseDataList.get(i));
                        purchaseData.putString(RESPONSE_INAPP_SIGNATURE, signatureList.get(i));
                        Log.i(TAG, "Received purchased item for parsed productGuid=" + productGuid + ": " + purchaseData);
                        // If two owned SKUs map to the same guid, the later one overwrites the
                        // earlier entry.
                        result.put(productGuid, purchaseData);
                    } else {
                        Log.w(TAG, storeId + "StoreId is not mapped ");
                        if (disabledStoreIds != null)
                            disabledStoreIds.add(storeId);
                    }
                }
                // A null or empty token ends the loop; any other value triggers another
                // getPurchases call.
                continuationToken = response.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));
            return result;
        } catch (PurchaseException pe) {
            throw pe;
        } catch (RemoteException re) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE, re, "Error while quering purchased items");
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while quering purchased items");
        }
    }

    /**
     * Turns a purchase Bundle from queryPurchasedItems or handleActivityResult into a
     * BillingPurchase; null input or a missing key fails with BIILING_WRONG_RESPONSE and
     * unparsable JSON fails with BIILING_WRONG_JSON_FORMAT.
     */
    protected static BillingPurchase parsePurchase(Bundle purchases) throws PurchaseException {
        try {
            if (purchases == null)
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Empty billing response");
            String data = purchases.getString(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = purchases.getString(RESPONSE_INAPP_SIGNATURE);
            if (data == null || signature == null)
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Missing data in billing response");
            try {
                return new BillingPurchase(ITEM_TYPE_INAPP, data, signature);
            } catch (JSONException je) {
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_JSON_FORMAT);
            }
        } catch (PurchaseException pe) {
            throw pe;
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while quering purchased items");
        }
    }

    /**
     * Checks the Bundle's signature against its purchase data; it returns normally on success and
     * throws BIILING_VERIFICATION_FAILURE when the check fails.
     */
    protected static void verifyPurchase(BillingPurchase billingPurchase, Bundle purchases) throws PurchaseException {
        try {
            if (purchases == null)
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Empty billing response");
            if (billingPurchase == null)
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Nullable purchase");
            // The signature is checked against the raw strings in the Bundle, not against the
            // parsed BillingPurchase passed alongside.
            String data = purchases.getString(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = purchases.getString(RESPONSE_INAPP_SIGNATURE);
            if (data == null || signature == null)
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Missing data in billing response");
            if (!Security.verifyPurchase(RSAPublicKey, data, signature)) {
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_VERIFICATION_FAILURE, "Purchase verification failure");
            }
            // An empty token is only logged here and does not fail verification; consume is where
            // an empty token is rejected.
            if (TextUtils.isEmpty(billingPurchase.getToken())) {
                Log.d(TAG, "BUG: empty/null token!");
                Log.d(TAG, "Purchase data: " + data);
            }
        } catch (PurchaseException pe) {
            throw pe;
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while quering purchased items");
        }
    }

    /**
     * Consumes an in-app purchase by its token; a non-OK response code is mapped through
     * transformIntoPurchaseException.
     */
    protected static void consume(Billing billing, BillingPurchase purchase) throws PurchaseException {
        // Checked before the try block, so this error reaches the caller directly rather than
        // through the rethrow path.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, "Only inapps items can be consumed");
        try {
            if (StringUtils.isEmpty(purchase.getToken()))
                throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_JSON_FORMAT, "token not returned for product " + purchase.getSku());
            int response = billing.getService().consumePurchase(3, ZenreLia.App.getContext().getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw BillingHelper.transformIntoPurchaseException(response);
        } catch (PurchaseException pe) {
            throw pe;
        } catch (RemoteException re) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE, re, "Error while consumig premium access");
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while consumig premium access");
        }
    }

    /**
     * Returns the PendingIntent the caller launches to start the purchase flow; extraData is
     * passed to getBuyIntent as its last argument.
     */
    public static PendingIntent createPurchaseIntent(Billing billing, String productId, String extraData) throws PurchaseException {
        try {
            Log.i(TAG, "Chci koupit produkt " + productId);
            Bundle response = billing.getService().getBuyIntent(3, ZenreLia.App.getContext().getPackageName(), productId, ITEM_TYPE_INAPP, extraData);
            int responseCode = getResponseCodeFromBundle(response);
            if (responseCode != BILLING_RESPONSE_RESULT_OK)
                throw BillingHelper.transformIntoPurchaseException(responseCode);
            // Read only after an OK code; the result comes back through handleActivityResult.
            return response.getParcelable(RESPONSE_BUY_INTENT);
        } catch (PurchaseException pe) {
            throw pe;
        } catch (RemoteException re) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE, re, "Error while quering purchased items");
        } catch (Exception any) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_GENERAL_ERROR, any, "Error while quering purchased items");
        }
    }

    /**
     * Unpacks the Intent returned by the purchase flow into the purchase Bundle format; a user
     * cancel arrives as response code 1 and becomes BIILING_USER_CANCELLED.
     */
    public static Bundle handleActivityResult(Intent data) throws PurchaseException {
        if (data == null)
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Unexpected purchase response");
        // Reads the code from the Intent extras using the same rules as Bundle responses, so a
        // missing code counts as OK.
        int responseCode = getResponseCodeFromIntent(data);
        if (responseCode != BILLING_RESPONSE_RESULT_OK)
            throw BillingHelper.transformIntoPurchaseException(responseCode);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Both values are required even when the code is OK, because verifyPurchase needs the
        // signature paired with the data.
        if (purchaseData == null || dataSignature == null)
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Missing data in billing response");
        Bundle result = new Bundle();
        result.putString(RESPONSE_INAPP_PURCHASE_DATA, purchaseData);
        result.putString(RESPONSE_INAPP_SIGNATURE, dataSignature);
        return result;
    }

    /**
     * Every branch throws the mapped exception itself, so callers that write throw in front of the
     * call never receive a return value.
     */
    private static PurchaseException transformIntoPurchaseException(int iabResult) throws PurchaseException {
        // verify errors
        if (iabResult == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_USER_CANCELLED, "User cancelled purchase: " + getResponseDesc(iabResult));
        }
        // A billing-unavailable response gives the same error as a RemoteException elsewhere in
        // this class, so callers handle both alike.
        if (iabResult == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE, "Billing not available: " + getResponseDesc(iabResult));
        }
        if (iabResult == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_ITEM_UNAVAILABLE, "Item unavailable: " + getResponseDesc(iabResult));
        }
        // Developer error, general error, item-not-owned and unknown codes all map to
        // BIILING_WRONG_RESPONSE and differ only in the message.
        if (iabResult == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Unexpected purchase response: " + getResponseDesc(iabResult));
        }
        if (iabResult == BILLING_RESPONSE_RESULT_ERROR) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Unexpected purchase response: " + getResponseDesc(iabResult));
        }
        if (iabResult == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            // Surfaced separately so a caller can treat an already-owned item differently from a
            // failed purchase.
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_ITEM_ALREADY_OWNED, "Alreadz owned product: " + getResponseDesc(iabResult));
        }
        if (iabResult == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Failure to consume since item is not owned: " + getResponseDesc(iabResult));
        }
        // Reached by any code not listed above, such as 2 or an OK code passed in by queryItems
        // when the details list is missing.
        throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Unexpected purchase response: " + getResponseDesc(iabResult));
    }

    /**
     * Accepts Integer or Long codes and narrows a Long to int; any other type throws
     * BIILING_WRONG_RESPONSE.
     */
    private static int getResponseCodeFromBundle(Bundle bundle) throws PurchaseException {
        Object responseCode = bundle.get(RESPONSE_CODE);
        if (responseCode == null) {
            // A missing response code is treated as OK, so a response without RESPONSE_CODE passes
            // every OK check in this class.
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Log.e(TAG, "Unexpected type for bundle response code. " + responseCode.getClass().getName());
            throw PurchaseException.of(eu.zenrelia.Error.BIILING_WRONG_RESPONSE, "Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    private static int getResponseCodeFromIntent(Intent intent) throws PurchaseException {
        return getResponseCodeFromBundle(intent.getExtras());
    }

    /**
     * Builds a readable "code:text" string for exception messages from two tables, one for service
     * codes and one for helper codes.
     */
    private static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        // Codes at or below the base use the helper table; example -1003 gives index -1000 -
        // (-1003) = 3, which is "-1003:Purchase signature verification failed".
        if (code <= BillingHelper.IABHELPER_ERROR_BASE) {
            int index = BillingHelper.IABHELPER_ERROR_BASE - code;
            // The helper table has 11 entries, so -1011 gives index 11, which is out of range and
            // falls to the unknown-helper message; the base -1000 itself gives index 0, the OK
            // entry.
            if (index >= 0 && index < iabhelper_msgs.length)
                return iabhelper_msgs[index];
            else
                return String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        // Covers negative codes above the base, such as -5, and service codes past 8, such as 9,
        // which both become "code:Unknown".
        if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        return iab_msgs[code];
    }

}
