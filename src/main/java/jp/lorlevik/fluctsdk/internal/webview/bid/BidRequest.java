/*
 * Fetches one bid for a group and unit and reports the outcome to the Listener. request builds a
 * RequestTask from the factory, attaches a callback and starts it. A transport failure or
 * unreadable JSON becomes SERVER_ERROR. A readable body goes to handleResponse, which maps
 * adStatus 204 to NO_ADS and any other non-200 value to SERVER_ERROR. For 200 it asks
 * Creative.parse for the highest-priced matching ad, and reports NO_ADS when there is none.
 */
package jp.lorlevik.fluctsdk.internal.webview.bid;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.internal.http.RequestTask;
import jp.lorlevik.fluctsdk.internal.http.RequestTaskFactory;
import jp.lorlevik.fluctsdk.internal.http.Response;
import jp.lorlevik.fluctsdk.shared.MediaId;

import org.json.JSONException;
import org.json.JSONObject;

public class BidRequest {
    public static final String TAG = "BidRequest";

    public interface Listener {
        void onSucceeded(Creative creative);

        void onFailed(LorlevikErrorCode errorCode);
    }

    public final String groupId;
    public final String unitId;
    public final RequestTaskFactory requester;
    public final int width;
    public final int height;
    public final Listener listener;

    public BidRequest(String groupId, String unitId, int width, int height, RequestTaskFactory requester, Listener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.height = height;
        this.width = width;
        this.requester = requester;
        this.listener = listener;
    }

    public void request(final Context context) {
        // Height is passed in the argument before width, and both are converted to decimal strings
        // here.
        RequestTask client = this.requester.create(context, new MediaId(groupId, unitId), String.valueOf(height), String.valueOf(width));

        client.setCallback(new RequestTask.Callback() {
            @Override
            public void onSuccess(Response response, RequestTask.Attempt attempt) {
                try {
                    LorlevikInternalLog.d(TAG, "success request g: %s, u: %s", groupId, unitId);
                    // A JSONException thrown by the body parse or by Creative.parse lands in the
                    // catch below. It is reported as SERVER_ERROR, not NO_ADS.
                    handleResponse(response);
                } catch (JSONException e) {
                    LorlevikInternalLog.d(TAG, "invalid json, error: %s", e.toString());
                    listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Response response, Exception e, RequestTask.Attempt attempt) {
                LorlevikInternalLog.d(TAG, "failed request g: %s, u: %s", groupId, unitId);
                listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            }
        });

        client.execute();
    }

    public void handleResponse(Response response) throws JSONException {
        JSONObject responseMap = new JSONObject(response.getBody());
        // getInt throws JSONException when adStatus is missing or not numeric, and the request
        // callback turns that into SERVER_ERROR.
        int adStatus = responseMap.getInt("adStatus");

        if (adStatus == 204) {
            LorlevikInternalLog.d(TAG, "no ad");
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        }

        if (adStatus != 200) {
            LorlevikInternalLog.d(TAG, "invalid ad status, ad status: %s", adStatus);
            listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            return;
        }

        // unitId is compared with each ad's unit_id. A null result means no ad for this unit has a
        // non-null price.
        Creative creative = Creative.parse(responseMap, unitId);
        if (creative == null) {
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        }

        listener.onSucceeded(creative);
    }
}
