package com.zhanting;

import android.content.Context;
import android.media.AudioManager;

/**
 * 系统音量（STREAM_MUSIC）：最小、最大，或按步数增减。
 */
public class VolumeControl {

    public static void setVolumeMin(Context context) {
        audio(context).setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    public static void setVolumeMax(Context context) {
        AudioManager audioManager = audio(context);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
    }

    public static void setVolumeBypeople(Context context, boolean increase, int step) {
        AudioManager audioManager = audio(context);
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (increase ? step : -step);
        index = Math.max(0, Math.min(index, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
