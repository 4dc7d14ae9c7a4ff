/*
 * Holds a location as string fields and serializes it to a flat JSON string.
 */
package com.galvebex.healthaide.mine.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLocation {
    public String latitude;
    public String longitude;
    public String city;
    public String country;
    public String administrativeArea;
    public String subLocality;
    public String thoroughfare;

    /**
     * The country value is stored under the key "coutry", so readers must use that spelling; null
     * fields are dropped because JSONObject.put with null removes the key.
     */
    public String convertToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("coutry", country);
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        jsonObject.put("administrativeArea", administrativeArea);
        jsonObject.put("city", city);
        jsonObject.put("subLocality", subLocality);
        jsonObject.put("thoroughfare", thoroughfare);

        return jsonObject.toString();
    }
}
