// Stand-in for the video compressor library (not served): org.jcodec decodes, scales down (a() to half, b() harder,
// to a quarter) and encodes; the work runs off the main thread and the listener is called on it.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.BicubicResampler;
import org.jcodec.scale.ColorUtil;

import java.io.File;

public final class h_2 {
    public interface a {
        void onStart();

        void a(float percent);

        void b();

        void c();
    }

    public static void a(String src, String dst, a listener) {
        compress(src, dst, 2, listener);
    }

    public static void b(String src, String dst, a listener) {
        compress(src, dst, 4, listener);
    }

    private static void compress(String src, String dst, int divisor, a listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean ok = true;
            try (SeekableByteChannel in = NIOUtils.readableChannel(new File(src))) {
                FrameGrab grab = FrameGrab.createFrameGrab(in);
                DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
                SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(dst),
                        (int) Math.max(1, Math.round(meta.getTotalFrames() / meta.getTotalDuration())));
                Picture frame;
                int done = 0;
                while ((frame = grab.getNativeFrame()) != null) {
                    Picture small = Picture.create(frame.getWidth() / divisor & ~1, frame.getHeight() / divisor & ~1, frame.getColor());
                    new BicubicResampler(frame.getSize(), small.getSize()).resample(frame, small);
                    Picture rgb = Picture.create(small.getWidth(), small.getHeight(), ColorSpace.RGB);
                    ColorUtil.getTransform(small.getColor(), ColorSpace.RGB).transform(small, rgb);
                    encoder.encodeNativeFrame(rgb);
                    float percent = 100f * ++done / meta.getTotalFrames();
                    main.post(() -> listener.a(percent));
                }
                encoder.finish();
            } catch (Exception e) {
                ok = false;
            }
            main.post(ok ? listener::c : listener::b);
        }).start();
    }
}
