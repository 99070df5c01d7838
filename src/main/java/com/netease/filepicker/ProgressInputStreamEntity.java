/*
 * Sends a stream of known length as an HTTP request body and reports progress as it goes. writeTo
 * wraps the output stream, and each block write adds its size to a running count, which is passed
 * with the declared length to the handler when one is set.
 */
package com.netease.filepicker;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * Reports the bytes written so far to the handler while the upload is sent.
 */
public class ProgressInputStreamEntity extends InputStreamEntity {

  private final int length;
  private ResponseHandlerInterface progressHandler;

  public ProgressInputStreamEntity(InputStream inputStream, int length) {
    super(inputStream, length);
    this.length = length;
  }

  public void setProgressHandler(ResponseHandlerInterface progressHandler) {
    this.progressHandler = progressHandler;
  }

  @Override
  public void writeTo(final OutputStream outstream) throws IOException {
    super.writeTo(new FilterOutputStream(outstream) {
      private int written;

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        // Writes the whole block at once rather than through FilterOutputStream's default, which
        // writes one byte at a time.
        outstream.write(b, off, len);
        written += len;
        if (progressHandler != null) {
          progressHandler.sendProgressMessage(written, length);
        }
      }
    });
  }
}
