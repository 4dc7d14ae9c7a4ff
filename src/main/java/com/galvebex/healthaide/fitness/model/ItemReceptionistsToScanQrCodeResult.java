/*
 * Parses a scan result into user details, payment totals and a list of card records, each held in
 * its own Serializable type. parserList maps every element of a list array through parserData, so
 * each element needs its own userInfo, payInfo and nested list. The push handler also passes its
 * data object straight to parserData.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceptionistsToScanQrCodeResult extends JsonParserBase {

    public ItemReceptionistsToScanQrCodeResultUserInfo userInfo;
    public ItemReceptionistsToScanQrCodeResultPayInfo payInfo;
    public List<ItemReceptionistsToScanQrCodeResultCardRecord> cardRecords;


    public static List<ItemReceptionistsToScanQrCodeResult> parserList(JSONObject data) throws JSONException {
        JSONArray list = getJSONArray(data, "list");
        List<ItemReceptionistsToScanQrCodeResult> qrCodeResultList = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            qrCodeResultList.add(parserData(object));
        }
        return qrCodeResultList;
    }

    public static ItemReceptionistsToScanQrCodeResult parserData(JSONObject data) throws JSONException {
        ItemReceptionistsToScanQrCodeResult result = new ItemReceptionistsToScanQrCodeResult();
        // org.json's getJSONObject throws JSONException when userInfo or payInfo is absent, so
        // both are required, while the card list below is read through the inherited helper.
        JSONObject userInfo = data.getJSONObject("userInfo");
        ItemReceptionistsToScanQrCodeResultUserInfo resultUserInfo = new ItemReceptionistsToScanQrCodeResultUserInfo();
        resultUserInfo.userName = getString(userInfo, "name");
        resultUserInfo.userAvatar = getString(userInfo, "realavatar");
        resultUserInfo.userPhone = getString(userInfo, "phone");
        resultUserInfo.userCardNumber = getString(userInfo, "cardNumber");
        result.userInfo = resultUserInfo;
        JSONObject payInfo = data.getJSONObject("payInfo");
        ItemReceptionistsToScanQrCodeResultPayInfo resultPayInfo = new ItemReceptionistsToScanQrCodeResultPayInfo();
        resultPayInfo.lacksMoney = getDouble(payInfo, "lacksMoney");
        // The JSON key successMoney fills hasPayMoney, while lacksMoney keeps its name.
        resultPayInfo.hasPayMoney = getDouble(payInfo, "successMoney");
        result.payInfo = resultPayInfo;
        // The same key, list, holds card records here but whole results in parserList, so in a
        // list response the records sit one level deeper.
        JSONArray list = getJSONArray(data, "list");
        List<ItemReceptionistsToScanQrCodeResultCardRecord> cardRecords = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            ItemReceptionistsToScanQrCodeResultCardRecord cardRecord = new ItemReceptionistsToScanQrCodeResultCardRecord();
            cardRecord.cardRecordTitle = getString(object, "title");
            cardRecord.cardRecordSpendMoney = getDouble(object, "spendMoney");
            cardRecord.cardRecordOverMoney = getDouble(object, "overMoney");
            cardRecords.add(cardRecord);
        }
        result.cardRecords = cardRecords;
        return result;
    }
}
