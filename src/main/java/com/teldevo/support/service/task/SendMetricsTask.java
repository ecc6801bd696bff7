/*
 * Posts all queued metrics to the desk as one metrics array and deletes them only after the desk
 * accepts the request.
 */
package com.teldevo.support.service.task;

import com.teldevo.support.database.MetricDbManager;
import com.teldevo.support.net.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the waiting metrics in one request; those the desk took are deleted.
 */
public class SendMetricsTask extends Completable<Boolean> {

    private static final String ENDPOINT = "/api/metrics";

    @Override
    public Boolean execute() throws Exception {
        MetricDbManager manager = MetricDbManager.getInstance();
        Map<Long, JSONObject> metrics = manager.getMetrics();

        if (metrics.isEmpty()) {
            return true;
        }

        JSONArray array = new JSONArray();

        for (JSONObject metric : metrics.values()) {
            array.put(metric);
        }

        // On failure nothing is deleted, so the same metrics are sent again on the next run.
        if (Request.getInstance().post(ENDPOINT, new JSONObject().put("metrics", array)) == null) {
            return false;
        }

        // Deletes only the ids read above, so metrics put while the request was running stay
        // queued for the next run.
        for (long id : metrics.keySet()) {
            manager.deleteMetric(id);
        }

        return true;
    }
}
