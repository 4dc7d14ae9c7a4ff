/*
 * Turns a diary-list response into entities by reading data.diarys. For each entry it copies id
 * and content, splits publishTime into a date string and a time string, and copies the type and
 * images arrays into string lists. A missing key or wrong type anywhere aborts the whole parse, so
 * the caller gets either every entry or null.
 */
package com.galvebex.healthaide.mine.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记解析类
 * 
 */
public class ParserFitnessDiary {

	public static List<FitnessDiaryEntity> parserfitnessdiaryList(
			JSONObject json_allObject) {
		try {
			JSONArray json_dataArray = json_allObject.getJSONObject("data").getJSONArray(
					"diarys");

			// An empty diarys array returns null rather than an empty list, which is the same
			// result as a parse failure.
			if (json_dataArray != null && json_dataArray.length() > 0) {
				List<FitnessDiaryEntity> fitnessDiaryEntityList = new ArrayList<FitnessDiaryEntity>();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Both formatters use the device time zone.
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");

				for (int i = 0; i < json_dataArray.length(); i++) {

					FitnessDiaryEntity fitnessDiaryEntity = new FitnessDiaryEntity();
					JSONObject json_fitnessDiaryObject = json_dataArray.getJSONObject(i);
					fitnessDiaryEntity.id = json_fitnessDiaryObject.getInt("id");
					fitnessDiaryEntity.content = json_fitnessDiaryObject
							.getString("content");
					long publishTime = json_fitnessDiaryObject
							.getLong("publishTime");
					// publishTime is in seconds and Date expects milliseconds, so a value of 3600
					// becomes 3600000, one hour past the epoch, before formatting.
					fitnessDiaryEntity.publishTime_new = simpleDateFormat
							.format(new Date(publishTime * 1000));
					fitnessDiaryEntity.time_hours = simpleDateFormat1
							.format(new Date(publishTime * 1000));
					JSONArray jsonArray = json_fitnessDiaryObject
							.getJSONArray("type");
					// The list is created before the array is read, so an entry whose arrays are
					// empty still gets a non-null, empty list.
					fitnessDiaryEntity.type_new = new ArrayList<String>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							fitnessDiaryEntity.type_new.add(jsonArray
									.getString(j));
						}
					}

					fitnessDiaryEntity.images_new = new ArrayList<String>();
					JSONArray jsonArray2 = json_fitnessDiaryObject
							.getJSONArray("images");
					if (jsonArray2 != null && jsonArray2.length() > 0) {
						for (int j = 0; j < jsonArray2.length(); j++) {
							fitnessDiaryEntity.images_new.add(jsonArray2
									.getString(j));
						}
					}

					fitnessDiaryEntityList.add(fitnessDiaryEntity);
				}
				return fitnessDiaryEntityList;
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
