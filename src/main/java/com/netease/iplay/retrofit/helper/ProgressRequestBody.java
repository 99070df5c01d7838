/*
 * Wraps a request body so the bytes written while it is sent are counted and reported to a
 * ProgressListener. Content type and length come straight from the wrapped body. writeTo puts a
 * counting ForwardingSink around OkHttp's sink, posts onStart, then lets the wrapped body write
 * through it, and every chunk posts an onProgress through MyApplication.runOnMainThread.
 */
package com.netease.iplay.retrofit.helper;

import com.netease.iplay.common.MyApplication;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * @Description 为请求体添加进度监听
 */
public class ProgressRequestBody extends RequestBody {

    private final ProgressListener listener;
    private final RequestBody body;
    /**
     * Buffered wrapper around rawSink; the pair is kept so repeated writes to the same sink reuse
     * one counting wrapper.
     */
    private BufferedSink sink;
    private BufferedSink rawSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }


    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink is created for each new sink passed in and reused for the same one.
        if (null == this.sink || this.rawSink != sink) {
            this.rawSink = sink;
            this.sink = Okio.buffer(wrapSink(sink));
        }
        // onStart is posted on every writeTo, so a retried send reports a fresh start.
        if (listener != null) {
            MyApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ProgressRequestBody.this.listener.onStart();
                }
            });
        }
        body.writeTo(this.sink);
        // The buffered wrapper holds bytes until flushed; without this the tail would not reach
        // the raw sink and the last progress event would not fire.
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // The counters belong to one wrapper, so writes that reuse it keep adding to the same
            // totals.
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first chunk. Example: a 1000-byte body written as
                // 400 and then 600 bytes reports (1000, 400, false) and then (1000, 1000, true).
                if (totalBytes == 0l) {
                    totalBytes = contentLength();
                }

                bytesWritten += byteCount;
                if (listener != null) {
                    // Copies are taken because the Runnable runs later, while the counters keep
                    // changing on the writing thread.
                    final long total = totalBytes;
                    final long written = bytesWritten;
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(total, written, written >= total);
                        }
                    });
                }

            }
        };
    }
}
