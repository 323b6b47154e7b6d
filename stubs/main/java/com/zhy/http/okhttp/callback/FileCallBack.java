// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.utils.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Streams the body into destFileDir/destFileName, reporting progress on the main thread. */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response has no body");
        }
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(dir, destFileName);
        final long total = body.contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                // When the length is unknown (total not above zero) this stub reports 0, and it
                // caps the fraction at 1, where okhttputils divides the running byte count by
                // total as it stands.
                final float fraction = total > 0 ? Math.min(1f, sum * 1f / total) : 0f;
                Platform.get().execute(() -> inProgress(fraction, total, id));
            }
            out.flush();
        }
        return file;
    }
}
