/*
 * Holds the speaker volume a device reports, handed to onGetVoice; it is zero until set.
 */
package com.rl.p2plib.bean;

/**
 * A device's speaker volume.
 */
public class VoiceData {

    private int audioVolume;

    public int getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(int audioVolume) {
        this.audioVolume = audioVolume;
    }
}
