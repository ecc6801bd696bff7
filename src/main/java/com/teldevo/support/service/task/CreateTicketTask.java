/*
 * Creates a support ticket by uploading a form with the user's details, cached properties, device
 * properties, tags and attached files, then stores the returned events and opens a chat on the new
 * ticket id. execute returns true only when the server sent a response.
 */
package com.teldevo.support.service.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.teldevo.support.Support;
import com.teldevo.support.database.TicketDbManager;
import com.teldevo.support.fs.Cache;
import com.teldevo.support.net.Request;
import com.teldevo.support.service.DaikeBackgroundService;
import com.teldevo.support.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CreateTicketTask extends Completable<Boolean> {

    private static final String ENDPOINT = "/api/tickets";

    private final String name;

    private final String email;

    private final String description;

    private final List<Uri> uris;

    private final Context context;

    public CreateTicketTask(
            Context context,
            String name,
            String email,
            String description,
            List<Uri> uris) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.description = description;
        this.uris = uris;
    }

    @Override
    public Boolean execute() throws Exception {
        Cache cache = Cache.getInstance();
        Map<String, Object> data = new HashMap<>();

        // Empty fields are left out rather than sent blank, while description is always sent, even
        // when null.
        if (!TextUtils.isEmpty(Support.appUid)) {
            data.put("user_id", Support.appUid);
        }

        if (!TextUtils.isEmpty(name)) {
            data.put("name", name);
        }

        if (!TextUtils.isEmpty(email)) {
            data.put("email", email);
        }

        data.put("description", description);

        String properties = cache.get("properties");

        // Sent as the raw cached string, and skipped when absent or an empty JSON object.
        if (!TextUtils.isEmpty(properties) && !"{}".equals(properties)) {
            data.put("properties", properties);
        }

        Map<String, String> deviceProperties = CommonUtils.prepareDeviceProperties();
        JSONObject deviceProperty = new JSONObject();

        for (String key : deviceProperties.keySet()) {
            deviceProperty.put(key, deviceProperties.get(key));
        }

        // Device properties travel as one JSON-encoded string, so two entries become a single
        // value like {"a":"1","b":"2"}.
        data.put("device_properties", deviceProperty.toString());
        List<String> tags = DaikeBackgroundService.getInstance().getTags();

        if (tags != null && !tags.isEmpty()) {
            // getTags returns null for no tags, otherwise a copy, so this loop reads a list
            // nothing else changes.
            String[] tagArray = new String[tags.size()];

            for (int i = 0; i < tags.size(); i++) {
                tagArray[i] = tags.get(i);
            }

            data.put("tags", tagArray);
        }

        Map<String, Uri> files = new HashMap<>();

        if (uris != null && !uris.isEmpty()) {
            for (Uri uri : uris) {
                // Each file's form field name is a random UUID, so duplicate uris do not overwrite
                // each other in the map.
                files.put(UUID.randomUUID().toString(), uri);
            }
        }

        JSONObject response = Request.getInstance().uploadBitmap(ENDPOINT, data, files);

        // A null response means failure; a reply without "id" makes getString throw, which
        // Completable passes to onException.
        if (response != null) {
            TicketDbManager manager = new TicketDbManager(context);
            manager.updateEvents(response);
            DaikeBackgroundService.startChatByIntent(response.getString("id"));
        }

        return response != null;
    }
}
