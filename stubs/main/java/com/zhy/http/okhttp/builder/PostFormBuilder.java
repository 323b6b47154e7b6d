// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST form: url-encoded without files, multipart/form-data with files. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<FilePart> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String fileName, File file) {
        files.add(new FilePart(name, fileName, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), orEmpty(e.getValue()));
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), orEmpty(e.getValue()));
            }
            for (FilePart f : files) {
                String fileName = f.fileName != null ? f.fileName : f.file.getName();
                RequestBody part = RequestBody.create(f.file, guessMediaType(fileName));
                multi.addFormDataPart(f.name, fileName, part);
            }
            // Upload progress is not reported in this stub, unlike okhttputils, which wraps the
            // form body so that the callback's inProgress hears of each chunk written.
            body = multi.build();
        }
        Request request = new Request.Builder().url(url).headers(headers.build()).post(body).build();
        return new RequestCall(request);
    }

    /** Content type from the file name, or application/octet-stream. */
    private static MediaType guessMediaType(String fileName) {
        String type = null;
        try {
            type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        } catch (RuntimeException ignored) {
            // fall through to the default
        }
        MediaType media = type == null ? null : MediaType.parse(type);
        return media != null ? media : MediaType.get("application/octet-stream");
    }

    private static final class FilePart {
        final String name, fileName;
        final File file;

        FilePart(String name, String fileName, File file) {
            this.name = name; this.fileName = fileName; this.file = file;
        }
    }
}
