/*
 * Keeps a per-user SQLite cache of received messages and serves it to a Cordova web layer through
 * CallbackContext. Data flows from POST requests to the server's time-windowed paging endpoint,
 * through Gson parsing, into insertDataToDb; it comes back out through cursor-to-map conversions
 * wrapped as JSONObject. One shared instance holds three things: the database handle, an in-memory
 * most-recently-used list of user ids that limits whose rows stay cached, and the message type
 * list fetched from the server. Each sync chain requests the next page while a page holds 50 or
 * more items, and ends with a callback, a cache read or a JavaScript notification.
 * getLatestMessage fetches the type list itself when userLogin has not filled it yet.
 */
package cn.com.alnevex.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.alnevex.database.ICarMessageInfo;
import cn.com.alnevex.database.MessageCenterDBHelper;
import cn.com.alnevex.database.MessageTypeInfo;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.application.IMUserApplication;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MessageCenterManager {

    /**
     * Opened once in the constructor and used by every query, insert, update and delete in this
     * class.
     */
    private SQLiteDatabase dataBase;

    /**
     * User ids in most-recently-written order, front first. It lives only in memory, so after a
     * process restart it starts empty and eviction counts only users written since then.
     */
    private LinkedList<String> list = new LinkedList<>();

    private Context mContext;

    /**
     * createdAt values are parsed with this pattern and compared as text against times formatted
     * with it. Because the fields are zero-padded and run from year down to second, text order
     * matches time order for "createdAt < ?" and "ORDER BY createdAt".
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Sent as actionType on every server request made by this class.
     */
    private static final String RECEIVE_ACTION_TYPE = "2";
    private static final int EACH_PAGE_NUM = 200;
    /**
     * Passed to callbackContext.error when no cached row matches or the requested page starts past
     * the last matching row.
     */
    private static final int NO_MORE_DATA_CODE = 101;
    /**
     * Sent only by refreshHttpData when reading, parsing or storing a response throws.
     */
    private static final int REQUEST_ERROR = 102;

    /**
     * Returned as hasUnReadMessage by buildLatestMessage, and also used by queryLatestMesage as
     * the readStatus value that selects already-read rows.
     */
    private static final int HAS_UNREAD_MESSAGE = 1;
    /**
     * Returned as hasUnReadMessage, and used by queryLatestMesage as the readStatus value that
     * selects unread rows.
     */
    private static final int NO_UNREAD_MESSAGE = 0;

    private static final int FIRE_CACHE_NUM = 2000;
    /**
     * How many distinct users keep cached rows: when a sixth user's data is written, every row of
     * the least recently written user is deleted.
     */
    private int CACHE_USER_SIZE = 5;

    private static MessageCenterManager ourInstance;

    /**
     * Creates the instance lazily. The context from the first call is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    public static MessageCenterManager getInstance(Context cxt) {
        if (ourInstance == null) {
            ourInstance = new MessageCenterManager(cxt);
        }
        return ourInstance;
    }

    private MessageCenterManager(Context mContext) {
        this.mContext = mContext;
        // Opening the writable database here means every later method works against the same
        // handle, including calls made from OkHttp callback threads.
        dataBase = new MessageCenterDBHelper(mContext).getWritableDatabase();
    }

    /**
     * Returns now minus one calendar month in epoch milliseconds. This is the oldest point any
     * sync window starts from and the cutoff for deletOutData. Calendar clamps the day when the
     * previous month is shorter.
     */
    private long getPreMonthTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, -1);// -1 为前一个月, -2 为前2个月,以此类推
        return cal.getTimeInMillis();
    }

    /**
     * Public entry for paged reads of one message type from the cache only, with no server
     * request. pageIndex is 1-based.
     */
    public synchronized void requestDataFromCache(String token, String userId, String
            messageType, int pageIndex, int pageNum, final CallbackContext callbackContext) {
        RequestObject object = new RequestObject(token, userId, messageType, pageIndex, pageNum);
        requestDataFromCacheInternal(object, callbackContext);
    }

    private void requestDataFromCacheInternal(RequestObject param, final CallbackContext
            callbackContext) {
        // Example: pageIndex 2 and pageNum 15 give startIndex 15 and endIndex 30, so cursor rows
        // 15 to 29 are wanted.
        int startIndex = (param.pageIndex - 1) * param.pageNum;
        int endIndex = param.pageIndex * param.pageNum;
        // Matches non-deleted rows of this user whose type path starts with messageType, newest
        // first. A % or _ inside messageType acts as a LIKE wildcard.
        Cursor c = dataBase.query("message_center", null,
                "infoTypeFullPath LIKE ? and trackUserId = ? and delFlag = ?",
                new String[]{param.messageType + "%", param.userId, "0"}, null, null,
                "createdAt DESC");
        int count = c == null ? 0 : c.getCount();
        // The whole page fits inside the matching rows, so the inclusive range startIndex to
        // endIndex - 1 is converted directly.
        if (endIndex <= count) {
            JSONObject jsonObject = transDataToJson(c, startIndex, endIndex - 1);
            c.close();
            callbackContext.success(jsonObject);
        } else {
            if (count <= 0) {
                if (c != null) c.close();
                callbackContext.error(NO_MORE_DATA_CODE);
            } else {
                // Partial last page. Example: count 20 with rows 15 to 30 wanted gives lastIndex
                // 20, so rows 15 to 19 are returned. When startIndex equals count, the range is
                // empty and success is sent with an empty data array instead of NO_MORE_DATA_CODE.
                if (startIndex <= count) {
                    int lastIndex = endIndex > count ? count : endIndex;
                    JSONObject jsonObject = transDataToJson(c, startIndex, lastIndex - 1);
                    c.close();
                    callbackContext.success(jsonObject);
                } else {
                    c.close();
                    callbackContext.error(NO_MORE_DATA_CODE);
                }
            }
        }
    }

    /**
     * Stores one server page in a single transaction. CONFLICT_IGNORE means a row rejected by the
     * table's constraints is skipped and the stored row is kept. The method then prunes this
     * user's old rows and updates the recently-used list, which may evict another user.
     */
    private synchronized void insertDataToDb(ICarMessageInfo.MesageInfo[] content, String userId) {
        try {
            dataBase.beginTransaction();
            for (ICarMessageInfo.MesageInfo info : content) {
                ContentValues values = new ContentValues();
                values.put("id", info.id);
                values.put("createdAt", info.createdAt);
                values.put("updatedAt", info.updatedAt);
                values.put("createdBy", info.createdBy);
                values.put("updatedBy", info.updatedBy);
                values.put("trackUserId", info.trackUserId);
                values.put("stubId", info.stubId);
                values.put("realReceiverId", info.realReceiverId);
                values.put("actionType", info.actionType);
                values.put("readStatus", info.readStatus);
                values.put("infoStatus", info.infoStatus);
                values.put("infoTypeFullPath", info.infoTypeFullPath);
                values.put("infoTypeFullName", info.infoTypeFullName);
                values.put("infoTypeImg", info.infoTypeImg);
                values.put("infoTypeName", info.infoTypeName);
                values.put("jumpParam", info.jumpParam);
                values.put("infoTypeId", info.infoTypeId);
                values.put("content", info.content);
                values.put("senderId", info.senderId);
                values.put("fromSystem", info.fromSystem);
                values.put("senderName", info.senderName);
                values.put("summary", info.summary);
                values.put("title", info.title);
                values.put("titleImg", info.titleImg);
                values.put("delFlag", info.delFlag);
                dataBase.insertWithOnConflict("message_center",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Reached only if every insert succeeded. Any exception skips it, so endTransaction
            // rolls back the whole page. The exception is swallowed, and the caller continues as
            // if the page had been stored.
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            dataBase.endTransaction();
        }
        //删除一个月之前的数据
        deletOutData(userId);
        //按最近使用顺序保留若干用户的数据，超出的最久未用用户的数据全部删除
        list.remove(userId);
        // Together with the remove just before it, this moves the user to the front without
        // duplicates. Example: [a,b,c,d,e] and a write for f gives [f,a,b,c,d,e], so e is removed
        // and all of e's rows are deleted.
        list.addFirst(userId);
        if (list.size() > CACHE_USER_SIZE) {
            String list_id = list.removeLast();
            // Deletes every row of the evicted user, including rows from the last month and rows
            // flagged as deleted.
            deletAllUserData(list_id);
        }
    }

    /**
     * Deletes all cached rows of one user, one id at a time, while iterating a cursor over them.
     * An exception stops the loop silently, so earlier deletes stay applied, and the cursor is
     * closed in finally.
     */
    private void deletAllUserData(String userId) {
        Cursor cursor = null;
        String id = null;
        try {
            cursor = dataBase.query("message_center", null, "trackUserId = ? ",
                    new String[]{userId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    dataBase.delete("message_center", "id = ? ", new String[]{id});
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Deletes this user's rows created more than one calendar month ago. The cutoff is formatted
     * with TIME_FORMAT and compared as text, so rows whose createdAt uses a different layout may
     * compare unexpectedly. Errors are swallowed.
     */
    private void deletOutData(String userId) {
        Cursor cursor = null;
        String id;
        try {
            long time = getPreMonthTime();
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            //一个月以前的时间
            String preMonthTime = format.format(time);
            // Only the user's rows older than the cutoff are read. Their ids are then deleted
            // individually in the loop below.
            cursor = dataBase.query("message_center", null,
                    "trackUserId = ? and createdAt < ? ", new String[]{userId,
                            preMonthTime},
                    null, null, "createdAt ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    dataBase.delete("message_center", "id=?", new String[]{id});
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Turns the inclusive cursor range startIndex to lastIndex into {"data":[...]}, with one map
     * per row. Callers keep lastIndex below the row count and close the cursor themselves.
     * JSONObject.wrap converts the map into a JSONObject and the list into a JSONArray. delFlag is
     * not copied into the output.
     */
    private JSONObject transDataToJson(Cursor cursor, int startIndex, int lastIndex) {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList();
        for (int i = startIndex; i <= lastIndex; i++) {
            cursor.moveToPosition(i);

            Map<String, Object> messageInfo = new HashMap<>();
            messageInfo.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
            messageInfo.put("createdAt", cursor.getString(cursor
                    .getColumnIndexOrThrow("createdAt")));
            messageInfo.put("updatedAt", cursor.getString(cursor
                    .getColumnIndexOrThrow("updatedAt")));
            messageInfo.put("createdBy", cursor.getString(cursor
                    .getColumnIndexOrThrow("createdBy")));
            messageInfo.put("updatedBy", cursor.getString(cursor
                    .getColumnIndexOrThrow("updatedBy")));
            messageInfo.put("trackUserId", cursor.getString(cursor
                    .getColumnIndexOrThrow("trackUserId")));
            messageInfo.put("stubId", cursor.getString(cursor
                    .getColumnIndexOrThrow("stubId")));
            messageInfo.put("realReceiverId", cursor.getString(cursor
                    .getColumnIndexOrThrow("realReceiverId")));
            // actionType, readStatus and infoStatus are read as ints. Every other column is read
            // as a string, matching how buildMessageFromCursor fills the same fields.
            messageInfo.put("actionType", cursor.getInt(cursor
                    .getColumnIndexOrThrow("actionType")));
            messageInfo.put("readStatus", cursor.getInt(cursor
                    .getColumnIndexOrThrow("readStatus")));
            messageInfo.put("infoStatus", cursor.getInt(cursor
                    .getColumnIndexOrThrow("infoStatus")));
            messageInfo.put("infoTypeFullPath", cursor.getString(cursor
                    .getColumnIndexOrThrow("infoTypeFullPath")));
            messageInfo.put("infoTypeFullName", cursor.getString(cursor
                    .getColumnIndexOrThrow("infoTypeFullName")));
            messageInfo.put("infoTypeImg", cursor.getString(cursor
                    .getColumnIndexOrThrow("infoTypeImg")));
            messageInfo.put("infoTypeName", cursor.getString(cursor
                    .getColumnIndexOrThrow("infoTypeName")));
            messageInfo.put("jumpParam", cursor.getString(cursor
                    .getColumnIndexOrThrow("jumpParam")));
            messageInfo.put("infoTypeId", cursor.getString(cursor
                    .getColumnIndexOrThrow("infoTypeId")));
            messageInfo.put("content", cursor.getString(cursor
                    .getColumnIndexOrThrow("content")));
            messageInfo.put("senderId", cursor.getString(cursor
                    .getColumnIndexOrThrow("senderId")));
            messageInfo.put("fromSystem", cursor.getString(cursor
                    .getColumnIndexOrThrow("fromSystem")));
            messageInfo.put("senderName", cursor.getString(cursor
                    .getColumnIndexOrThrow("senderName")));
            messageInfo.put("summary", cursor.getString(cursor
                    .getColumnIndexOrThrow("summary")));
            messageInfo.put("title", cursor.getString(cursor
                    .getColumnIndexOrThrow("title")));
            messageInfo.put("titleImg", cursor.getString(cursor
                    .getColumnIndexOrThrow("titleImg")));
            list.add(messageInfo);
        }
        map.put("data", list);
        return (JSONObject) JSONObject.wrap(map);
    }

    /**
     * Syncs one message type from the server for this user, then answers from the cache with page
     * 1 of 15 rows. The window starts at the newest cached createdAt of that type, but no earlier
     * than one month ago, and ends now.
     */
    public synchronized void refreshCacheData(String token, String userId, String
            messageType, final CallbackContext callbackContext) {
        try {
            // There is no delFlag filter, so a newer message that was deleted locally still moves
            // the window start forward.
            Cursor cursor = dataBase.query("message_center", null,
                    "infoTypeFullPath LIKE ? and trackUserId = ? ", new String[]{messageType + "%",
                            userId}, null, null, "createdAt DESC");
            long endTime = System.currentTimeMillis();
            long startTime = getPreMonthTime();
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            long maxTime = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String maxValue = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"));
                try {
                    maxTime = format.parse(maxValue).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: if the newest cached row is ten days old, the window starts at that
                // row's time. If it is forty days old, or createdAt fails to parse so maxTime
                // stays 0, the window starts one month back.
                if (maxTime >= startTime) {
                    startTime = maxTime;
                }
            }
            cursor.close();
            refreshHttpData(token, userId, messageType, format.format(startTime), format.format
                    (endTime), 1, callbackContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of up to 50 messages of messageType in the fixed window startTime to
     * endTime, stores it, and recurses with page + 1 while pages are full. The chain always ends
     * by answering callbackContext from the cache, except that a processing exception is answered
     * with REQUEST_ERROR.
     */
    private void refreshHttpData(String token, String userId, String messageType, String
            startTime, String endTime, final int page, final CallbackContext callbackContext) {
        // The base URL comes from the application reached through MainActivity's static instance,
        // so that activity must exist when this runs.
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication())
                .getBaseUrl();
        String url = baseUrl + "/appserver/api/information/pageReceiverInfoByTime";
        OkHttpClient client = new OkHttpClient();
        // The limit of 50 sent here matches the >= 50 check that decides whether another page is
        // requested.
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("actionType", RECEIVE_ACTION_TYPE)
                .add("trunkFullPath", messageType)
                .add("startTime", startTime)
                .add("endTime", endTime)
                .add("page", page + "")
                .add("limit", 50 + "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread. callbackContext is answered
        // from that thread, and insertDataToDb locks the instance there.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the caller still gets data: the first 15 cached rows of
                // this type.
                RequestObject object = new RequestObject(token, userId, messageType, 1, 15);
                requestDataFromCacheInternal(object, callbackContext);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    Gson gson = new Gson();
                    ICarMessageInfo messageInfo = gson.fromJson(body, ICarMessageInfo.class);
                    if (messageInfo != null && messageInfo.status_code == 0 &&
                            messageInfo.data != null && messageInfo.data.content != null &&
                            messageInfo.data.content.length > 0) {
                        insertDataToDb(messageInfo.data.content, userId);
                        // A full page means more may follow. Example: 120 new messages arrive as
                        // pages of 50, 50 and 20, and only after the third page is the cache read
                        // and returned.
                        if (messageInfo.data.content != null && messageInfo
                                .data.content.length >= 50) {
                            refreshHttpData(token, userId, messageType, startTime, endTime, page +
                                    1, callbackContext);
                        } else {
                            RequestObject object = new RequestObject(token, userId, messageType,
                                    1, 15);
                            requestDataFromCacheInternal(object, callbackContext);
                        }
                    } else {
                        // A non-zero status_code, missing data or an empty page ends the chain
                        // with the cached first page instead of an error.
                        RequestObject object = new RequestObject(token, userId, messageType, 1, 15);
                        requestDataFromCacheInternal(object, callbackContext);
                    }
                } catch (Exception e) {
                    // A null body, malformed JSON or a runtime error while storing ends the chain
                    // with REQUEST_ERROR and no cached data.
                    callbackContext.error(REQUEST_ERROR);
                }
            }
        });
    }

    /**
     * Soft-deletes messages by setting delFlag to "1". Every cache read filters on delFlag "0", so
     * deleted rows disappear from pages, latest-message results and unread counts. Each id is
     * updated separately without a transaction, so updates made before a failing id stay applied.
     * Only SQLException is caught.
     */
    public synchronized void deleteMessage(String ids, CallbackContext callbackContext) {
        try {
            if (!TextUtils.isEmpty(ids)) {
                // A comma-separated list: "a,,b" yields an empty id that matches no row, and an id
                // with no row simply updates nothing. Success is still reported in both cases.
                String[] array = ids.split(MULTY_MESSAGE_SIGN);
                for (String id : array) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("delFlag", MESSAGE_STATUS_DELETE);
                    dataBase.update("message_center", contentValues,
                            "id =? ", new String[]{id});
                }
                callbackContext.success();
            } else {
                LogUtil.d("delete = 请输入正确的id");
                callbackContext.error("请输入正确的id");
            }
        } catch (SQLException e) {
            LogUtil.d("delete = 删除失败" + ids);
            callbackContext.error("删除失败");
        }
    }

    /**
     * Marks the listed ids as read in the local cache only, with one update per id. An unknown id
     * updates zero rows and success is still sent. The next sync can bring no change back, because
     * inserts ignore existing rows.
     */
    public synchronized void markAsRead(String ids, final CallbackContext callbackContext) {
        try {
            if (!TextUtils.isEmpty(ids)) {
                String[] array = ids.split(MULTY_MESSAGE_SIGN);
                //这里只是本地的标记完成并没有传回服务器进行标记
                for (String id : array) {
                    ContentValues contentValues = new ContentValues();
                    // readStatus 1 is the read value. The unread queries look for 0, so these rows
                    // stop counting as unread.
                    contentValues.put("readStatus", 1);
                    int result = dataBase.update("message_center", contentValues,
                            "id =? ", new String[]{id});
                    LogUtil.d("update = " + result + "   id = " + id);
                }
                callbackContext.success();
            } else {
                LogUtil.d("update = 请传入正确的id");
                callbackContext.error("请传入正确的id");
            }
        } catch (SQLException e) {
            LogUtil.d("update = 更新失败  id = " + ids);
            callbackContext.error("更新失败");
        }
    }

    /**
     * Chooses between syncing all types from the server before answering and answering straight
     * from the cache. Both branches end in buildLatestMessage.
     */
    private void getLatestMessageInternal(String token, String userId, boolean needRererh,
                                          CallbackContext callbackContext) {
        if (needRererh) {
            refreshAllCacheData(token, userId, callbackContext);
        } else {
            buildLatestMessage(userId, callbackContext);
        }
    }

    /**
     * Needs the type list, since results are grouped by type. If the list is empty, it is fetched
     * first and the request continues from that callback.
     */
    public synchronized void getLatestMessage(String token, String userId, boolean needRererh,
                                              CallbackContext callbackContext) {
        if (mMessageTypeinfoList.size() > 0) {
            getLatestMessageInternal(token, userId, needRererh, callbackContext);
        } else {
            requestMessageTypeTrunks(token, userId, needRererh, callbackContext);
        }
    }

    /**
     * Loads the type list from the server, then continues the latest-message request whatever
     * happens. On failure the list stays as it was, so it may still be empty and the caller then
     * receives an empty data array.
     */
    private void requestMessageTypeTrunks(final String token, final String userId, final
    boolean needRererh,final CallbackContext callbackContext) {
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication())
                .getBaseUrl();
        String url = baseUrl + "/appserver/api/information/getInfoTypeDetails";
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("actionType", RECEIVE_ACTION_TYPE)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
                         @Override
                         public void onFailure(Call call, IOException e) {
                             getLatestMessageInternal(token, userId, needRererh, callbackContext);
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             String body = response.body().string();
                             try {
                                 JSONObject result = new JSONObject(body);
                                 JSONArray data = result.optJSONArray("data");
                                 // A missing "data" array makes addToMessageTypeList throw after
                                 // it has already cleared the list. The exception is swallowed
                                 // here.
                                 addToMessageTypeList(data);
                             } catch (Exception e) {
                             } finally {
                                 // Runs in finally, so the request continues whether or not
                                 // parsing succeeded.
                                 getLatestMessageInternal(token, userId, needRererh, callbackContext);
                             }
                         }
                     }
        );
    }

    /**
     * Returns a snapshot of the current type list as {"data":[...]}. The list is empty until a
     * type request has succeeded for the current user.
     */
    public synchronized JSONObject buildMessageTypeTrunks() {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList();
        for (MessageTypeInfo typeInfo : mMessageTypeinfoList) {
            Map<String, Object> messageType = new HashMap<>();
            messageType.put("receiverInformation", typeInfo.receiverInformation);
            messageType.put("fullCode", typeInfo.fullCode);
            messageType.put("nodeName", typeInfo.nodeName);
            messageType.put("fullName", typeInfo.fullName);
            messageType.put("infoTypeImg", typeInfo.infoTypeImg);
            messageType.put("nodeCode", typeInfo.nodeCode);
            list.add(messageType);
        }
        map.put("data", list);
        return (JSONObject) JSONObject.wrap(map);
    }

    /**
     * Replaces the whole type list with the server's entries. Missing keys become empty strings
     * through optString. The contains check uses MessageTypeInfo's equals to drop repeated
     * entries.
     */
    private synchronized void addToMessageTypeList(JSONArray data) throws JSONException {
        // Clearing first means a type no longer sent by the server disappears. A parse error
        // partway through leaves only the entries added before it.
        mMessageTypeinfoList.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            MessageTypeInfo messageTypeinfo = new MessageTypeInfo();
            messageTypeinfo.receiverInformation = object.optString("receiverInformation");
            messageTypeinfo.fullCode = object.optString("fullCode");
            messageTypeinfo.nodeName = object.optString("nodeName");
            messageTypeinfo.fullName = object.optString("fullName");
            messageTypeinfo.infoTypeImg = object.optString("infoTypeImg");
            messageTypeinfo.nodeCode = object.optString("nodeCode");
            if (!mMessageTypeinfoList.contains(messageTypeinfo)) {
                mMessageTypeinfoList.add(messageTypeinfo);
            }
        }
    }

    /**
     * For each known type, builds the type fields plus its latest cached message and an unread
     * flag, then sends {"data":[...]}. A type with no non-deleted cached message for this user is
     * left out entirely.
     */
    private synchronized void buildLatestMessage(String userId, CallbackContext callbackContext) {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList();
        for (MessageTypeInfo typeInfo : mMessageTypeinfoList) {
            ICarMessageInfo.MesageInfo messageInfo = queryLatestMesage(typeInfo, userId);
            if (messageInfo == null) {
                continue;
            }
            Map<String, Object> messageType = new HashMap<>();
            messageType.put("receiverInformation", typeInfo.receiverInformation);
            messageType.put("fullCode", typeInfo.fullCode);
            messageType.put("nodeName", typeInfo.nodeName);
            messageType.put("fullName", typeInfo.fullName);
            messageType.put("infoTypeImg", typeInfo.infoTypeImg);
            messageType.put("nodeCode", typeInfo.nodeCode);
            if (messageInfo != null) {
                // queryLatestMesage returns an unread message whenever the type has one. So
                // readStatus 0 here means the type has at least one unread message, not only that
                // its newest message is unread.
                if (messageInfo.readStatus == 0) {
                    messageType.put("hasUnReadMessage", HAS_UNREAD_MESSAGE);
                } else {
                    messageType.put("hasUnReadMessage", NO_UNREAD_MESSAGE);
                }
            } else {
                messageType.put("hasUnReadMessage", NO_UNREAD_MESSAGE);
            }
            if (messageInfo != null) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("id", messageInfo.id);
                messageMap.put("createdAt", messageInfo
                        .createdAt);
                messageMap.put("updatedAt", messageInfo
                        .updatedAt);
                messageMap.put("createdBy", messageInfo
                        .createdBy);
                messageMap.put("updatedBy", messageInfo
                        .updatedBy);
                messageMap.put("trackUserId", messageInfo
                        .trackUserId);
                messageMap.put("stubId", messageInfo
                        .stubId);
                messageMap.put("realReceiverId", messageInfo
                        .realReceiverId);
                messageMap.put("actionType", messageInfo
                        .actionType);
                messageMap.put("readStatus", messageInfo
                        .readStatus);
                messageMap.put("infoStatus", messageInfo
                        .infoStatus);
                messageMap.put("infoTypeFullPath", messageInfo
                        .infoTypeFullPath);
                messageMap.put("infoTypeFullName", messageInfo
                        .infoTypeFullName);
                messageMap.put("infoTypeImg", messageInfo
                        .infoTypeImg);
                messageMap.put("infoTypeName", messageInfo
                        .infoTypeName);
                messageMap.put("jumpParam", messageInfo
                        .jumpParam);
                messageMap.put("infoTypeId", messageInfo
                        .infoTypeId);
                messageMap.put("content", messageInfo
                        .content);
                messageMap.put("senderId", messageInfo
                        .senderId);
                messageMap.put("fromSystem", messageInfo
                        .fromSystem);
                messageMap.put("senderName", messageInfo
                        .senderName);
                messageMap.put("summary", messageInfo
                        .summary);
                messageMap.put("title", messageInfo
                        .title);
                messageMap.put("titleImg", messageInfo
                        .titleImg);
                messageType.put("messageInfo", messageMap);
            } else {
                messageType.put("messageInfo", "");
            }
            list.add(messageType);
        }
        map.put("data", list);
        JSONObject object = (JSONObject) JSONObject.wrap(map);
        // A null callback gets no answer, but the result is still built.
        if (callbackContext != null) callbackContext.success(object);
    }

    /**
     * Finds the message to show for one type. It prefers the newest unread non-deleted message;
     * only when there is none does it fall back to the newest read one. Example: an older unread
     * message and a newer read one give the older unread message.
     */
    private ICarMessageInfo.MesageInfo queryLatestMesage(MessageTypeInfo typeInfo, String userId) {
        // The type matches by prefix on fullCode, so a code also covers every path that starts
        // with it.
        String[] args = new String[]{userId, typeInfo.fullCode + "%",
                NO_UNREAD_MESSAGE + "", "0"};
        //优先查询未读的数据
        Cursor cursor = dataBase.query("message_center", null,
                "trackUserId = ? and infoTypeFullPath LIKE ? and readStatus = ? and delFlag = ?",
                args, null, null, "createdAt DESC");
        ICarMessageInfo.MesageInfo result = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = buildMessageFromCursor(cursor);
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            //如果未读没有数据则此处查询已读的数据
            args = new String[]{userId, typeInfo.fullCode + "%", HAS_UNREAD_MESSAGE + "", "0"};
            cursor = dataBase.query("message_center", null,
                    "trackUserId = ? and infoTypeFullPath LIKE ? and readStatus = ? and delFlag = ?",
                    args, null, null, "createdAt DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = buildMessageFromCursor(cursor);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies every column of the cursor's current row into a new message object. The caller must
     * position the cursor first and closes it afterwards.
     */
    private ICarMessageInfo.MesageInfo buildMessageFromCursor(Cursor cursor) {
        ICarMessageInfo.MesageInfo message = new ICarMessageInfo.MesageInfo();
        message.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        message.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"));
        message.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updatedAt"));
        message.createdBy = cursor.getString(cursor.getColumnIndexOrThrow("createdBy"));
        message.updatedBy = cursor.getString(cursor.getColumnIndexOrThrow("updatedBy"));
        message.trackUserId = cursor.getString(cursor.getColumnIndexOrThrow("trackUserId"));
        message.stubId = cursor.getString(cursor.getColumnIndexOrThrow("stubId"));
        message.realReceiverId = cursor.getString(cursor.getColumnIndexOrThrow
                ("realReceiverId"));
        message.actionType = cursor.getInt(cursor.getColumnIndexOrThrow("actionType"));
        message.readStatus = cursor.getInt(cursor.getColumnIndexOrThrow("readStatus"));
        message.infoStatus = cursor.getInt(cursor.getColumnIndexOrThrow("infoStatus"));
        message.infoTypeFullPath = cursor.getString(cursor.getColumnIndexOrThrow
                ("infoTypeFullPath"));
        message.infoTypeFullName = cursor.getString(cursor.getColumnIndexOrThrow
                ("infoTypeFullName"));
        message.infoTypeImg = cursor.getString(cursor.getColumnIndexOrThrow("infoTypeImg"));
        message.infoTypeName = cursor.getString(cursor.getColumnIndexOrThrow("infoTypeName"));
        message.jumpParam = cursor.getString(cursor.getColumnIndexOrThrow("jumpParam"));
        message.infoTypeId = cursor.getString(cursor.getColumnIndexOrThrow("infoTypeId"));
        message.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        message.senderId = cursor.getString(cursor.getColumnIndexOrThrow("senderId"));
        message.fromSystem = cursor.getString(cursor.getColumnIndexOrThrow("fromSystem"));
        message.senderName = cursor.getString(cursor.getColumnIndexOrThrow("senderName"));
        message.summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        message.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        message.titleImg = cursor.getString(cursor.getColumnIndexOrThrow("titleImg"));
        message.delFlag = cursor.getString(cursor.getColumnIndexOrThrow("delFlag"));
        return message;
    }

    /**
     * Like refreshCacheData but for all of the user's types. The window starts at the user's
     * newest cached createdAt, but no earlier than one month ago. Any exception thrown before the
     * request starts is swallowed.
     */
    private void refreshAllCacheData(String token, String userId, final CallbackContext
            callbackContext) {
        try {
            Cursor cursor = dataBase.query("message_center", null,
                    "trackUserId = ? ", new String[]{userId},
                    null, null, "createdAt DESC");
            long endTime = System.currentTimeMillis();
            long startTime = getPreMonthTime();
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            long maxTime = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String maxValue = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"));
                try {
                    maxTime = format.parse(maxValue).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (maxTime >= startTime) {
                    startTime = maxTime;
                }
            }
            cursor.close();
            refreshAllHttpData(token, userId, format.format(startTime), format.format(endTime), 1,
                    callbackContext);
        } catch (Exception e) {
        }
    }

    /**
     * Pages through all message types of the user, because no trunkFullPath is sent. It stores
     * each page and recurses while pages are full. Every outcome, including failure and
     * exceptions, ends in buildLatestMessage, so the caller always gets cached results.
     */
    private void refreshAllHttpData(String token, String userId, String startTime, String endTime,
                                    final int page, final CallbackContext callbackContext) {
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication())
                .getBaseUrl();
        String url = baseUrl + "/appserver/api/information/pageReceiverInfoByTime";
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("actionType", RECEIVE_ACTION_TYPE)
                .add("startTime", startTime)
                .add("endTime", endTime + "")
                .add("page", page + "")
                .add("limit", 50 + "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                buildLatestMessage(userId, callbackContext);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    Gson gson = new Gson();
                    ICarMessageInfo messageInfo = gson.fromJson(body, ICarMessageInfo.class);
                    if (messageInfo != null && messageInfo.status_code == 0 &&
                            messageInfo.data != null && messageInfo.data.content != null &&
                            messageInfo.data.content.length > 0) {
                        insertDataToDb(messageInfo.data.content, userId);
                        if (messageInfo.data.content != null && messageInfo
                                .data.content.length >= 50) {
                            refreshAllHttpData(token, userId, startTime, endTime, page + 1,
                                    callbackContext);
                        } else {
                            buildLatestMessage(userId, callbackContext);
                        }
                    } else {
                        buildLatestMessage(userId, callbackContext);
                    }
                } catch (Exception e) {
                    // Errors also fall back to whatever the cache already holds.
                    buildLatestMessage(userId, callbackContext);
                }
            }
        });
    }

    /**
     * Separator for the id lists taken by deleteMessage and markAsRead.
     */
    private static final String MULTY_MESSAGE_SIGN = ",";
    /**
     * Stored into delFlag by deleteMessage. Reads select rows with the "0" value below.
     */
    private static final String MESSAGE_STATUS_DELETE = "1";
    private static final String MESSAGE_STATUS_DELETE_NO = "0";
    private static final String MESSAGE_STATUS_READ = "1";
    /**
     * readStatus value counted as unread by queryUnReadMessage.
     */
    private static final String MESSAGE_STATUS_NOT_READ = "0";


    /**
     * Static, so it is shared by the process and compared in userLogin to tell whether the user
     * changed.
     */
    private static String mCurrentUserId = "";

    /**
     * Clears the cached type list only when the user changes, then always refetches types and
     * syncs this user's messages in the background. Nothing is returned. The result reaches the
     * web page as a notifyUnReadMessage script call.
     */
    public synchronized void userLogin(String token, String userId) {
        if (!mCurrentUserId.equals(userId)) {
            mCurrentUserId = userId;
            mMessageTypeinfoList.clear();
        }
        preMessageTypeTrunks(token, userId);
    }

    /**
     * Refreshes the type list, then starts the background message sync. A network failure stops
     * here, with no sync and no notification. An empty or missing "data" array leaves the current
     * list unchanged.
     */
    private void preMessageTypeTrunks(final String token, String userId) {
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication())
                .getBaseUrl();
        String url = baseUrl + "/appserver/api/information/getInfoTypeDetails";
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("actionType", RECEIVE_ACTION_TYPE)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject result = new JSONObject(body);
                    JSONArray data = result.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        addToMessageTypeList(data);
                    }
                } catch (Exception e) {

                } finally {
                    // Runs in finally, so the sync starts even when the type response cannot be
                    // parsed.
                    preRequestOrRefreshData(token, userId);
                }
            }
        });
    }

    /**
     * 请求或者更新数据
     *
     * @param userId
     */
    private void preRequestOrRefreshData(String token, String userId) {
        // Window start follows the same rule as refreshAllCacheData: the newest cached createdAt
        // of this user, but no earlier than one month ago.
        Cursor cursor = dataBase.query("message_center", null,
                "trackUserId = ? ", new String[]{userId},
                null, null, "createdAt DESC");
        long endTime = System.currentTimeMillis();
        long startTime = getPreMonthTime();
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        long maxTime = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String maxValue = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"));
            try {
                maxTime = format.parse(maxValue).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (maxTime >= startTime) {
                startTime = maxTime;
            }
        }
        cursor.close();
        // Starts paging at 1 with the window fixed for the whole chain, so later pages stay
        // consistent.
        preHttpRefreshData(token, userId, format.format(startTime), format.format
                (endTime), 1);
    }

    /**
     * 请求或者更新数据
     *
     * @param startTime
     * @param endTime
     * @param page
     */
    private void preHttpRefreshData(final String token, final String userId, String startTime,
                                    String endTime, final int page) {
        // Pages have no CallbackContext. The result goes to the web page only through
        // MainActivity.execScript.
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication())
                .getBaseUrl();
        String url = baseUrl + "/appserver/api/information/pageReceiverInfoByTime";
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("actionType", RECEIVE_ACTION_TYPE)
                .add("startTime", startTime)
                .add("endTime", endTime + "")
                .add("page", page + "")
                .add("limit", 50 + "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure on any page reports 0 unread, even if the cache holds unread
                // messages.
                MainActivity.instance().execScript("javascript:notifyUnReadMessage('" + 0 + "')");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    Gson gson = new Gson();
                    ICarMessageInfo messageInfo = gson.fromJson(body, ICarMessageInfo.class);
                    // An empty first page, a non-zero status_code or an exception sends no
                    // notification at all. So when there are no new messages, the page receives no
                    // count from this chain.
                    if (messageInfo != null && messageInfo.status_code == 0 &&
                            messageInfo.data != null && messageInfo.data.content != null &&
                            messageInfo.data.content.length > 0) {
                        insertDataToDb(messageInfo.data.content, userId);
                        if (messageInfo.data.content != null && messageInfo
                                .data.content.length >= 50) {
                            // The window stays fixed while pages are full, in the same way as
                            // refreshHttpData.
                            preHttpRefreshData(token, userId, startTime, endTime, page + 1);
                        } else {
                            //这里通知h5有多少没读消息
                            int unReadCount = queryUnReadMessage(userId);
                            // The count covers all of the user's unread, non-deleted cached rows,
                            // not only the new ones.
                            MainActivity.instance().execScript("javascript:notifyUnReadMessage" +
                                    "('" + unReadCount + "')");
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Counts this user's unread, non-deleted rows across all types by taking the cursor's row
     * count. A null cursor gives 0.
     */
    private int queryUnReadMessage(String userId) {
        //获取用户所有的未读消息
        String[] args = new String[]{userId, MESSAGE_STATUS_NOT_READ, MESSAGE_STATUS_DELETE_NO};
        Cursor cursor = dataBase.query("message_center", null,
                "trackUserId = ? and readStatus = ? and delFlag = ?",
                args, null, null, "createdAt DESC");
        int unReadCount = 0;
        if (cursor != null) {
            unReadCount = cursor.getCount();
            cursor.close();
        }
        return unReadCount;
    }

    /**
     * h5 查询没有阅读的信息
     * @param userId
     * @param callbackContext
     */
    public void getUnReadMessage(String userId, CallbackContext callbackContext) {
        // Reads the cache only, with no server request, and is not synchronized with the sync
        // paths.
        int unReadCount = queryUnReadMessage(userId);
        callbackContext.success(unReadCount);
    }

    /**
     * Bundles the paging arguments for requestDataFromCacheInternal. Every fallback in
     * refreshHttpData builds one with page 1 and 15 rows.
     */
    private static class RequestObject {
        String token;
        String userId;
        String messageType;
        int pageIndex;
        int pageNum;

        public RequestObject(String token, String userId, String messageType, int pageIndex, int
                pageNum) {
            this.token = token;
            this.userId = userId;
            this.messageType = messageType;
            this.pageIndex = pageIndex;
            this.pageNum = pageNum;
        }
    }

    /**
     * This list is shared by all users of the singleton. userLogin clears it when the user
     * changes. The methods that read or change it hold the instance lock.
     */
    private List<MessageTypeInfo> mMessageTypeinfoList = new ArrayList<>();

}
