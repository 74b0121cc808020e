/*
 * Holds one validation result read from the "unlockable" and "passcode" JSON keys. A fresh
 * instance reads as not unlockable, with passcode 0.
 */
package com.lorroren.smarllock.Bean;

import com.google.gson.annotations.SerializedName;

public class ValidateUnlockResult {
    @SerializedName("unlockable")
    Boolean unlockable = false;

    @SerializedName("passcode")
    int passcode = 0;

    public Boolean getUnlockable() {
        return unlockable;
    }

    public void setUnlockable(Boolean unlockable) {
        this.unlockable = unlockable;
    }

    public int getPasscode() {
        return passcode;
    }

    public void setPasscode(int passcode) {
        this.passcode = passcode;
    }
}
