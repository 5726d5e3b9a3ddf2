/*
 * Holds the JSON text passed to the page script, together with the bid price of its single ad.
 * parse keeps the entries of the response's ads array whose unit_id equals the given id and whose
 * price is not null. It picks the highest price among them and rebuilds a copy of the response
 * whose ads array holds only that entry.
 */
package jp.lorlevik.fluctsdk.internal.webview.bid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Creative {
    public static final String TAG = "Creative";

    public final String json;
    public final int price;

    public Creative(String json, int price) {
        this.json = json;
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public String getJson() {
        return json;
    }

    /**
     * レスポンスのJSONをパースして、jsonと価格をInstance化する
     * @return nullの場合はcreatives中ににmediaIdと一致する広告が存在しなかったことを意味する
     */
    public static Creative parse(JSONObject response, final String mediaId) throws JSONException {
        // getJSONArray, getJSONObject and getString throw when ads or an entry's unit_id is
        // missing, so one malformed entry fails the whole parse.
        final JSONArray creatives = response.getJSONArray("ads");
        List<JSONObject> creativesWithPrice = new ArrayList<>();
        final int count = creatives.length();

        for (int i = 0; i < count; ++i) {
            JSONObject creative = creatives.getJSONObject(i);
            if (creative.getString("unit_id").equals(mediaId) &&
                    !creative.isNull("price")) {
                creativesWithPrice.add(creative);
            }
        }
        if (creativesWithPrice.size() == 0) {
            LorlevikInternalLog.d(TAG, "no creatives");
            return null;
        }

        // 最高価格のものを一件だけ返すため、ソートする
        if (creativesWithPrice.size() > 1) {
            Collections.sort(creativesWithPrice, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        // b minus a sorts prices in descending order: 120, 300, 80 becomes 300,
                        // 120, 80. Collections.sort is stable, so ties keep their response order
                        // and the earliest one wins.
                        return b.getInt("price") - a.getInt("price");
                    } catch (JSONException e) {
                        return 0;
                    }
                }
            });
        }

        // レスポンスのコピーを取ってから操作する
        JSONObject responseForJs = new JSONObject(response.toString());
        JSONObject creativeForJs = creativesWithPrice.get(0);
        responseForJs.remove("ads");
        JSONArray creativesForJs = new JSONArray();
        creativesForJs.put(creativeForJs);
        responseForJs.put("ads", creativesForJs);

        // getInt truncates a decimal price, so 150.7 becomes 150. The sort above compares the same
        // truncated values.
        int price = creativeForJs.getInt("price");

        LorlevikInternalLog.d(TAG, "success parse creative with price: %s", price);

        return new Creative(responseForJs.toString(), price);
    }
}
