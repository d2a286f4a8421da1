/*
 * Downloads an APK for a version into external storage and reports progress and outcome as
 * CustomAppEvents on RxBus. downloadApk moves the work to an AsyncTask, and downloadFile reserves
 * the URL in the shared map and prepares the file. VersionServer then runs the request with a
 * progress listener, and its callback writes the body to disk, posts a status event and frees the
 * URL.
 */
package com.cysarex.ichebao.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.cysarex.ichebao.Constant;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.service.kyx.DownloadProgressInterceptor;
import com.cysarex.ichebao.service.kyx.VersionServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {
    /**
     * Created lazily. getInstance also allocates downloadMap, so it must run before any download
     * starts.
     */
    private static DownloadManager instance;
    /**
     * Holds the downloads in flight, keyed by URL, each with the last percentage sent. An entry is
     * removed when its response or failure arrives.
     */
    private static HashMap<String, DownloadProgress> downloadMap;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            downloadMap = new HashMap<>();
        }
        return instance;
    }

    /**
     * The work starts on an AsyncTask thread, so the map check and file creation run off the
     * caller's thread.
     */
    public void downloadApk(final String url, final String version) {
        new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                downloadFile(url, version);
                return null;
            }
        }.execute();
    }

    private void downloadFile(final String url, final String version) {
        // A URL that is already in flight is ignored, so a second call for it starts nothing until
        // the first one ends.
        if (downloadMap.containsKey(url)) {
            return;
        }
        final String path = getLocalPath(version);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The entry is added before enqueueing so the progress listener always finds it.
        downloadMap.put(url, new DownloadProgress(url, 0));
        VersionServer.getInstance().downloadFile(url, new DownloadProgressInterceptor.DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // The percentage is truncated, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
                int progress = (int) (bytesRead * 1.0 / contentLength * 100);
                // A progress event is sent only when the whole-number percentage changes, not on
                // every chunk.
                if (progress != downloadMap.get(url).progress) {
                    downloadMap.get(url).progress = progress;
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_PROGRESS, new DownloadProgress(url, progress)));
                }
            }
        }).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean writeToDisk = false;
                // Only a successful HTTP status writes the file. The event's result reports
                // whether the copy finished.
                if (response.isSuccessful()) {
                    writeToDisk = writeResponseBodyToDisk(response.body(), path);
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_STATUS, new DownloadState(url, path, writeToDisk)));
                } else {
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_STATUS, new DownloadState(url, path, false)));
                }
                // The URL is removed in both callbacks so that it can be downloaded again later.
                downloadMap.remove(url);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_STATUS, new DownloadState(url, path, false)));
                downloadMap.remove(url);
            }
        });
    }

    /**
     * 本地存储路径
     */
    private String getLocalPath(String version) {
        // The path is the external storage root plus Constant.DISK_APK_PATH, then the version and
        // ".apk", e.g. version 1.2.0 ends in 1.2.0.apk.
        String diskPath = Environment.getExternalStorageDirectory().getPath() + Constant.DISK_APK_PATH;
        File file = new File(diskPath);
        if (!file.exists()) file.mkdirs();
        File apkFile = new File(diskPath + version + ".apk");
        try {
            // An empty file is created up front, and an existing file for that version is reused.
            // If creation throws, the method returns null and the download is abandoned.
            if (!apkFile.exists()) apkFile.createNewFile();
        } catch (Exception e) {
            return null;
        }
        return apkFile.getAbsolutePath();

    }

    /**
     * Copies the body to path in 4096-byte chunks, overwriting any old content. It returns true
     * after a full write and flush, and false on any IOException.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        try {
            File file = new File(path);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Both streams are closed in finally whether or not the copy succeeded. A throw
                // from close reaches the outer catch and turns the result into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Payload of the status event, holding the URL, the target path and whether the file was
     * written.
     */
    public static class DownloadState {
        public String url;
        public String filePath;
        public boolean result;

        public DownloadState(String url, String filePath, boolean result) {
            this.url = url;
            this.filePath = filePath;
            this.result = result;
        }
    }


    /**
     * Used both as the map entry and as the progress event payload. Each event carries a new
     * instance, not the map entry itself.
     */
    public static class DownloadProgress {
        public String url;
        public int progress;

        public DownloadProgress(String url, int progress) {
            this.url = url;
            this.progress = progress;
        }
    }

}
