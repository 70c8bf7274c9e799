/*
 * Plays short game sound effects and one-off music clips, and switches audio routing for calls.
 * The constructor loads 28 raw resources into a SoundPool and stores the pool's sound IDs under
 * keys 0 to 27. The named getters return those IDs, which callers pass back to playEffect.
 * playMusic instead takes a raw resource ID and builds a new MediaPlayer for each call.
 * restoreAudioMode undoes the speakerphone and communication mode that enableCallMode sets.
 */
package com.android.ks.orange.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.android.ks.orange.R;

import java.util.HashMap;

public class SoundPlayer {

    /**
     * Fixed level: enableCallMode and restoreAudioMode set the music stream to it, and playEffect
     * divides it by the stream maximum to get the gain.
     */
    private int volume = 12;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SoundPlayer instance;
    public SoundPool soundPool;

    /**
     * Keys are the fixed indices used by the getters; values are the IDs returned by
     * SoundPool.load, not resource IDs.
     */
    private HashMap<Integer, Integer> soundIds;
    private int streamId;

    AudioManager audioManager;
    MediaPlayer mediaPlayer;

    private int loadPriority = 1;

    private Context context;


    /**
     * The constructor is public, so a caller can bypass getInstance and build a second pool that
     * loads every sound again.
     */
    public SoundPlayer(Context context) {

        this.context = context;
        // Allows up to 30 simultaneous streams on the music stream. load returns before decoding
        // finishes, so a sound played right after construction may not be ready yet.
        soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundIds = new HashMap<Integer, Integer>();

        //逃跑
        soundIds.put(0, soundPool.load(context, R.raw.try_escape, loadPriority));
        //错误提示
        soundIds.put(1, soundPool.load(context, R.raw.error_display1, loadPriority));
        //开启雷达提示
        soundIds.put(2, soundPool.load(context, R.raw.open_rader, loadPriority));
        //低血量警告提示
        soundIds.put(3, soundPool.load(context, R.raw.low_bleed, loadPriority));
        //怪物技能警告声音1
        soundIds.put(4, soundPool.load(context, R.raw.monster_skill1, loadPriority));
        //怪物技能警告声音2
        soundIds.put(5, soundPool.load(context, R.raw.monster_skill2, loadPriority));
        //背行血量警告声音1
        soundIds.put(6, soundPool.load(context, R.raw.back_bleed1, loadPriority));
        //背行血量警告声音2
        soundIds.put(7, soundPool.load(context, R.raw.back_bleed2, loadPriority));
        //背行血量警告声音3
        soundIds.put(8, soundPool.load(context, R.raw.back_bleed3, loadPriority));
        //技能1
        soundIds.put(9, soundPool.load(context, R.raw.skill1, loadPriority));
        //技能2
        soundIds.put(10, soundPool.load(context, R.raw.skill2, loadPriority));
        //技能3
        soundIds.put(11, soundPool.load(context, R.raw.skill3, loadPriority));
        //技能4
        soundIds.put(12, soundPool.load(context, R.raw.skill4, loadPriority));
        //技能5
        soundIds.put(13, soundPool.load(context, R.raw.skill5, loadPriority));
        //技能6
        soundIds.put(14, soundPool.load(context, R.raw.skill6, loadPriority));
        //技能7
        soundIds.put(15, soundPool.load(context, R.raw.skill7, loadPriority));
        //成功进入战斗提示音
        soundIds.put(16, soundPool.load(context, R.raw.enter_battle_loading_success, loadPriority));
        //逃离音效1
        soundIds.put(17, soundPool.load(context, R.raw.escape_success1, loadPriority));
        //逃离音效2
        soundIds.put(18, soundPool.load(context, R.raw.escape_success2, loadPriority));
        //逃离失败提示音效
        soundIds.put(19, soundPool.load(context, R.raw.escape_faill, loadPriority));
        //男武将死亡提示音
        soundIds.put(20, soundPool.load(context, R.raw.male_dead, loadPriority));
        //女武将死亡提示音
        soundIds.put(21, soundPool.load(context, R.raw.female_dead, loadPriority));
        //胜利对话框提示音
        soundIds.put(22, soundPool.load(context, R.raw.victory_dialog, loadPriority));
        //失败对话提示框音
        soundIds.put(23, soundPool.load(context, R.raw.lost_dialog, loadPriority));
        //回到我方出生点音效
        soundIds.put(24, soundPool.load(context, R.raw.back_my_position, loadPriority));
        //打开探索界面
        soundIds.put(25, soundPool.load(context, R.raw.explore2, loadPriority));
        //打开训练界面
        soundIds.put(26, soundPool.load(context, R.raw.train_start, loadPriority));
        //武将进入音效
        soundIds.put(27, soundPool.load(context, R.raw.battler_enter, loadPriority));
    }

    /**
     * The first caller's context is kept for the life of the singleton; later calls ignore their
     * argument.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    /**
     * 播放短音樂
     *
     * @param soundId 音樂id（已经在此类中添加）
     */
    public void playEffect(final int soundId) {
        // Each call starts a new thread that calls SoundPool.play, and the returned stream
        // overwrites the shared streamId.
        new Thread(new Runnable() {
            @Override
            public void run() {
                float gain = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // gain ends up as volume / max whatever the current stream volume is, e.g. 12 / 15
                // = 0.8 when the maximum is 15, and it is used for both channels.
                gain = volume / maxVolume;
                // The arguments are priority 1, no looping (0) and normal rate 1.0.
                streamId = soundPool.play(soundId, gain, gain, 1, 0, 1.0F);
            }
        }).start();
    }

    /**
     * 播放音樂
     *
     * @param soundId 音樂id
     */
    public void playMusic(int soundId) {
        // soundId here is a raw resource ID, not a SoundPool ID from the getters;
        // MediaPlayer.create returns null when the resource cannot be prepared.
        mediaPlayer = MediaPlayer.create(context, soundId);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each player frees itself when playback completes, and the next call replaces the
                // field with a new player.
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    public void enableCallMode() {
        audioManager.setStreamVolume(AudioManager
                .STREAM_MUSIC, volume,
                AudioManager.FLAG_PLAY_SOUND);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        // restoreAudioMode keys off the speakerphone flag set just above, so turning the speaker
        // off elsewhere leaves this mode in place.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void restoreAudioMode() {

        try {
            if (audioManager != null) {
                // Acts only while the speakerphone is on: speaker, microphone, music volume and
                // the mode that enableCallMode set.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setMicrophoneMute(false);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // The music stream goes back to the same fixed level rather than a previously
                    // saved one, and the volume UI is shown.
                    audioManager.setStreamVolume(AudioManager
                            .STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
            }
        } catch (Exception e) {
            // Any exception from AudioManager is printed and swallowed, so callers never see a
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * The getters unbox soundIds.get. The constructor fills every key from 0 to 27, so none of
     * them finds a missing entry.
     */
    public int getTryEscapeSoundId() {
        return soundIds.get(0);
    }

    public int getErrorDisplaySoundId() {
        return soundIds.get(1);
    }

    public int getOpenRaderSoundId() {
        return soundIds.get(2);
    }

    public int getLowBleedSoundId() {
        return soundIds.get(3);
    }

    public int getMonsterSkill1SoundId() {
        return soundIds.get(4);
    }

    public int getMonsterSkill2SoundId() {
        return soundIds.get(5);
    }

    public int getBackBleed1SoundId() {
        return soundIds.get(6);
    }

    public int getBackBleed2SoundId() {
        return soundIds.get(7);
    }

    public int getBackBleed3SoundId() {
        return soundIds.get(8);
    }

    public int getSkill1SoundId() {
        return soundIds.get(9);
    }

    public int getSkill2SoundId() {
        return soundIds.get(10);
    }

    public int getSkill3SoundId() {
        return soundIds.get(11);
    }

    public int getSkill4SoundId() {
        return soundIds.get(12);
    }

    public int getSkill5SoundId() {
        return soundIds.get(13);
    }

    public int getSkill6SoundId() {
        return soundIds.get(14);
    }

    public int getSkill7SoundId() {
        return soundIds.get(15);
    }

    public int getEnterBattleLoadingSuccessSoundId() {
        return soundIds.get(16);
    }

    public int getEscapeSuccess1SoundId() {
        return soundIds.get(17);
    }

    public int getEscapeSuccess2SoundId() {
        return soundIds.get(18);
    }

    public int getEscapeFailSoundId() {
        return soundIds.get(19);
    }

    public int getMaleDeadSoundId() {
        return soundIds.get(20);
    }

    public int getFemaleDeadSoundId() {
        return soundIds.get(21);
    }

    public int getVictoryDialogSoundId() {
        return soundIds.get(22);
    }

    public int getLostDialogSoundId() {
        return soundIds.get(23);
    }

    public int getBackMyPositionSoundId() {
        return soundIds.get(24);
    }

    public int getExplore2SoundId() {
        return soundIds.get(25);
    }

    public int getTrainStartSoundId() {
        return soundIds.get(26);
    }

    public int getBattlerEnterSoundId() {
        return soundIds.get(27);
    }





}
