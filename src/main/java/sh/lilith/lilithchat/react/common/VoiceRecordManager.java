/*
 * Records voice messages and plays them back for the React Native chat UI, reporting each step to
 * JavaScript as "LLCRNAudioRecordManagerListener" events with a numeric type. The single instance
 * must receive a context through init before use. startRecord mutes music and requests the
 * microphone permission. Once it is granted, the recorder is prepared on a background
 * ActionQueueThread and the countdown starts back on the main thread. finishRecord stops, aborts
 * or interrupts depending on elapsed time, and the encode callback then reports the file path and
 * rounded duration. The recording flag, recordPath and recordStartTime are shared between the main
 * thread and the queue thread.
 */
package sh.lilith.lilithchat.react.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.ref.WeakReference;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.activities.IPermissionCheck;
import sh.lilith.lilithchat.common.util.ToastHelper;
import sh.lilith.lilithchat.lib.log.AppLogger;
import sh.lilith.lilithchat.lib.thread.ActionQueueThread;
import sh.lilith.lilithchat.lib.thread.MainThreadRunner;
import sh.lilith.lilithchat.lib.util.CommonUtils;
import sh.lilith.lilithchat.lib.util.FileUtil;
import sh.lilith.lilithchat.lib.voice.VoiceRecorder2;
import sh.lilith.lilithchat.pages.chat.voice.VoiceDownloader;
import sh.lilith.lilithchat.pages.chat.voice.VoicePlayHelper;
import sh.lilith.lilithchat.pojo.VoiceMessage;
import sh.lilith.lilithchat.react.util.ReactMapFactory;
import sh.lilith.lilithchat.sdk.SdkStrings;

public class VoiceRecordManager extends ReactContextHolder implements IPermissionCheck, VoiceRecorder2.RecordListener {
    private static final VoiceRecordManager instance = new VoiceRecordManager();

    /**
     * Runs for at most 60000 ms. It only records the elapsed time when it runs out, and cancelling
     * it in stopCountdown skips that.
     */
    private class RecordTimer extends CountDownTimer {
        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            recordDuration = System.currentTimeMillis() - recordStartTime;
        }
    }

    private ActionQueueThread actionQueue;
    private WeakReference<Context> contextRef;
    private VoiceRecorder2 voiceRecorder;
    private AudioManager audioManager;
    private RecordTimer recordTimer;
    private PermissionChecker permissionChecker;

    /**
     * 0 means no countdown is running, and finishRecord uses that to tell a recording that never
     * started from one that did.
     */
    private long recordStartTime = 0L;
    private long recordDuration = 0L;
    /**
     * Only markRecordCancel sets this. The queued stop and abort runnables and onEncodeResult
     * clear it, and startRecord refuses to begin while it is true.
     */
    private boolean recording = false;
    /**
     * Counts volume callbacks so that only one in eleven reaches JavaScript.
     */
    private int volumeTick = 0;
    /**
     * Cache file of the current recording. It is set in prepareRecorder, read when encoding
     * finishes and cleared in onEncodeResult.
     */
    private String recordPath;

    private VoiceRecordManager() {
    }

    public static VoiceRecordManager getInstance() {
        return instance;
    }

    /**
     * Must run before startRecord, which uses the permission checker created here. The context is
     * held weakly. The AudioManager is fetched only if that context is still alive, and without
     * one, muting is skipped.
     */
    public void init(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        this.voiceRecorder = new VoiceRecorder2(this);
        if (this.contextRef != null && this.contextRef.get() != null) {
            this.audioManager = (AudioManager) this.contextRef.get().getSystemService(Context.AUDIO_SERVICE);
        }
        this.permissionChecker = new IPermissionCheck.PermissionChecker(this);
        this.permissionChecker.resumeListen();
    }

    /**
     * 开录语音
     */
    public void startRecord() {
        if (!FileUtil.isSdCardMounted()) {
            ToastHelper.show("插入SD卡后方可录音");
            return;
        }
        if (this.recording) {
            ToastHelper.show("正在发送语音，请稍等...");
            return;
        }

        // Event 1 is sent before any playing voice is stopped and event 5 after. The recorder
        // itself starts only from onRequestPermissionsResult, once request code 4001 comes back
        // granted.
        emitEvent(1, null);
        AppLogger.log("starting voice record ... ");
        VoicePlayHelper.getInstance().stop();

        emitEvent(5, null);

        // Muted before the permission request. Only the stop, abort and interrupt paths unmute it.
        muteStream();
        this.permissionChecker.checkPermission(4001, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * A post of false just stops the recorder. With post true, a zero recordStartTime means the
     * countdown never started, so the recording is interrupted. Otherwise the elapsed time
     * decides: 800 ms is under 1000, so the recorder stops and event 6 is sent, while 2500 ms goes
     * to markRecordCancel. The interrupt path returns early and stops the countdown later, on the
     * main thread.
     */
    public void finishRecord(boolean post) {
        if (post) {
            if (this.recordStartTime == 0L) {
                AppLogger.log("interrupt voice record ... ");
                interruptRecord();
                return;
            } else {
                AppLogger.log("end voice record ... ");
                recordDuration = System.currentTimeMillis() - recordStartTime;
                if (recordDuration < 1000) {
                    stopRecorderAsync();
                    emitEvent(6, null);
                } else {
                    markRecordCancel();
                }
            }
        } else {
            stopRecorderAsync();
        }
        stopCountdown();
    }

    // 外部调用播放语音
    public void playVoice(ReadableMap voiceReadableMap) {
        // Plays the cached file for the message URL when it exists. Otherwise it downloads to that
        // path and plays on completion, and a download error plays nothing.
        final VoiceMessage voice = new VoiceMessage();
        voice.fromMap(voiceReadableMap);
        String url = voice.url;
        final String localPath = VoiceDownloader.getLocalPath(contextRef.get(), url);
        File localFile = new File(localPath);
        if (localFile.exists()) {
            VoicePlayHelper.getInstance().play(voice, localPath);
        } else {
            VoiceDownloader.download(url, localPath, new VoiceDownloader.ProgressListener() {
                @Override
                public void onProgressUpdate(int progress) {

                }

                @Override
                public void onComplete() {
                    VoicePlayHelper.getInstance().play(voice, localPath);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    // 外部调用停止播放语音
    public void stopPlay() {
        VoicePlayHelper.getInstance().stop();
    }

    // 外部调用查询是否正在播放语音
    public boolean isPlaying() {
        return VoicePlayHelper.getInstance().isPlaying();
    }

    public void quitActionQueue() {
        if (null != actionQueue) actionQueue.quit();
    }

    /**
     * Does nothing without a React context. Data goes under "data" by its runtime type: Long and
     * Float are sent as doubles, and any other type is left out, so only "type" is sent.
     */
    public void emitEvent(int state, Object data) {
        if (!hasReactContext())
            return;

        WritableMap writableMap = ReactMapFactory.createMap();
        if (writableMap != null) {
            writableMap.putInt("type", state);
            if (data != null) {
                if (data instanceof WritableMap) {
                    writableMap.putMap("data", (WritableMap) data);
                } else if (data instanceof String) {
                    writableMap.putString("data", (String) data);
                } else if (data instanceof Integer) {
                    writableMap.putInt("data", (Integer) data);
                } else if (data instanceof Double) {
                    writableMap.putDouble("data", (Double) data);
                } else if (data instanceof Long) {
                    writableMap.putDouble("data", (Long) data);
                } else if (data instanceof Float) {
                    writableMap.putDouble("data", (Float) data);
                }
            }
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCRNAudioRecordManagerListener", writableMap);
    }

    private void startRecorderAsync() {
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                final Pair<Boolean, String> result = prepareRecorder();
                onRecorderPrepared(result);
            }
        });
    }

    /**
     * Unmutes at once on the calling thread. The flag reset and stop(true) run later on the action
     * queue, and abortRecorderAsync differs only by calling stop(false).
     */
    private void stopRecorderAsync() {
        unmuteStream();
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                recording = false;
                voiceRecorder.stop(true);
            }
        });
    }

    private void abortRecorderAsync() {
        unmuteStream();
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                recording = false;
                voiceRecorder.stop(false);
            }
        });
    }

    /**
     * Runs on the queue thread. It rechecks the microphone permission, creates a new cache path,
     * emits event 2 and starts the recorder. It returns success with no message, or failure with
     * the text to show, which stays empty if the context has been collected.
     */
    private Pair<Boolean, String> prepareRecorder() {
        int ret = contextRef.get().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            return new Pair<Boolean, String>(false, "没有录音权限");
        }
        recordPath = createRecordPath();
        if (recordPath == null) {
            emitEvent(3, null);
            return new Pair<Boolean, String>(false, "创建录音缓存失败");
        }

        emitEvent(2, null);
        boolean success = voiceRecorder.start(true, recordPath);
        if (!success) {
            String errorMessage = "";
            if (contextRef != null && contextRef.get() != null) {
                errorMessage = SdkStrings.getString("record_tips_fail");
            }
            return new Pair<Boolean, String>(false, errorMessage);
        }
        AppLogger.log("init voice recorder ok ... ");
        return new Pair<Boolean, String>(true, null);
    }

    /**
     * Switches to the main thread. Success starts the countdown, and failure emits event 3 with
     * the message and shows it as a toast.
     */
    private void onRecorderPrepared(Pair<Boolean, String> result) {
        final Pair<Boolean, String> r = result;
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (r.first) {
                    startCountdown();
                } else {
                    emitEvent(3, r.second);
                    Toast.makeText(contextRef.get(), r.second, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The recorder is stopped on the queue first. Only afterwards are the countdown stopped and
     * event 6 sent on the main thread.
     */
    private void interruptRecord() {
        unmuteStream();
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                voiceRecorder.stop(true);
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                        emitEvent(6, null);
                    }
                });

            }
        });
    }

    private void markRecordCancel() {
        abortRecorderAsync();
        recording = true;
    }


    private void muteStream() {
        if (this.audioManager != null) {
            this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void unmuteStream() {
        if (this.audioManager != null) {
            this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * ==========================================
     * <p>
     * 以下为几个关键的回调接口的逻辑  encode complete  / volumn change
     * 实际录制在 VoiceRecorder2中实现
     * <p>
     * ==========================================
     */
    @Override
    public void onEncodeComplete(long duration) {
        // Durations of 100 or less skip reading the file and count as failure (-1). The result is
        // handled on the main thread.
        AppLogger.log("voice encode complete ... >>> " + duration);
        int result = -1;
        if (duration > 100) {
            result = encodeRecord();
        }
        final int r = result;
        MainThreadRunner.post(new Runnable() {
            public void run() {
                onEncodeResult(r);
            }
        });
    }

    @Override
    public void onRecordVolumeChange(final int volume) {
        // Starting from 0, calls one to ten raise the counter to 10 and return. The eleventh call
        // resets it and posts event 7 with that call's volume.
        if (volumeTick < 10) {
            volumeTick++;
            return;
        }
        volumeTick = 0;
        MainThreadRunner.post(new Runnable() {
            public void run() {
                emitEvent(7, volume);
            }
        });
    }

    private int encodeRecord() {
        return VoicePlayHelper.getInstance().getDuration(recordPath);
    }

    private void onEncodeResult(int result) {
        if (result == -1) {
            if (contextRef != null && contextRef.get() != null) {
                ToastHelper.show(SdkStrings.getString("record_tips_fail"));
            }
        } else {
            // Rounds milliseconds to seconds and caps at 60. For example, 1499 ms gives 1, 400 ms
            // gives 0 and sends event 6, and 60600 ms rounds to 61, exceeds 60000 and becomes 60.
            int seconds = (int) Math.round((double) result / 1000.0D);
            if (seconds * 1000 > 60000) {
                seconds = 60;
            }
            if (seconds == 0) {
                emitEvent(6, null);
            } else {
                WritableMap writableMap = ReactMapFactory.createMap();
                if (writableMap != null) {
                    writableMap.putString("path", recordPath);
                    writableMap.putInt("duration", seconds);
                    emitEvent(4, writableMap);
                }
            }
        }
        // Resets shared state on every path so a new recording can start.
        recordPath = null;
        recording = false;
        recordDuration = 0L;
    }

    private ActionQueueThread getActionQueue() {
        if (actionQueue == null) {
            // Creates and starts the queue thread on first use, with double-checked locking on the
            // VoicePlayHelper class object.
            synchronized (VoicePlayHelper.class) {
                if (actionQueue == null) {
                    actionQueue = new ActionQueueThread("VoiceRecordActionQueue");
                    actionQueue.start();
                }
            }
        }
        return actionQueue;
    }


    // 根据当前时间生成录音文件路径
    protected String createRecordPath() {
        // The file name is the current time in milliseconds, with no extension, inside the
        // cache/audlocal directory.
        return FileUtil.getFileDir(contextRef.get(), "cache/audlocal").getAbsolutePath() + File.separator + System.currentTimeMillis();
    }

    /**
     * ==========================================
     * <p>
     * 以下为timer定时器实现
     * <p>
     * ==========================================
     */
    private void startCountdown() {
        // Cancels any earlier timer so only one runs. recordStartTime, which finishRecord measures
        // from, is set after the new timer starts.
        stopCountdown();
        recordTimer = new RecordTimer(60000L, 1000L);
        recordTimer.start();
        recordStartTime = System.currentTimeMillis();
    }

    private void stopCountdown() {
        if (null != this.recordTimer) {
            this.recordTimer.cancel();
            this.recordTimer = null;
        }
        // Resetting to 0 is what finishRecord reads as "not started".
        this.recordStartTime = 0L;
    }

    /**
     * ==========================================
     * <p>
     * 以下为IPermissionCheck接口实现
     * <p>
     * ==========================================
     */
    @Override
    public Activity getOwnerActivity() {
        // Returns null when the context is not an Activity or has been collected.
        if (contextRef.get() instanceof Activity) {
            return (Activity) contextRef.get();
        } else {
            return null;
        }

    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        String message = null;
        // Answers only for request 4001, with a permission array, on API 23 and later, and returns
        // null otherwise. The text follows the microphone state and falls back to the general
        // explanation when the chosen string is null or empty.
        if (requestCode == 4001 && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = getOwnerActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                message = SdkStrings.getString("extension_menu_voice_msg_microphone_permission_explain");
            } else if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                message = SdkStrings.getString("extension_menu_voice_msg_storage_permission_explain");
            } else {
                message = SdkStrings.getString("extension_menu_voice_msg_permission_explain");
            }
            if (message == null || message.length() == 0) {
                message = SdkStrings.getString("extension_menu_voice_msg_permission_explain");
            }
        }
        return message;
    }

    @Override
    public String onShowRationalTips(int requestCode, String[] permissions) {
        String message = null;
        // Gated like onShowRationalDialog. A denied microphone gives the microphone request text,
        // and any other state gives the microphone-and-storage text.
        if (requestCode == 4001 && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = getOwnerActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                message = SdkStrings.getString("extension_menu_micphone_permission_request");
            } else {
                message = SdkStrings.getString("extension_menu_microphone_and_storage_permission_request");
            }
        }
        return message;
    }


    @Override
    public String onShowRationalGuide(int requestCode, String[] permissions) {
        String message = null;
        // Gated like onShowRationalDialog. It returns the guide text while the microphone is not
        // granted and an empty string once it is.
        if (requestCode == 4001 && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = getOwnerActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                message = SdkStrings.getString("extension_menu_micphone_permission_guide");
            } else {
                message = "";
            }

        }
        return message;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean shouldShowRationale, boolean checkDenied) {
        // Exactly one granted result starts the recorder. If either of the first two results is
        // denied and no rationale is due, a checkDenied call shows nothing and any other call
        // shows a tips snackbar. When a rationale is due, a guide snackbar offers a settings
        // action that calls gotoSettings with 4002.
        if (requestCode == 4001) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecorderAsync();
            } else if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                if (!shouldShowRationale) {
                    if (checkDenied) {
                        return;
                    }

                    Snackbar snackbar = CommonUtils.showSnackbar(getOwnerActivity(), onShowRationalTips(requestCode, permissions));
                    snackbar.getView().setBackgroundColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_color_65));
                    snackbar.show();
                    return;
                }

                Snackbar snackbar = CommonUtils.showSnackbar(getOwnerActivity(), onShowRationalGuide(requestCode, permissions)).setAction(SdkStrings.getString("settings"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != permissionChecker) {
                            permissionChecker.gotoSettings(4002);
                        }
                    }
                }).setActionTextColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
                snackbar.getView().setBackgroundColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_color_65));
                snackbar.show();
            }
        }
    }
}
