/*
 * Keeps one shared looping player for the shutter sound, created once from the first context
 * passed to init. init must run before startMusic or setMusicSt, which use the player without a
 * null check. A music flag gates playback, and setting it starts or pauses the player at once.
 */
package net.lanravio.ipcamera.utils;

import android.content.Context;
import android.media.MediaPlayer;

import net.lanravio.ipcamera.R;

public class SoundPlayer {

    private static MediaPlayer music;

    private static boolean musicSt = true;

    private static boolean soundSt = true;

    private static Context context;

    public static void init(Context c) {
        // Later calls are ignored, so the first context stays in use for every player created.
        if (context == null) {
            context = c;
            initMusic();
        }
    }

    private static void initMusic() {
        music = MediaPlayer.create(context, R.raw.shutter);
        music.setLooping(true);
    }

    public static void pauseMusic() {
        System.out.println("pauseMusic");
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public static void startMusic() {
        System.out.println("startMusic");
        if (musicSt)
            music.start();
    }

    public static void changeAndPlayMusic() {
        if (music != null) {
            // A released player can't be reused, so a new one is created right after.
            music.release();
        }
        initMusic();
        startMusic();
    }

    public static boolean isMusicSt() {
        return musicSt;
    }

    public static void setMusicSt(boolean musicSt) {
        SoundPlayer.musicSt = musicSt;
        // paused, not stopped: a stopped player can't start again without prepare
        if (musicSt)
            music.start();
        else
            pauseMusic();
    }

    public static boolean isSoundSt() {
        return soundSt;
    }

    /**
     * Only stored here; playback here never reads it.
     */
    public static void setSoundSt(boolean soundSt) {
        SoundPlayer.soundSt = soundSt;
    }


}
