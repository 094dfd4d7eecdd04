/*
 * Drives the elbeMexCommon plugin's message center actions through Page, the way the web page
 * calls them, against types and messages placed in the inherited backend object. Each test starts
 * from signIn, which resets the manager singleton, empties the backend's type list and registers a
 * random user whose token leads to an id. Helpers place messages with createdAt times counted back
 * from now. Other helpers call actions and decode the answers: ok asserts an OK status and parses
 * the JSON, cached turns error 101 into null, and ids lists the id of each data entry in order.
 */
package cn.com.alnevex.manager;

import android.content.ContentValues;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.alnevex.database.MessageCenterDBHelper;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message center jobs of elbeMexCommon, called as the page calls them, synced from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends WithBackend {
    /**
     * Milliseconds in a minute; message ages are given in minutes and turned into createdAt
     * strings through this.
     */
    private static final long MINUTE = 60000;
    private Page page;
    private String token, userId;

    /** A fresh manager (its database is the test's) and a signed-in user. */
    @Before
    public void signIn() throws Exception {
        // Clearing the static instance field makes the next use of MessageCenterManager build a
        // new manager, so no manager from an earlier test is reused.
        Field instance = MessageCenterManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The list is emptied because the login test compares the plugin's type list, entry by
        // entry, against exactly the types the test added.
        backend.messageCenter.types.clear();
        page = Page.start();
        String[] user = newUser();
        token = user[0];
        userId = user[1];
    }

    /** {token, id} of a new signed-in user. */
    private String[] newUser() throws Exception {
        // Phone, token and id are independent random UUIDs, so users never collide; the backend
        // resolves a token to a phone and the phone to the user record.
        String phone = UUID.randomUUID().toString(), token = UUID.randomUUID().toString(), id = UUID.randomUUID().toString();
        backend.users.put(phone, new JSONObject().put("id", id));
        backend.tokens.put(token, phone);
        return new String[]{token, id};
    }

    private static String time(long millis) {
        // Formats to whole seconds in the default time zone; messages made a minute apart
        // therefore always get distinct, correctly ordered times.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    private void type(String fullCode) throws Exception {
        // Every field is derived from the code, so the login test can check each one round-trips;
        // for code A, nodeCode is AN and infoTypeImg is A.png.
        backend.messageCenter.types.add(new JSONObject().put("fullCode", fullCode).put("nodeCode", fullCode + "N")
                .put("nodeName", "类型" + fullCode).put("fullName", "全部/" + fullCode).put("infoTypeImg", fullCode + ".png")
                .put("receiverInformation", "1"));
    }

    /** A message that the backend holds for user, minutesAgo old; returns its id. */
    private String message(String user, String path, long minutesAgo, int readStatus) throws Exception {
        String id = UUID.randomUUID().toString();
        // readStatus 0 is the unread state: the login test expects its 60 messages made with 0 to
        // be counted, and its message made with 1 not to be.
        backend.messageCenter.messages.add(new JSONObject().put("id", id).put("stubId", id).put("trackUserId", user)
                .put("createdAt", time(System.currentTimeMillis() - minutesAgo * MINUTE)).put("infoTypeFullPath", path)
                .put("actionType", 2).put("readStatus", readStatus).put("infoStatus", 0).put("title", "标题" + id)
                .put("delFlag", "0"));
        return id;
    }

    /** ids of count new unread messages of path, the first one newest. */
    private List<String> messages(String path, int count, long newestMinutesAgo) throws Exception {
        List<String> ids = new ArrayList<>();
        // Ages grow by one minute per index, so with newestMinutesAgo 10 they are 10, 11, 12 and
        // so on, making the list newest first, the order cache pages are expected in.
        for (int i = 0; i < count; i++) ids.add(message(userId, path, newestMinutesAgo + i, 0));
        return ids;
    }

    private PluginResult call(String action, Object... args) throws Exception {
        // The arguments become a JSON array, as the page passes them to the plugin.
        return page.answer("elbeMexCommon", action, args);
    }

    private JSONObject ok(String action, Object... args) throws Exception {
        PluginResult result = call(action, args);
        // The answer text is the assertion message, so a failed status shows what the plugin
        // replied.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private static List<String> ids(JSONObject answer) throws Exception {
        // Order is kept so that tests can compare against expected id lists position by position.
        JSONArray data = answer.getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getString("id"));
        return ids;
    }

    /** The cached page, or null when the cache answers NO_MORE_DATA_CODE 101. */
    private List<String> cached(String user, String type, int index, int size) throws Exception {
        // The token is always the signed-in test user's, even when user names another user.
        PluginResult result = call("requestDataFromCache", token, user, type, index, size);
        if (result.getStatus() == PluginResult.Status.ERROR.ordinal()) {
            // Any other error text fails here, so null means only the no-more-data case.
            assertEquals("101", result.getMessage());
            return null;
        }
        return ids(new JSONObject(result.getMessage()));
    }

    private int unread(String user) throws Exception {
        // The count comes back as a plain numeric string, not as JSON.
        return Integer.parseInt(call("getUnReadMessage", user).getMessage());
    }

    @Test
    public void userLoginSyncsEveryPageThenTellsUnreadCountAndKeepsTheTypes() throws Exception {
        type("A");
        type("B");
        // Sixty unread A messages, aged 10 to 69 minutes, must all be fetched; the read B message
        // is cached but not counted, and the other user's unread message must be left out
        // entirely.
        List<String> unread = messages("A", 60, 10);
        message(userId, "B", 5, 1);
        message(newUser()[1], "A", 5, 0);
        // Waiting for the status bar script first keeps it from landing as the last script while
        // the test waits for the unread notice.
        page.statusBarHeightTold();
        // call rather than answer: the result of userLogin is not read; the test waits for the
        // script it runs in the page.
        page.call("elbeMexCommon", "userLogin", token, userId);
        String told = "notifyUnReadMessage('" + unread.size() + "')";
        Page.waitFor(() -> script().endsWith(told));
        assertTrue(page.lastScript(), page.lastScript().endsWith(told));
        assertEquals(unread.size(), unread(userId));
        // Page one of size 100 over all types holds the 60 unread messages plus the read B one, 61
        // rows, and not the other user's message.
        assertEquals(unread.size() + 1, cached(userId, "", 1, 100).size());

        JSONArray types = ok("getMessageTypeTrunks").getJSONArray("data");
        // Same count and same order: each returned type is compared with the added type at the
        // same index.
        assertEquals(backend.messageCenter.types.size(), types.length());
        for (int i = 0; i < types.length(); i++) {
            JSONObject expected = backend.messageCenter.types.get(i), got = types.getJSONObject(i);
            for (String key : new String[]{"fullCode", "nodeCode", "nodeName", "fullName", "infoTypeImg", "receiverInformation"}) {
                assertEquals(key, expected.getString(key), got.getString(key));
            }
        }
    }

    /**
     * lastScript declares Exception, which a BooleanSupplier cannot throw, so it is rethrown
     * unchecked.
     */
    private String script() {
        try {
            return page.lastScript();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void getLatestMessageGivesEachTypeItsNewestUnreadElseNewestRead() throws Exception {
        type("A");
        type("B");
        type("C");
        // Path A/x falls under type A, so A's entry is this 10-minute unread message: the 5-minute
        // one is newer but read, and the 20-minute one is older.
        String unreadA = message(userId, "A/x", 10, 0);
        message(userId, "A", 5, 1);
        message(userId, "A", 20, 0);
        // B has only read messages, so its newest read one (7 minutes) stands for it with
        // hasUnReadMessage 0; type C has no messages and gets no entry.
        String readB = message(userId, "B", 7, 1);
        message(userId, "B", 8, 1);

        Map<String, JSONObject> latest = latest(true);
        assertEquals(new HashSet<>(Arrays.asList("A", "B")), latest.keySet());
        assertEquals(unreadA, latest.get("A").getJSONObject("messageInfo").getString("id"));
        assertEquals(1, latest.get("A").getInt("hasUnReadMessage"));
        assertEquals(readB, latest.get("B").getJSONObject("messageInfo").getString("id"));
        assertEquals(0, latest.get("B").getInt("hasUnReadMessage"));

        // A new unread B message shows only after a refresh: with refresh false the answer comes
        // from what was already synced.
        String newB = message(userId, "B", 1, 0);
        assertEquals(readB, latest(false).get("B").getJSONObject("messageInfo").getString("id"));
        JSONObject synced = latest(true).get("B");
        assertEquals(newB, synced.getJSONObject("messageInfo").getString("id"));
        assertEquals(1, synced.getInt("hasUnReadMessage"));
    }

    /** getLatestMessage's entries by fullCode. */
    private Map<String, JSONObject> latest(boolean refresh) throws Exception {
        JSONArray data = ok("getLatestMessage", token, userId, refresh).getJSONArray("data");
        Map<String, JSONObject> byType = new HashMap<>();
        for (int i = 0; i < data.length(); i++) byType.put(data.getJSONObject(i).getString("fullCode"), data.getJSONObject(i));
        return byType;
    }

    @Test
    public void requestDataFromCachePagesNewestFirst() throws Exception {
        // A messages are 1 to 20 minutes old and B ones 100 to 102, so across all types every A
        // row sorts before every B row.
        List<String> a = messages("A", 20, 1);
        List<String> b = messages("B", 3, 100);
        ok("refreshCacheData", token, userId, "");
        // Each row is type, page index counted from 1, page size and expected ids. With size 10,
        // A's page 3 starts at row 20, exactly the count, so it is empty but OK; page 4 starts
        // past the end and answers 101. An empty type means all types, and an unknown type answers
        // 101.
        Object[][] cases = {
                {"A", 1, 15, a.subList(0, 15)},
                {"A", 2, 15, a.subList(15, 20)},
                {"A", 3, 10, Collections.emptyList()},
                {"A", 4, 10, null},
                {"", 1, 30, concat(a, b)},
                {"Z", 1, 15, null},
        };
        for (Object[] c : cases) {
            assertEquals(Arrays.toString(c), c[3], cached(userId, (String) c[0], (int) c[1], (int) c[2]));
        }
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    @Test
    public void refreshCacheDataFetchesTheTypeFromTheNewestCachedAndAnswersPageOne() throws Exception {
        // Three A messages 30 to 32 minutes old and one B message; refreshing type A answers only
        // the A ones.
        List<String> first = messages("A", 3, 30);
        message(userId, "B", 1, 0);
        assertEquals(first, ids(ok("refreshCacheData", token, userId, "A")));

        // At 40 minutes this is older than the newest cached A row (30 minutes), so a refresh that
        // fetches from the newest cached time on never picks it up.
        String older = message(userId, "A", 40, 0);
        List<String> newer = messages("A", 16, 5);
        // Sixteen new rows plus three cached make 19; page one holds the first 15, newest first.
        List<String> expected = concat(newer, first).subList(0, 15);
        assertEquals(expected, ids(ok("refreshCacheData", token, userId, "A")));
        List<String> all = cached(userId, "", 1, 50);
        // Nineteen rows in the cache: the B message was never fetched, since every refresh here
        // named type A.
        assertEquals(newer.size() + first.size(), all.size());
        assertFalse(all.contains(older));
    }

    @Test
    public void markAsReadAndDeleteMessageHoldAcrossASync() throws Exception {
        // Five unread A messages aged 2 to 6 minutes, newest first.
        List<String> ids = messages("A", 5, 2);
        ok("refreshCacheData", token, userId, "A");

        // Several ids go as one comma-separated string.
        assertEquals(PluginResult.Status.OK.ordinal(), call("markAsRead", ids.get(1) + "," + ids.get(2)).getStatus());
        // Index 1 is both marked read and deleted, 0 is deleted while unread, and 2 is read but
        // kept.
        assertEquals(PluginResult.Status.OK.ordinal(), call("deleteMessage", ids.get(0) + "," + ids.get(1)).getStatus());
        // The local read and delete state must survive this resync: the page shows indexes 2 to 4,
        // and only 3 and 4 stay unread.
        ok("refreshCacheData", token, userId, "A");
        assertEquals(ids.subList(2, 5), cached(userId, "A", 1, 15));
        // Close-guard errors are counted before the unread query, so any new one would come from a
        // cursor that query leaves open.
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals(2, unread(userId));
        assertEquals("the count's cursor is closed", open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void emptyIdsAreRefused() throws Exception {
        // Each row is the action and the exact error text it must answer for an empty id string.
        String[][] cases = {{"deleteMessage", "请输入正确的id"}, {"markAsRead", "请传入正确的id"}};
        for (String[] c : cases) {
            PluginResult result = call(c[0], "");
            assertEquals(c[0], PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals(c[0], c[1], result.getStrMessage());
        }
    }

    @Test
    public void theSixthUserEvictsTheLeastRecentlyUsedUsersRows() throws Exception {
        // Six users, each with one unread A message of their own.
        List<String[]> users = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            users.add(newUser());
            message(users.get(i)[1], "A", 1, 0);
        }
        // Syncing users 0 to 4 and then 0 again leaves user 1 least recently used, so syncing user
        // 5 drops user 1's rows: every user counts 1 unread except user 1, who counts 0.
        for (int i = 0; i < 5; i++) sync(users.get(i));
        sync(users.get(0));
        sync(users.get(5));
        for (int i = 0; i < 6; i++) assertEquals("user " + i, i == 1 ? 0 : 1, unread(users.get(i)[1]));
    }

    /**
     * Syncs all types for one user with that user's own token.
     */
    private void sync(String[] user) throws Exception {
        ok("refreshCacheData", user[0], user[1], "");
    }

    @Test
    public void rowsOlderThanAMonthAreDroppedOnInsert() throws Exception {
        // A row 32 days old is written straight into the database, so it is in the cache without
        // any sync.
        ContentValues old = new ContentValues();
        old.put("id", "old");
        old.put("createdAt", time(System.currentTimeMillis() - 32L * 24 * 60 * MINUTE));
        old.put("trackUserId", userId);
        old.put("infoTypeFullPath", "A");
        old.put("readStatus", 0);
        old.put("delFlag", "0");
        new MessageCenterDBHelper(page.main).getWritableDatabase().insert("message_center", null, old);
        // Merely reading the cache keeps the old row.
        assertEquals(Collections.singletonList("old"), cached(userId, "A", 1, 15));

        String fresh = message(userId, "A", 1, 0);
        // The refresh inserts the fresh row, and inserting drops rows older than a month, so only
        // the fresh one remains.
        assertEquals(Collections.singletonList(fresh), ids(ok("refreshCacheData", token, userId, "A")));
    }

    @Test
    public void aFailedSyncAnswersFromTheCache() throws Exception {
        // Two A messages are cached; a third is then added on the backend only.
        List<String> cachedIds = messages("A", 2, 5);
        ok("refreshCacheData", token, userId, "A");
        message(userId, "A", 1, 0);
        // An unknown token makes the sync fail, yet the action still answers OK, with the cached
        // page and without the new message.
        assertEquals(cachedIds, ids(ok("refreshCacheData", "no-such-token", userId, "A")));
    }
}
