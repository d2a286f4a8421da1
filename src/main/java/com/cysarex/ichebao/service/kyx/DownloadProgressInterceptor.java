/*
 * Replaces each response body with one whose source counts the bytes read and calls the listener
 * after every read. Nothing is reported until the caller reads the body. Counts are per response,
 * since each ProgressResponseBody keeps its own total. The listener runs on whatever thread reads
 * the body.
 */
package com.cysarex.ichebao.service.kyx;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps the response body so the listener hears how many bytes have been read while the caller
 * reads it. contentLength is -1 when the server does not send it.
 */
public class DownloadProgressInterceptor implements Interceptor {

    public interface DownloadProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    private DownloadProgressListener listener;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Status, headers and the rest of the response are kept; only the body is swapped.
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        /**
         * Created on the first source() call and reused afterwards, so the stream is wrapped only
         * once.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Reusing one buffered source matters. A second wrapper would start its count at 0
            // while reading from the same underlying stream.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(body.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // The running total of bytes read for this body.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read returns -1 at the end of the body.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the last one that returns -1. For example,
                    // reads of 8192, 8192 and 1000 bytes followed by -1 report 8192, 16384 and
                    // 17384, then 17384 again with done true.
                    listener.update(totalBytesRead, body.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
