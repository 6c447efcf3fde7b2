package com.norvitro.micfimedplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the camera's multipart stream one JPEG frame at a time, each part sized by its
 * Content-Length header.
 */
public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /** Skips to the next part's blank line after its Content-Length, reads and decodes the frame. */
    @SuppressWarnings("deprecation")
    public Bitmap readMjpegFrame() throws IOException {
        int length = -1;
        String line;
        while ((line = readLine()) != null && !(line.isEmpty() && length >= 0)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        if (line == null) {
            throw new EOFException("the stream ended");
        }
        byte[] frame = new byte[length];
        readFully(frame);
        return BitmapFactory.decodeByteArray(frame, 0, length);
    }
}
