// Stand-in for the Aliyun SLS Android producer's LogProducerClient
// (com.aliyun.sls.android.producer), which no registry here serves (nor its native library).
// Written from this project's calls: added logs wait in memory until a packet is full or the
// packet timeout passes, then one sender thread "sends" the batch: it checks the config the way
// a log service would (no endpoint/project/logstore -> 11, no access key -> 6), prints the batch
// to stdout instead of posting it anywhere, and tells the callback the result with the raw and
// deflated payload sizes. Failed batches stay queued and are tried again, with a growing delay,
// after a config or token reset; unauthorized ones are dropped when the config says so.
// destroyLogProducer has what is still queued sent at once, as the producer's destroy flushes
// its last batch, then stops the sender thread (a batch that fails then is given up).
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;

public class LogProducerClient {

    private static final long MAX_RETRY_DELAY_MS = 60 * 1000L;

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final Object lock = new Object();
    private final List<Entry> pending = new ArrayList<Entry>();
    private int pendingBytes = 0;
    private int failures = 0;
    private boolean destroyed = false;

    private static final class Entry {
        final long time;
        final Map<String, String> fields;
        final int bytes;

        Entry(long time, Map<String, String> fields, int bytes) {
            this.time = time;
            this.fields = fields;
            this.bytes = bytes;
        }
    }

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("LogProducerConfig is null");
        }
        this.config = config;
        this.callback = callback;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "sls-producer-sender");
        sender.setDaemon(true);
        sender.start();
    }

    // the sender thread sends what is still queued without waiting, then stops
    public void destroyLogProducer() {
        synchronized (lock) {
            destroyed = true;
            lock.notifyAll();
        }
    }

    public void addLog(Log log) {
        if (log == null) {
            return;
        }
        // a copy, so later changes by the caller do not reach the queued log
        Map<String, String> fields = new LinkedHashMap<String, String>(log.getContent());
        int bytes = 0;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            bytes += String.valueOf(field.getKey()).length() + String.valueOf(field.getValue()).length();
        }
        synchronized (lock) {
            if (pendingBytes + bytes > config.getMaxBufferLimit()) {
                System.out.println("[SLS stand-in] buffer full, log dropped: " + fields);
                return;
            }
            pending.add(new Entry(System.currentTimeMillis() / 1000, fields, bytes));
            pendingBytes += bytes;
            lock.notifyAll();
        }
    }

    private boolean packetFull() {
        return pending.size() >= config.getPacketLogCount() || pendingBytes >= config.getPacketLogBytes();
    }

    private long nextDelay() {
        long delay = Math.max(config.getPacketTimeout(), 0);
        for (int i = 0; i < failures && delay < MAX_RETRY_DELAY_MS; i++) {
            delay = Math.max(delay * 2, 1000);
        }
        return Math.min(delay, MAX_RETRY_DELAY_MS);
    }

    private void sendLoop() {
        while (true) {
            List<Entry> batch;
            try {
                synchronized (lock) {
                    while (pending.isEmpty() && !destroyed) {
                        lock.wait();
                    }
                    if (destroyed && pending.isEmpty()) {
                        return;
                    }
                    long deadline = System.currentTimeMillis() + nextDelay();
                    long remaining;
                    while (!destroyed && (failures > 0 || !packetFull())
                            && (remaining = deadline - System.currentTimeMillis()) > 0) {
                        lock.wait(remaining);
                    }
                    int count = Math.min(pending.size(), Math.max(config.getPacketLogCount(), 1));
                    batch = new ArrayList<Entry>(pending.subList(0, count));
                }
            } catch (InterruptedException e) {
                return;
            }
            send(batch);
            synchronized (lock) {
                if (destroyed && failures > 0) {
                    return;
                }
            }
        }
    }

    private void send(List<Entry> batch) {
        String reqId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String endpoint = config.getEndpoint();
        String project = config.getProject();
        String logstore = config.getLogstore();
        int result;
        String errorMessage;
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(project) || TextUtils.isEmpty(logstore)) {
            result = LogProducerResult.PARAMETERS_INVALID;
            errorMessage = "endpoint, project or logstore is empty";
        } else if (TextUtils.isEmpty(config.getAccessKeyId()) || TextUtils.isEmpty(config.getAccessKeySecret())) {
            result = LogProducerResult.SEND_UNAUTHORIZED;
            errorMessage = "no access key";
        } else {
            result = LogProducerResult.OK;
            errorMessage = "";
        }

        String payload = buildPayload(batch);
        byte[] raw = payload.getBytes(StandardCharsets.UTF_8);
        int compressed = deflatedSize(raw);
        if (result == LogProducerResult.OK) {
            System.out.println("[SLS stand-in] PutLogs " + project + "." + endpoint + "/logstores/" + logstore
                    + " reqId=" + reqId + " logs=" + batch.size() + " " + payload);
        }

        synchronized (lock) {
            boolean drop = result == LogProducerResult.OK
                    || (result == LogProducerResult.SEND_UNAUTHORIZED && config.getDropUnauthorizedLog() != 0);
            if (drop) {
                for (Entry entry : batch) {
                    pendingBytes -= entry.bytes;
                }
                pending.subList(0, batch.size()).clear();
            }
            failures = result == LogProducerResult.OK ? 0 : failures + 1;
        }
        if (callback != null) {
            callback.onCall(result, reqId, errorMessage, raw.length, compressed);
        }
    }

    private String buildPayload(List<Entry> batch) {
        try {
            JSONObject group = new JSONObject();
            group.put("__topic__", config.getTopic());
            group.put("__tags__", new JSONObject(config.getTags()));
            JSONArray logs = new JSONArray();
            for (Entry entry : batch) {
                JSONObject log = new JSONObject();
                log.put("__time__", entry.time);
                for (Map.Entry<String, String> field : entry.fields.entrySet()) {
                    log.put(String.valueOf(field.getKey()), field.getValue() == null ? "" : field.getValue());
                }
                logs.put(log);
            }
            group.put("__logs__", logs);
            return group.toString();
        } catch (Exception e) {
            return String.valueOf(batch.size());
        }
    }

    private static int deflatedSize(byte[] raw) {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[4096];
        int size = 0;
        while (!deflater.finished()) {
            size += deflater.deflate(buffer);
        }
        deflater.end();
        return size;
    }
}
