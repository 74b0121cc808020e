/*
 * Carries one log event for Gson serialization, with each field mapped to a JSON key of the same
 * name. The three constructors fill progressively more fields. Whatever a constructor leaves out
 * keeps its default until a setter fills it.
 */
package com.lorroren.smarllock.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SendLogRequest {
    /**
     * Starts as an empty list, so the four-argument constructor leaves loc non-null. The longer
     * constructors replace it with the caller's list reference, which may be null.
     */
    @SerializedName("loc")
    ArrayList<Double> loc = new ArrayList<>();

    @SerializedName("user")
    String user;

    @SerializedName("device")
    String device;

    @SerializedName("event")
    String event;

    /**
     * A primitive long, so it is 0 rather than null when nothing sets it.
     */
    @SerializedName("timestamp")
    long timestamp;

    @SerializedName("android_id")
    String android_id;

    @SerializedName("lock_id")
    String lock_id;

    /**
     * Leaves android_id and lock_id null and loc as the empty list.
     */
    public SendLogRequest(String user, String device, String event, long timestamp) {
        this.user = user;
        this.device = device;
        this.event = event;
        this.timestamp = timestamp;
    }

    public SendLogRequest(String user, String device, String event, long timestamp, String android_id, ArrayList<Double> loc) {
        this.user = user;
        this.device = device;
        this.event = event;
        this.timestamp = timestamp;
        this.android_id = android_id;
        this.loc = loc;
    }

    /**
     * The only constructor that sets lock_id; otherwise it matches the six-argument one.
     */
    public SendLogRequest(String user, String device, String event, long timestamp, String android_id, ArrayList<Double> loc, String lock_id) {
        this.user = user;
        this.device = device;
        this.event = event;
        this.timestamp = timestamp;
        this.android_id = android_id;
        this.loc = loc;
        this.lock_id = lock_id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request.
     */
    public ArrayList<Double> getLoc() {
        return loc;
    }

    public void setLoc(ArrayList<Double> loc) {
        this.loc = loc;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
