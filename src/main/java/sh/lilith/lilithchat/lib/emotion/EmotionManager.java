/*
 * Loads the server's sticker configuration for the current user, keeps it in the emotions list,
 * and caches each sticker's unpacked image frames in a directory per user, per sticker and per
 * language. loadEmotionData fills the list through parseEmotions, which compares each sticker's
 * uuid with the version saved in StickerVersionStore and wipes the cache when they differ.
 * fetchEmotion then either returns the cached localized frames or downloads the sticker's zip
 * through needsDownload and downloadEmotion, unpacks it and lists the frames. Every lookup by name
 * depends on loadEmotionData having filled the list first.
 */
package sh.lilith.lilithchat.lib.emotion;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.session.UserSession;
import sh.lilith.lilithchat.common.network.NetworkClient;
import sh.lilith.lilithchat.common.network.ResponseCallback;
import sh.lilith.lilithchat.common.storage.StickerVersionStore;
import sh.lilith.lilithchat.common.storage.ZipUtils;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.thread.MainThreadRunner;
import sh.lilith.lilithchat.lib.log.AppLogger;
import sh.lilith.lilithchat.lib.util.DownloadHelper;
import sh.lilith.lilithchat.lib.util.FileUtil;
import sh.lilith.lilithchat.sdk.SdkConfig;

/**
 * 管理表情数据
 */

public class EmotionManager {

    // 构造函数私有，禁止外部实例化
    private EmotionManager() {

    }

    // 获取单例
    public static EmotionManager getInstance() {
        // The enum holder creates the single instance when the enum is first initialized, which
        // the JVM does once and thread-safely.
        return SingletonHolder.INSTANCE.getManager();
    }

    private enum SingletonHolder {
        INSTANCE;  // 单例

        private final EmotionManager manager;

        SingletonHolder() {
            manager = new EmotionManager();
        }

        private EmotionManager getManager() {
            return manager;
        }
    }

    public interface OnEmotionDataLoadListener {
        void onCompleted(int errorCode, String errorMessage, List<EmotionItem> emotionItems);
    }

    public interface ProgressListener {
        // 当前进度更新
        void onProgressUpdate(float progress);

        // 任务完成
        void onComplete(List<String> frames);

        // 错误
        void onError();
    }

    /**
     * The last successfully parsed sticker list. It is null until a load succeeds, and a later
     * failed load leaves it unchanged.
     */
    private List<EmotionItem> emotions;

    /**
     * Reads the uid of the current user, so a user must be signed in. The uid also keeps each
     * user's cache directories apart.
     */
    private long getUserId() {
        return UserSession.getInstance().getCurrentUser().uid;
    }

    // 加载服务端配置的表情信息
    public void loadEmotionData(final OnEmotionDataLoadListener callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient.post("/whmp/stickers.config", body.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMessage) {
                // On a non-zero errorCode the list is not replaced, so the callback receives the
                // previously loaded list, or null if there is none.
                if (errorCode == 0) {
                    emotions = parseEmotions(response);
                }
                if (callback != null) {
                    callback.onCompleted(errorCode, errorMessage, emotions);
                }
            }
        });
    }

    /**
     * Deletes cached frames only for stickers in the loaded list. Saved versions stay, so a later
     * fetch finds no locale frames and downloads the sticker again.
     */
    public void clearAllCache() {
        if (emotions != null && emotions.size() > 0) {
            for (EmotionItem emotion : emotions) {
                deleteCache(emotion.name);
            }
        }
    }

    /**
     * Builds one EmotionItem for each sticker object whose name passes isPlainName. A missing or
     * empty "stickers" array gives an empty list, not null. A sticker whose uuid changed gets its
     * new version saved and its cache deleted, and keeps null frame lists. The other stickers get
     * their frame lists read from disk.
     */
    private List<EmotionItem> parseEmotions(@Nullable JSONObject data) {
        List<EmotionItem> emotions = new ArrayList<>();
        if(data != null && data.has("stickers")) {
            JSONArray sticks = data.optJSONArray("stickers");
            if(sticks != null && sticks.length() != 0) {
                for(int i = 0; i < sticks.length(); i++) {
                    JSONObject emotion = sticks.optJSONObject(i);
                    if(emotion != null && isPlainName(emotion.optString("name"))) {
                        EmotionItem item = new EmotionItem();
                        {
                            item.name = emotion.optString("name");
                            item.uuid = emotion.optString("uuid");
                            item.gameId = emotion.optInt("game_id");
                            item.type = emotion.optInt("type");
                            item.lockType = emotion.optInt("lock_type");
                            item.status = emotion.optInt("status");
                            item.count = emotion.optInt("count");
                            item.coverUrl = emotion.optString("cover_url");
                            item.zipUrl = emotion.optString("zip_url");
                            item.urlPrefix = emotion.optString("url_prefix");
                            item.sort = emotion.optInt("sort");
                            // unlocked list
                            JSONArray list = emotion.optJSONArray("unlocked_list");
                            if(list != null && list.length() != 0) {
                                List<Integer> unlockedList = new ArrayList<>();
                                for(int j = 0; j < list.length(); j++) {
                                    // Each entry is cast to Integer, so the unlocked_list values
                                    // are expected to be JSON integers.
                                    Integer value = (Integer) list.opt(j);
                                    unlockedList.add(value);
                                }
                                item.unlockedList = unlockedList;
                            }
                        }
                        // 校验存储是否需要更新
                        if(needsUpdate(item.name, item.uuid)) {
                            // 存储最新的版本
                            StickerVersionStore.saveVersion(LilithChatInternal.getContext(), item.name, item.uuid);
                            // 删除本地过期的缓存数据
                            deleteCache(item.name);
                        } else {
                            // 如果不需要更新，则尝试加载缓存数据
                            {
                                // 加载本地化
                                item.localeFrames = listLocaleFiles(item.name);
                                // 加载英文版
                                item.englishFrames = listEnglishFiles(item.name);
                            }
                        }
                        emotions.add(item);
                    }
                }
            }
        }
        return emotions;
    }

    // 表情名称用作单级目录名，不能包含路径分隔符或指向上级目录
    private boolean isPlainName(String name) {
        // An empty name passes this check, since it has no separator and is neither "." nor "..".
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Returns true for an empty name. Otherwise it returns true only when the server version is
     * non-empty and differs from the stored one, so a sticker with an empty uuid never counts as
     * changed. Example: stored "a1" with server "b2" gives true, and server "" gives false.
     */
    private boolean needsUpdate(String name, String version) {
        if(TextUtils.isEmpty(name)) {
            return true;
        }
        final String current = StickerVersionStore.getVersion(LilithChatInternal.getContext(), name);
        return (!TextUtils.isEmpty(version) && !version.equals(current));
    }

    // 查找表情数据
    @Nullable
    private EmotionItem findEmotion(String name) {
        // Returns the first loaded sticker whose name matches exactly. Returns null when the list
        // is not loaded or nothing matches.
        if(emotions != null && !emotions.isEmpty()) {
            for (EmotionItem emotion : emotions) {
                if(!TextUtils.isEmpty(emotion.name) && emotion.name.equals(name)) {
                    return emotion;
                }
            }
        }
        return null;
    }

    // 校验是否需要下载
    private boolean needsDownload(String name) {
        // Returns false when the sticker is unknown or has no zip URL, and fetchEmotion then
        // reports whatever frames are on disk. parseEmotions has already saved the new version and
        // deleted the cache, so a changed sticker usually arrives here with no locale frames and
        // is downloaded through the else branch.
        EmotionItem item = findEmotion(name);
        if(item != null && !TextUtils.isEmpty(item.zipUrl)) {
            // 校验本地语言数据
            if(listLocaleFiles(name).size() > 0) {
                // Frames exist but the version changed after they were saved, so the stale
                // directory is removed before the new download.
                if(needsUpdate(item.name, item.uuid)) {
                    // 删除已经存在的目录
                    deleteCache(item.name);
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 获取英文版表情目录
    private File getEnglishDir(String name) {
        return getEmotionDir(name, "en");
    }

    // 获取本地化的表情目录
    private File getLocaleDir(String name) {
        return getEmotionDir(name, SdkConfig.getInstance().getLanguage());
    }

    private File getEmotionDir(String name, String locale) {
        // Builds emotion/<uid>/<name>/<locale>, for example emotion/42/wave/en for user 42. The
        // locale directory therefore sits next to the English one under the same sticker
        // directory.
        String path = formatString("emotion/%d/%s/%s", getUserId(), name, locale);
        return FileUtil.getFile(LilithChatInternal.getContext(), path);
    }

    // 列出英文版本的表情文件
    private List<String> listEnglishFiles(String name) {
        File dir = getEnglishDir(name);
        // 列出所有文件路径
        return listFramePaths(dir);
    }

    // 列出本地化的表情图片文件
    private List<String> listLocaleFiles(String name) {
        File dir = getLocaleDir(name);
        // 列出所有文件路径
        return listFramePaths(dir);
    }

    private String formatString(String pattern, Object... args) {
        if (TextUtils.isEmpty(pattern)) {
            return pattern;
        }
        // Locale.ENGLISH keeps %d digits in ASCII whatever the device language, and the "01" to
        // "09" frame prefixes depend on that. An empty or null pattern is returned unchanged.
        return String.format(Locale.ENGLISH, pattern, args);
    }

    /**
     * Collects frame files whose absolute path ends in ".png" or "gif" and orders them by their
     * leading number. A missing directory gives an empty list.
     */
    private List<String> listFramePaths(File dir) {
        List<String> files = new ArrayList<>();
        if(dir != null && dir.exists() && dir.isDirectory()) {
            File[] frames = dir.listFiles();
            if(frames != null && frames.length > 0) {
                for(File frame : frames) {
                    if(frame.exists()) {
                        String path = frame.getAbsolutePath();
                        if(!TextUtils.isEmpty(path)) {
                            if(path.endsWith(".png") || path.endsWith("gif")) {
                                files.add(path);
                            }
                        }
                    }
                }
            }
        }
        // 按序号排序文件
        List<String> filtered = new ArrayList<>();
        // Loops over each index from 1 up to the number of collected files. The prefix has two
        // digits below 10 ("01") and is plain from 10 up ("12"). A file whose number falls outside
        // that range, or is not zero-padded below 10, is not kept.
        int id = 0;
        while(id < files.size()) {
            int index = id + 1;
            String prefix;
            if(index < 10) {
                prefix = formatString("0%d", index);
            } else {
                prefix = formatString("%d", index);
            }
            for(int i = 0; i < files.size(); i++) {
                String frame = files.get(i);
                if(!TextUtils.isEmpty(frame)) {
                    // Android paths use "/", so this takes the bare file name.
                    int pos = frame.lastIndexOf("/") + 1;
                    if(pos < frame.length()) {
                        String name = frame.substring(pos);
                        if(!TextUtils.isEmpty(name)) {
                            // 取下划线或点之前的序号部分
                            String[] nameArray;
                            // Example: "03_smile.png" splits on "_" to "03", and "03.png" splits
                            // on "." to "03", so both match index 3. Files ["/d/02.png",
                            // "/d/01_a.png"] come out as ["/d/01_a.png", "/d/02.png"].
                            if(name.contains("_")) {
                                nameArray = name.split("_");
                            } else {
                                nameArray = name.split("[.]");
                            }
                            if(nameArray != null && nameArray.length > 0) {
                                if(prefix.equals(nameArray[0])) {
                                    if(!filtered.contains(frame)) {
                                        // 加入
                                        filtered.add(frame);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // id 自增
            id = index;
        }
        return filtered;
    }

    /**
     * Deletes the parent of each language directory, which is the whole emotion/<uid>/<name>
     * directory. The first deletion therefore also removes the English frames, and the second
     * check usually finds nothing.
     */
    private void deleteCache(String name) {
        File localeDir = getLocaleDir(name);
        if(localeDir.exists()) {
            FileUtil.deleteDirectory(localeDir.getParent());
        }
        File englishDir = getEnglishDir(name);
        if(englishDir.exists()) {
            FileUtil.deleteDirectory(englishDir.getParent());
        }
    }

    /**
     * The work runs through MainThreadRunner. Each failure path ends in progressListener.onError,
     * including an unknown sticker or a missing zip URL.
     */
    private void downloadEmotion(final String name, final ProgressListener progressListener) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                EmotionItem item = findEmotion(name);
                if(item != null && !TextUtils.isEmpty(item.zipUrl)) {
                    // 获取下载路径
                    final File dir = getLocaleDir(name);
                    // Keeps the URL segment from the last slash with the slash included, for
                    // example "/pack.zip". File(parent, child) joins it under the locale
                    // directory.
                    final String fileName = item.zipUrl.substring(item.zipUrl.lastIndexOf("/"));
                    final File file = new File(dir.getAbsolutePath(), fileName);
                    // A zip left from an earlier attempt is removed, so the download starts from a
                    // new empty file.
                    if(file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (progressListener != null) {
                            progressListener.onError();
                        }
                        return;
                    }
                    DownloadHelper.download(item.zipUrl, file, 1, new DownloadHelper.OnProgressUpdateListener() {
                        @Override
                        public void onProgressUpdate(long currentLen, long totalLen) {
                            // Gives a percentage from 0 to 100, for example 512 of 2048 bytes
                            // gives 25.0. With a totalLen of 0 the float division yields NaN or
                            // infinity instead of throwing.
                            float currentProgress = (float) currentLen / totalLen * 100f;
                            AppLogger.debug("emotionManager, downloadedBytes = " + currentLen + ", fileLength = " + totalLen + ", progress = " + currentProgress);
                            if (progressListener != null) {
                                progressListener.onProgressUpdate(currentProgress);
                            }
                        }

                        @Override
                        public void onComplete() {
                            // The finally block deletes the zip whether unzipping succeeds or
                            // fails, including after the early return.
                            try {
                                // 解压文件到当前所在的文件夹
                                ZipUtils.unzip(file.getAbsolutePath(), dir.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (progressListener != null) {
                                    progressListener.onError();
                                }
                                return;
                            } finally {
                                // 删除压缩文件
                                if (file.delete()) {
                                    AppLogger.debug("already delete file: %s", fileName);
                                }
                            }
                            // Frames are listed only from the locale directory, because the zip is
                            // unpacked there.
                            final List<String> files = listLocaleFiles(name);
                            if (progressListener != null) {
                                progressListener.onComplete(files);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            if (progressListener != null) {
                                progressListener.onError();
                            }
                        }
                    });
                } else {
                    if (progressListener != null) {
                        progressListener.onError();
                    }
                }
            }
        });
    } // downloadEmotion

    /**
     * When no download is needed, the listener is called directly and synchronously, so it must
     * not be null on that path. A download reports later through the posted runnable.
     */
    public void fetchEmotion(String name, ProgressListener progressListener) {
        // 检查是否要更新远程数据
        if (!needsDownload(name)) {
            progressListener.onComplete(listLocaleFiles(name));
        } else {
            downloadEmotion(name, progressListener);
        }
    }

}
