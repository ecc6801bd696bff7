/*
 * Fetches the FAQ manifest, downloads the archive it points to into a cache file named by the URL
 * path, extracts it and saves the manifest's categories and articles. The stored version is
 * updated and faq_need_update cleared only when every step succeeds.
 */
package com.teldevo.support.service.task;

import com.teldevo.support.Support;
import com.teldevo.support.database.FaqDbManager;
import com.teldevo.support.fs.Cache;
import com.teldevo.support.fs.FAQDepot;
import com.teldevo.support.net.Request;

import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class FAQSyncTask extends Completable<Boolean> {

    private static final String TAG = "DaiKe";

    private static final String ENDPOINT = "/api/manifests/faq";

    public FAQSyncTask() {
        super();
    }

    public FAQSyncTask(OnCompleteListener<Boolean> listener) {
        super(listener);
    }

    @Override
    public Boolean execute() throws Exception {
        JSONObject response = Request.getInstance().get(ENDPOINT, null);

        if (response == null) {
            return false;
        }

        Cache cache = Cache.getInstance();
        URL url = new URL(response.getString("url"));
        String path = url.getPath();

        // The URL path becomes a cache file path, so a path with a ".." segment or a NUL character
        // is refused before anything is written.
        if (!isRelativeWithinBase(path)) {
            return false;
        }

        OutputStream os = cache.write(path);

        if (os == null) {
            return false;
        }

        boolean result;

        try {
            // The stream is closed in finally on every path, including the early false return
            // after a failed download.
            if (!Request.getInstance().download(url.toString(), os)) {
                return false;
            }

            result = FAQDepot.extractZip(path);

            if (result) {
                FaqDbManager manager = new FaqDbManager(Support.getContext());
                result = manager.saveCategoriesAndArticles(response);
            }
        } finally {
            os.close();
        }

        // Removed whether extraction and saving succeeded or not.
        cache.deleteFile(path);

        if (result) {
            cache.putInt("stored_faq_version", response.getInt("version"));
            cache.putBoolean("faq_need_update", false);
            FAQDepot.clear();
        }

        return result;
    }

    /**
     * Splits on both slash and backslash, so "/faq/../x.zip" and "/faq\..\x.zip" are rejected
     * while "/faq/v2/x.zip" passes; a segment such as "a..b" is not "..", so it is allowed.
     */
    private static boolean isRelativeWithinBase(String path) {
        if (path == null || path.indexOf('\0') >= 0) {
            return false;
        }

        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }

        return true;
    }
}
