/*
 * Downloads chapters in the background, one queued job per chapter. download counts the job in a
 * shared counter and hands it to one worker thread. The job creates the chapter folder and streams
 * each page through savePage with the shared HTTP client. It then lowers the counter and sends the
 * completion broadcasts. All instances share the thread, the counter and the client.
 */
package com.privafen.readerfree.common.threadpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.privafen.readerfree.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a chapter's page images as 1.jpg, 2.png... (page number, own extension) in external
 * storage + Constants.mangaFolder + chapter id, one chapter at a time, then broadcasts
 * "sendBroadcastComplete" with ChapName; isTotal is true once no queued chapter is left.
 */
public class DownloadTask {
    /**
     * One thread for all instances, so chapters download strictly in the order download was
     * called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicInteger QUEUED = new AtomicInteger();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void download(final String chapterId, final List<String> imageUrls, final Activity activity,
                         final String chapterName) {
        // The job is counted before it is queued. If each job raised the counter when it started,
        // an earlier chapter finishing first would see zero and report isTotal true while later
        // chapters still wait.
        QUEUED.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + Constants.mangaFolder + chapterId);
                folder.mkdirs();
                for (int i = 0; i < imageUrls.size(); i++) {
                    String url = imageUrls.get(i).trim();
                    // The query is cut off before the suffix check, so "a/P3.PNG?w=1" gives .png;
                    // any other ending, .webp included, becomes .jpg.
                    String extension = url.toLowerCase().split("\\?")[0].endsWith(".png") ? ".png" : ".jpg";
                    try {
                        // Pages are numbered from their list index plus one. A page that fails,
                        // including a malformed url that Request.Builder rejects, is only logged,
                        // and the rest of the chapter still downloads.
                        savePage(url, new File(folder, (i + 1) + extension));
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                boolean last = QUEUED.decrementAndGet() == 0;
                // The chapter broadcast always goes out; the last chapter in the queue gets a
                // second one with isTotal true.
                activity.sendBroadcast(new Intent("sendBroadcastComplete")
                        .putExtra("ChapName", chapterName).putExtra("isTotal", false));
                if (last) {
                    activity.sendBroadcast(new Intent("sendBroadcastComplete")
                            .putExtra("ChapName", chapterName).putExtra("isTotal", true));
                }
            }
        });
    }

    private static void savePage(String url, File target) throws IOException {
        // try-with-resources closes the response on every path, including the HTTP error thrown
        // below.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
