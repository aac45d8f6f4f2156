/*
 * Holds one audio profile's name, gain, volume, Fx threshold and gain-control version, exposed
 * only through getters.
 */
package com.evdazo;

public class MclAudioProfile {
	
    private String  mName;
    private double  mGain;
    private int     mVolume;
    private double  mFxThreshold;
    private int     mGainControlVersion;
    
    /**
     * Numeric fields start at zero while mName stays null, so getName on a new profile returns
     * null.
     */
    public MclAudioProfile() {
        this.mGain = 0;
        this.mVolume = 0;
        this.mFxThreshold = 0;
        this.mGainControlVersion = 0;
    }
    
    public String getName() {
        return mName;
    }

    public double getGain() {
        return mGain;
    }

    public int getVolume() {
        return mVolume;
    }

    public double getFxThreshold() {
        return mFxThreshold;
    }

    public int getGainControlVersion() {
        return mGainControlVersion;
    }
}
