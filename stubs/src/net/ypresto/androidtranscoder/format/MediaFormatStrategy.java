// Stand-in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatStrategy (no registry serves
// android-transcoder): the output formats a transcoding asks for.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
