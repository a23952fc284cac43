// Stand-in for android-transcoder's net.ypresto.androidtranscoder.MediaTranscoder (no registry serves
// android-transcoder, and the device's codecs it drives can't run here): a plain one that copies the video
// unchanged to the output file on a background thread and reports to the listener on the main thread.
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaTranscoder {

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public Future<Void> transcodeVideo(FileDescriptor inFileDescriptor, String outPath,
                                       MediaFormatStrategy outFormatStrategy, Listener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        return executor.submit(() -> {
            try (InputStream in = new FileInputStream(inFileDescriptor);
                 OutputStream out = new FileOutputStream(outPath)) {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                handler.post(() -> listener.onTranscodeProgress(1.0));
                handler.post(listener::onTranscodeCompleted);
            } catch (Exception e) {
                handler.post(() -> listener.onTranscodeFailed(e));
            }
            return null;
        });
    }
}
