/*
 * Runs voice-file downloads one at a time in submission order on a single background thread owned
 * by a lazily created singleton. addDownLoadTask looks up the voice id in a shared list and
 * submits a DowmloadTask only when that id is not already queued or running. Each task takes its
 * id back out of the list in a finally block, so a later request for the same voice can run again.
 * After a successful download, the task starts playback only when nothing is playing and the last
 * clicked file path contains the filtered voice id.
 */
package cn.ralvonex.light.audio;

import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioDownloadExcuter {

    static String tag = AudioDownloadExcuter.class.getSimpleName();

    /**
     * Monitor for both the creation of the singleton and every read or write of mTaskVoiceIds.
     */
    private static Object lock = new Object();

    private static AudioDownloadExcuter instance;

    /**
     * Ids of tasks that are queued or running. The list is static, so it is shared by every
     * caller.
     */
    private static List<String> mTaskVoiceIds = new ArrayList<String>();

    private ExecutorService downloadService;

    private AudioDownloadExcuter() {
        // With a single thread, a slow download holds up every task queued after it.
        downloadService = Executors.newSingleThreadExecutor();
    }

    private boolean addTask(String voiceId) {
        synchronized (lock) {
            return mTaskVoiceIds.add(voiceId);
        }
    }

    private boolean checkTask(String voiceId) {
        synchronized (lock) {
            // Linear scan with equals, so the cost grows with the number of pending tasks.
            for (String s : mTaskVoiceIds) {
                if (s.equals(voiceId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static AudioDownloadExcuter getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AudioDownloadExcuter();
            }
        }
        return instance;
    }

    private static void removeTask(String voiceId) {
        synchronized (lock) {
            // List.remove(Object) drops only the first matching entry.
            mTaskVoiceIds.remove(voiceId);
        }
    }

    /**
     * 同一语音正在下载时不重复提交
     */
    public void addDownLoadTask(DowmloadTask task) {
        // A duplicate id is silently dropped. The caller gets no signal that its task was skipped.
        if (!checkTask(task.voiceId)) {
            addTask(task.voiceId);
            downloadService.submit(task);
        }
    }

    public static class DowmloadTask implements Runnable {

        private final Context context;

        private final AudioLocalManager audioLocalManager;

        private final User mLoginUser;

        private final String voiceId;

        public DowmloadTask(Context context, User user, AudioLocalManager audioLocalManager, String voiceId) {
            this.voiceId = voiceId;
            this.context = context;
            this.mLoginUser = user;
            this.audioLocalManager = audioLocalManager;
        }

        @Override
        public void run() {
            try {
                boolean isSd = AudioUtils.downVoiceFile(context, mLoginUser, voiceId);
                if (isSd) {
                    String fileDire = AudioUtils.StringFilter(voiceId);
                    // Auto-play is skipped when something is already playing, so it never cuts off
                    // current audio.
                    if (!audioLocalManager.isPlaying() && audioLocalManager.getLastClickAudioFile().contains(fileDire)) {
                        audioLocalManager.startPlay(voiceId);
                    }
                } else {
                    // A false result from downloadVoiceFile shows the same failure toast as an
                    // exception.
                    ContextUtils.showToast(context, R.string.addBagFail);
                }
            } catch (Exception e) {
                Log.v(tag, "download voice file exception--->" + e.getMessage());
                ContextUtils.showToast(context, R.string.addBagFail);
                e.printStackTrace();
            } finally {
                // Runs on success, on failure and on exception. Without it, a voice would stay
                // marked busy and could never be downloaded again.
                removeTask(voiceId);
            }
        }

    }

}
