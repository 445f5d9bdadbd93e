package cn.ralvonex.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes all frames of a GIF at once (read), then hands out each frame and its delay. The
 * decoding itself is Glide's GIF decoder.
 */
public class GifDecoder {

    public static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
    public static final int STATUS_FORMAT_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR;
    public static final int STATUS_OPEN_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();

    private final List<Integer> delays = new ArrayList<Integer>();

    private static final com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider BITMAP_PROVIDER =
            new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                    bitmap.recycle();
                }
            };

    /**
     * Reads the GIF from is (not closed) and decodes its frames; returns STATUS_OK or an error status.
     */
    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        if (is == null) {
            return STATUS_OPEN_ERROR;
        }
        byte[] data;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = is.read(buffer)) >= 0) {
                bos.write(buffer, 0, n);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        }
        com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(BITMAP_PROVIDER);
        int status = decoder.read(data);
        if (status != STATUS_OK) {
            return status;
        }
        int count = decoder.getFrameCount();
        for (int i = 0; i < count; i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                break;
            }
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
        return STATUS_OK;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        if (n < 0 || n >= frames.size()) {
            return null;
        }
        return frames.get(n);
    }

    /**
     * The delay of frame n in milliseconds.
     */
    public int getDelay(int n) {
        if (n < 0 || n >= delays.size()) {
            return 0;
        }
        return delays.get(n);
    }

    /**
     * Recycles the decoded frames.
     */
    public void clear() {
        for (Bitmap frame : frames) {
            frame.recycle();
        }
        frames.clear();
        delays.clear();
    }
}
