/*
 * Passes wired-headset plug changes on to the rest of the app. A broadcast whose "state" extra is
 * 0 is handled as an unplug and 1 as a plug; any other value, or a missing extra, does nothing.
 * Each change updates the static connected flag, calls the optional EarphoneListener and the
 * battle and training game activities when they are active, and switches SoundPlayer's audio mode.
 * Unplugging always restores the audio mode, while plugging in enables call mode only while
 * SportGameActivity is alive.
 */
package com.android.ks.orange.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.ks.orange.activity.GameBattleActivity;
import com.android.ks.orange.activity.GameTrainActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.util.SoundPlayer;

public class HeadSetPlugListenner extends BroadcastReceiver{
    public interface EarphoneListener{
        void connectEarphone();
        void disconnectEarphone();
    }
    /**
     * Static, so other classes can read the last plug state without this receiver instance; it
     * stays false until the first plug broadcast arrives.
     */
    public static boolean connected=false;
    public EarphoneListener listener;

    @Override  
    public void onReceive(Context context, Intent intent) {  
        if(intent.hasExtra("state")){  
            // The default 2 matches neither branch, so a malformed extra is ignored.
            if(intent.getIntExtra("state", 2)==0){  
                if(listener!=null){
                    listener.disconnectEarphone();
                }
                if(GameBattleActivity.isActive){
                    GameBattleActivity.getInstance().disconnectEarphone();
                }
                if(GameTrainActivity.isActive){
                    GameTrainActivity.getInstance().disconnectEarphone();
                }
                connected=false; 
                SoundPlayer.getInstance(context).restoreAudioMode();
                
                  
            }else if(intent.getIntExtra("state", 2)==1){
                // On plug the flag is set before the listeners run, while on unplug it is cleared
                // only after they have run.
                connected=true; 
                if(listener!=null){
                    listener.connectEarphone();
                }
                if(GameBattleActivity.isActive){
                    GameBattleActivity.getInstance().connectEarphone();
                }
                if(GameTrainActivity.isActive){
                    GameTrainActivity.getInstance().connectEarphone();
                }
                if(SportGameActivity.isAlive){
                    SoundPlayer.getInstance(context).enableCallMode();
                }
            }  
        }  
          
    } 
    
    public void setListener(EarphoneListener listener) {
        this.listener = listener;
    }
}
