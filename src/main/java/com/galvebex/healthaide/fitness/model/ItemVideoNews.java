/*
 * Parses the video post list from a response whose "cn" code must be 0; any other code throws a
 * JSONException carrying the server message. Each element of data.videoPostData becomes one entry
 * with its title, description, cover, links and video details. The parser does not set the
 * download fields, which keep their initial values.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.filedownload.DownloadStatus;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频更新列表
 */
public class ItemVideoNews extends JsonParserBase {

    public int id;
    public String title;
    public String content;
    public String image;
    public String newsUrl;
    public String videoUrl;
    public boolean isVideo;
    public String videoLength;              // 视频的总时间
    public String videoSize;                // 视频大小，为空时取""

    public BaseDownloadTask downloadTask;
    /**
     * Starts as notExist; parserList leaves this and the other download fields untouched.
     */
    public DownloadStatus downloadStatus = DownloadStatus.notExist;
    public long downloadSoFar;
    public long downloadTotal;

    public static List<ItemVideoNews> parserList(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int returnCode = jsonObject.getInt("cn");
        if (returnCode != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        jsonObject = jsonObject.getJSONObject("data");
        List<ItemVideoNews> list = new ArrayList<>();
        JSONArray activityJsonArray = jsonObject.getJSONArray("videoPostData");
        for (int i = 0; i < activityJsonArray.length(); i++) {
            ItemVideoNews news = new ItemVideoNews();
            JSONObject itemJsonObject = activityJsonArray.getJSONObject(i);
            news.id = getInt(itemJsonObject, "id");
            news.title = getString(itemJsonObject, "title");
            news.content = getString(itemJsonObject, "desc");
            news.image = getString(itemJsonObject, "cover");
            news.newsUrl = getString(itemJsonObject, "url");
            news.videoUrl = getString(itemJsonObject, "videoDownloadUrl");
            // Only a "videoView" value of 1 marks the entry as a video; any other value gives
            // false.
            news.isVideo = getInt(itemJsonObject, "videoView") == 1;
            news.videoLength = getString(itemJsonObject, "videoLast");
            news.videoSize = getString(itemJsonObject, "videoSize");
            // Null sizes become "", so code that reads videoSize does not need a null check.
            if (news.videoSize == null) {
                news.videoSize = "";
            }
            list.add(news);
        }
        return list;
    }
}
