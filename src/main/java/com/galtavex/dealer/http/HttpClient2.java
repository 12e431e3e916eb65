/*
 * Sends a multipart/form-data POST on a new thread for each call, then hands the result to a
 * ResponseHandler on the main thread. post opens the connection and sets its headers. writeBody
 * streams the fields and files from RequestParams, and readAll collects the reply. Any exception
 * on the way is turned into an onFailure callback.
 */
package com.galtavex.dealer.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 基于HttpURLConnection的异步multipart/form-data上传（用于上传头像）
 * 请求在工作线程执行，结果通过主线程Handler交给ResponseHandler
 */
public class HttpClient2 {
    private static final String LINE_END = "\r\n";

    public void post(final String url, final RequestParams params, final ResponseHandler handler) {
        // Bound to the main looper, so the callbacks run on the main thread whichever thread calls
        // post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No response headers are read; both callbacks always receive this empty array.
                final Header[] headers = new Header[0];
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final int statusCode;
                    final byte[] body;
                    try {
                        // A new boundary is made for each request, and writeBody uses the same
                        // string for every part and for the closing line.
                        String boundary = "----" + UUID.randomUUID().toString();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setConnectTimeout(15000);
                        // Connecting may take up to 15 s and each read up to 30 s before the catch
                        // below reports the timeout.
                        conn.setReadTimeout(30000);
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        OutputStream out = conn.getOutputStream();
                        writeBody(out, boundary, params);
                        out.flush();
                        out.close();
                        statusCode = conn.getResponseCode();
                        // Codes of 400 and above carry their body on the error stream, which may
                        // be null; in that case body is null.
                        InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? null : readAll(in);
                    } finally {
                        // disconnect runs even when writing or reading throws, and the exception
                        // then reaches the outer catch.
                        conn.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 200 goes to onSuccess, while 302 is read from the
                            // normal stream but reported through onFailure with an IOException
                            // reading "HTTP 302".
                            if (statusCode < 300) {
                                handler.onSuccess(statusCode, headers, body);
                            } else {
                                handler.onFailure(statusCode, headers, body, new IOException("HTTP " + statusCode));
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception in the request, including a bad URL or a timeout, is
                            // reported with status 0 and no body.
                            handler.onFailure(0, headers, null, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static void writeBody(OutputStream out, String boundary, RequestParams params) throws IOException {
        // All text fields are written before any file, each in the order it was put. A null value
        // gives a part with an empty body.
        for (Map.Entry<String, String> entry : params.fields.entrySet()) {
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            if (entry.getValue() != null) {
                out.write(entry.getValue().getBytes("UTF-8"));
            }
            out.write(LINE_END.getBytes("UTF-8"));
        }
        for (Map.Entry<String, RequestParams.FilePart> entry : params.files.entrySet()) {
            RequestParams.FilePart file = entry.getValue();
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.fileName + "\"" + LINE_END
                    + "Content-Type: " + file.contentType + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = file.in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The caller's stream is closed here, so a RequestParams holding files can be sent
            // only once.
            file.in.close();
            out.write(LINE_END.getBytes("UTF-8"));
        }
        // The closing delimiter ends with two extra dashes and is written even when there are no
        // parts.
        out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
    }

    /**
     * Reads in 4096-byte chunks until the end of the stream, then closes it; the whole reply is
     * held in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
