/*
 * Downloads a URL into a given file through the shared HTTP helper and reports only the outcome: a
 * log line on success, a toast saying the save failed on error. A single instance is kept for the
 * process.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/** Saves an image from the web into a local file. */
public class ImageSaver {
    private static final String TAG = ImageSaver.class.getSimpleName();
    private static ImageSaver instance;
    private final Context context;

    private ImageSaver(Context context) {
        // The application context is stored instead of the caller's, so the singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaver(context);
        }
        return instance;
    }

    public void download(String url, File destFile) {
        HttpHelper.newGetBuilder()
                .url(url)
                .build()
                .execute(new FileCallBack(destFile.getParent(), destFile.getName()) {
                    @Override
                    public void onResponse(File file, int id) {
                        Log.i(TAG, "image saved: " + file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("图片保存失败");
                    }
                });
    }
}
