/*
 * Holds the microphone gain a device reports, handed to onGetMicroGain; it is zero until set.
 */
package com.rl.p2plib.bean;

/**
 * A device's microphone gain.
 */
public class MicroGain {

    private int audioGain;

    public int getAudioGain() {
        return audioGain;
    }

    public void setAudioGain(int audioGain) {
        this.audioGain = audioGain;
    }
}
