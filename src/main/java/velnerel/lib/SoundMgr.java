/*
 * Owns one SoundPool for game audio, limited to eight simultaneous streams. pauseSound pauses or
 * resumes all of them together, and release frees the pool, after which it cannot be used.
 */
package velnerel.lib;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The game's sound effects play through one SoundPool.
 */
public class SoundMgr {
    SoundPool pool = new SoundPool.Builder()
        .setMaxStreams(8)
        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build();

    public void pauseSound(boolean bPause) {
        if (bPause) {
            pool.autoPause();
        } else {
            pool.autoResume();
        }
    }

    public void release() {
        pool.release();
    }
}
