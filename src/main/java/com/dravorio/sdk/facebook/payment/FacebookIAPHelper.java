/*
 * Wraps the Facebook gaming services in-app purchase library behind one shared helper. Each call
 * passes a DaemonRequest callback and relays the result to a listener as a code, a message and
 * parsed objects. init and getCatalog first wait for InAppPurchaseLibrary.onReady. getPurchases,
 * startPurchase and consumePurchase call the library directly and do not check isInit. The codes
 * used are 0 for success, 50001 for catalog failures, 53001 for purchase-list errors, 53003 for a
 * missing product id and 53005 for purchase or consume failures.
 */
package com.dravorio.sdk.facebook.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.dravorio.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookIAPHelper {

    public interface PZFBGetPurchasesListener {
        void onPurchasesResult(int errCode, String msg, List<FBPurchase> purchases);
    }

    public interface PZFBPurchaseListener {
        void onPurchaseFinished(int errCode, String msg, FBPurchase purchase);
    }

    public interface PZConsumeFBPurchaseListener {
        void onConsumeFBPurchaseFinished(int errCode, String msg, FBPurchase purchase);
    }

    public interface PZFBProductsListener {
        void onQueryAllProducts(int errCode, String msg, List<FBProductInfo> products);
    }


    private static final class FBIAPHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static FacebookIAPHelper INSTANCE = new FacebookIAPHelper();
    }

    private FacebookIAPHelper() {
    }

    public static FacebookIAPHelper getInstance() {
        return FBIAPHolder.INSTANCE;
    }

    /**
     * synchronized only covers the isInit check. isInit is set later by the async callback, so
     * each call made before the library is ready registers another onReady request.
     */
    public synchronized void init(final Context context) {
        if (isInit) {
            return;
        }

        InAppPurchaseLibrary.onReady(context, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                Logger.d("IAP onReady", "onCompleted=");

                JSONObject respObj = graphResponse.getJSONObject();
                // A response without a body leaves isInit false, so a later init call tries again.
                if (respObj == null) {
                    return;
                } else {
                    isInit = true;
                }
            }
        });
    }

    // NOTE: params not used
    public void getCatalog(final Context context, JSONObject params, final PZFBProductsListener listener) {
        Log.d("IAP localizedProducts", "getCatalog");
        // The catalog is requested only from inside the ready callback, so readiness is checked
        // again on every call.
        InAppPurchaseLibrary.onReady(context, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                Logger.d("IAP onReady", "onCompleted=");
                JSONObject respObj = graphResponse.getJSONObject();
                // When the ready response has no body, the method stops here and the listener is
                // never called.
                if (respObj == null) {
                    return;
                } else {
                    Logger.d("IAP onReady");
                }

                InAppPurchaseLibrary.getCatalog(context, new DaemonRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        Log.d("IAP getCatalog ", "onCompleted");
                        if (graphResponse.getError() == null) {
                            List<FBProductInfo> fbProductList = new ArrayList<FBProductInfo>();
                            JSONArray respArray = graphResponse.getJSONArray();

                            // An empty catalog is treated as a failure, not as a successful empty
                            // list.
                            if (respArray == null || respArray.length() == 0) {
                                if (listener != null) {
                                    listener.onQueryAllProducts(50001, "query failed", null);
                                }
                                return;
                            }

                            // Entries that fail to parse are skipped, so the list can be shorter
                            // than the array while the code is still 0.
                            for (int i = 0; i < respArray.length(); i++) {
                                try {
                                    fbProductList.add(new FBProductInfo(respArray.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (listener != null) {
                                listener.onQueryAllProducts(0, "Query success", fbProductList);
                            }

                        } else {
                            Logger.e("getCataLog", "Error");
                            if (listener != null) {
                                // The error code and message are joined with no separator; for
                                // example, code 100 and "Invalid" give "100Invalid".
                                listener.onQueryAllProducts(50001, graphResponse.getError().getErrorCode() + graphResponse.getError().getErrorMessage(), null);
                            }
                        }
                    }
                });
            }
        });
        // Logged as soon as the request is queued, before either callback has run.
        Log.d("IAP localizedProducts", "getCatalog end");
    }

    /**
     * params is not read. An error-free response without an array still reports code 0 with an
     * empty list.
     */
    public void getPurchases(final Context context, JSONObject params, final PZFBGetPurchasesListener listener) {
        InAppPurchaseLibrary.getPurchases(context, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

                if (graphResponse.getError() == null) {
                    JSONArray respArray = graphResponse.getJSONArray();
                    List<FBPurchase> list = new ArrayList<>();
                    if(respArray != null) {
                        for (int i = 0; i < respArray.length(); i++) {
                            try {
                                list.add(new FBPurchase(respArray.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onPurchasesResult(0, "query finished", list);
                    }
                    Logger.e("getPurchases", respArray != null ? respArray.toString() : "");

                } else {
                    if (listener != null) {
                        // On error the list is null, not empty.
                        listener.onPurchasesResult(53001, graphResponse.getError().getErrorCode() + graphResponse.getError().getErrorMessage(), null);
                    }
                }
            }
        });
    }

    public void startPurchase(final Context context, final String productId,
                              String developerPayload, final PZFBPurchaseListener listener) {

        try {
            // A null or empty product id is rejected with 53003 before the library is called.
            if (TextUtils.isEmpty(productId)) {
                if (listener != null) {
                    listener.onPurchaseFinished(53003, "params is not valid:productId is required", null);
                }
                return;
            }
        }catch (Throwable te){
            te.printStackTrace();
        }
        InAppPurchaseLibrary.purchase(context, productId, developerPayload, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                Logger.d("Purchase result graphResponse");
                // The error code and message are joined with a full-width colon.
                if (graphResponse.getError() != null) {
                    listener.onPurchaseFinished(53005, graphResponse.getError().getErrorCode() + "："
                            + graphResponse.getError().getErrorMessage(), null);
                    return;
                }

                // If there is no error and no body, the listener is never called.
                if (graphResponse.getJSONObject() != null) {
                    FBPurchase purchase = new FBPurchase(graphResponse.getJSONObject());
                    listener.onPurchaseFinished(0, "purchase success", purchase);
                }
            }
        });
    }


    /**
     * purchase must not be null, because its token is read at once. An empty token is reported as
     * 53005 without calling the library.
     */
    public void consumePurchase(Context context, final FBPurchase purchase, final PZConsumeFBPurchaseListener listener) throws JSONException {
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
            if (listener != null) {
                listener.onConsumeFBPurchaseFinished(53005, "consume failed", purchase);
            }
            return;
        }
        InAppPurchaseLibrary.consumePurchase(context, purchase.getPurchaseToken(), new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                // A non-empty response body means the consume did not succeed
                if (graphResponse.getJSONObject() != null && !graphResponse.getJSONObject().toString().equals("{}")) {
                    if (listener != null) {
                        listener.onConsumeFBPurchaseFinished(53005, "consumePurchase failed:" +
                                (graphResponse.getError() == null ? "" : graphResponse.getError().getErrorMessage()), purchase);
                    }
                } else {
                    if (listener != null) {
                        listener.onConsumeFBPurchaseFinished(0, "consume success", purchase);
                    }
                }
            }
        });
    }

    /**
     * Set to true only by init's ready callback. No code here ever resets it.
     */
    public boolean isInit = false;
}
