/*
 * Registers the device with the server and applies the reply to local state. execute writes the
 * given login data to Cache, then posts user and device details; if the reply names an ongoing or
 * last ticket, or the user id changed, processResult stores FAQ and avatar settings and starts or
 * stops chat. Otherwise local tickets are cleared and executeDeviceLogin decides between a second
 * request and just an FAQ sync. updateLoginRequest resends the same payload in the background and
 * ignores the reply.
 */
package com.teldevo.support.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.teldevo.support.Support;
import com.teldevo.support.bean.LoginData;
import com.teldevo.support.core.SupportInternal;
import com.teldevo.support.database.TicketDbManager;
import com.teldevo.support.fs.Cache;
import com.teldevo.support.net.Request;
import com.teldevo.support.service.DaikeBackgroundService;
import com.teldevo.support.service.worker.AsyncJob;
import com.teldevo.support.utils.CommonUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginTask extends Completable<Boolean> {

    private static final String FIELD_ONGOING_TICKET = "ongoing_ticket";

    private static final String FIELD_LAST_TICKET_ID = "last_ticket_id";

    private static final String ENDPOINT = "/api/devices";

    private final Context context;

    private final LoginData data;

    private final boolean forceLogin;

    public DeviceLoginTask(final Context context, LoginData data, boolean forceLogin) {
        this.context = context;
        this.data = data;
        this.forceLogin = forceLogin;
    }

    @Override
    public Boolean execute() throws Exception {
        Cache cache = Cache.getInstance();
        // Must run before the cache writes below, since it compares against the cached user id
        // they replace.
        boolean userChanged = userIdChanged();
        cache.put("user_id", data.getUserId());
        cache.put("name", data.getName());
        cache.put("email", data.getEmail());
        cache.putJson("properties", data.getProperties());
        JSONObject response = executeLoginRequest();

        if (response == null) {
            return false;
        }

        if (response.has(FIELD_ONGOING_TICKET) ||
                response.has(FIELD_LAST_TICKET_ID) || userChanged) {
            processResult(response);
            return true;
        } else {
            TicketDbManager ticketDbManager = new TicketDbManager(context);
            ticketDbManager.clear();
            cache.putBoolean("has_ongoing_ticket", false);
            cache.putBoolean("has_tickets", false);
            return executeDeviceLogin();
        }
    }

    /**
     * Reads name and email back from Cache, so it sends what execute just stored; user_id comes
     * from Support.appUid, not the cached user_id.
     */
    private JSONObject executeLoginRequest() throws Exception {
        Cache cache = Cache.getInstance();
        JSONObject request = new JSONObject();
        String uid = Support.appUid;
        String name = cache.get("name");
        String email = cache.get("email");

        if (!TextUtils.isEmpty(uid)) {
            request.put("user_id", uid);
        }

        if (!TextUtils.isEmpty(name)) {
            request.put("name", name);
        }

        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }

        Map<String, String> deviceProperties = CommonUtils.prepareDeviceProperties();

        for (String key : deviceProperties.keySet()) {
            request.put(key, deviceProperties.get(key));
        }

        JSONObject properties = Cache.getInstance().getJSONObject("properties");

        if (properties != null) {
            request.put("properties", properties);
        }

        return Request.getInstance().post(ENDPOINT, request);
    }

    /**
     * Same payload as executeLoginRequest, posted on a background job; a JSONException while
     * building it is only logged and nothing is sent.
     */
    public static void updateLoginRequest() {
        try {
            Cache cache = Cache.getInstance();
            JSONObject request = new JSONObject();
            String uid = Support.appUid;
            String name = cache.get("name");
            String email = cache.get("email");

            if (!TextUtils.isEmpty(uid)) {
                request.put("user_id", uid);
            }

            if (!TextUtils.isEmpty(name)) {
                request.put("name", name);
            }

            if (!TextUtils.isEmpty(email)) {
                request.put("email", email);
            }

            Map<String, String> deviceProperties = CommonUtils.prepareDeviceProperties();

            for (String key : deviceProperties.keySet()) {
                request.put(key, deviceProperties.get(key));
            }

            JSONObject properties = Cache.getInstance().getJSONObject("properties");

            if (properties != null) {
                request.put("properties", properties);
            }

            final JSONObject data = request;
            AsyncJob.build(new Runnable() {

                @Override
                public void run() {
                    Request.getInstance().post(ENDPOINT, data);
                }
            }).perform();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean executeDeviceLogin() throws Exception {
        updateCurrentUser();

        // From execute, has_ongoing_ticket has just been set to false, so only forceLogin or a
        // stale or unknown login time lead to a second request; skipping it still starts an FAQ
        // sync and counts as success.
        if (!forceLogin && !Cache.getInstance().getBoolean("has_ongoing_ticket")
                && !shouldRetransmission()) {
            DaikeBackgroundService.getInstance().syncFaq();
            return true;
        }

        JSONObject response = executeLoginRequest();

        if (response != null) {
            processResult(response);
        }

        return response != null;
    }

    /**
     * Example: a login 13 hours ago gives 13 and returns true, while 11 hours 59 minutes truncates
     * to 11 and returns false. A missing or unparsable timestamp also returns true.
     */
    private boolean shouldRetransmission() {
        String lastLoginTime = Cache.getInstance().get("device_logged_in_at");

        if (lastLoginTime == null) {
            return true;
        }

        try {
            Date lastLoginTimeDate = CommonUtils.parseISO8601(lastLoginTime);
            Date now = new Date();
            long hours = TimeUnit.HOURS.convert(now.getTime() - lastLoginTimeDate.getTime(),
                    TimeUnit.MILLISECONDS);
            return hours >= 12;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Check if user id changed
     *
     * @return Has user id changed
     */
    private boolean userIdChanged() {
        // A null new id counts as changed even when the cached id is null too, sending execute
        // down the processResult path; null data counts as unchanged.
        return data != null && (data.getUserId() == null ||
                !data.getUserId().equals(Cache.getInstance().get("user_id")));
    }

    /**
     * Null fields are deleted from Cache instead of stored, so older values do not remain.
     */
    private void updateCurrentUser() {
        if (data == null) {
            return;
        }

        Cache cache = Cache.getInstance();

        if (data.getUserId() != null) {
            cache.put("user_id", data.getUserId());
        } else {
            cache.delete("user_id");
        }

        if (data.getName() != null) {
            cache.put("name", data.getName());
        } else {
            cache.delete("name");
        }

        if (data.getEmail() != null) {
            cache.put("email", data.getEmail());
        } else {
            cache.delete("email");
        }
    }

    /**
     * Any missing faq, version, css or avatar key throws and ends the task through onException.
     * Storing the login time here is what shouldRetransmission later measures against.
     */
    private void processResult(JSONObject response) throws Exception {
        Cache cache = Cache.getInstance();
        int storedVersion = cache.getInt("stored_faq_version");

        // Example: stored version 3 and reply version 4 set faq_need_update; only FAQSyncTask
        // clears it again.
        if (storedVersion != response.getJSONObject("faq").getInt("version")) {
            cache.putBoolean("faq_need_update", true);
        }

        cache.put("app_avatar_url", response.getString("avatar"));
        cache.put("faq_css_url", response.getJSONObject("faq").getString("css"));

        Date now = new Date();
        cache.put("device_logged_in_at", CommonUtils.getISO8601(now));

        TicketDbManager ticketDbManager = new TicketDbManager(context);

        // An ongoing ticket wins over last_ticket_id; with neither, chat stops and local tickets
        // are cleared.
        if (response.has(FIELD_ONGOING_TICKET)) {
            JSONObject ongoingTicket = response.getJSONObject(FIELD_ONGOING_TICKET);
            cache.putBoolean("has_ongoing_ticket", true);
            cache.putBoolean("has_tickets", true);
            DaikeBackgroundService.startChatByIntent(ongoingTicket.getString("id"));
            SupportInternal.currentTicketId = ongoingTicket.getString("id");
        } else if (response.has(FIELD_LAST_TICKET_ID)) {
            cache.putBoolean("has_ongoing_ticket", false);
            cache.putBoolean("has_tickets", true);
            DaikeBackgroundService.startChatByIntent(response.getString("last_ticket_id"));
        } else {
            cache.putBoolean("has_ongoing_ticket", false);
            cache.putBoolean("has_tickets", false);
            DaikeBackgroundService.stopChatByIntent();
            ticketDbManager.clear();
        }

        // Runs after the flags above are written, so syncFaq sees any new faq_need_update.
        DaikeBackgroundService.getInstance().syncFaq();
    }
}
