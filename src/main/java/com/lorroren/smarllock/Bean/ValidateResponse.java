/*
 * Wraps the "results" JSON array as a list of ValidateUnlockResult entries, which is empty rather
 * than null when the object is constructed directly.
 */
package com.lorroren.smarllock.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ValidateResponse {
    @SerializedName("results")
    ArrayList<ValidateUnlockResult> results = new ArrayList<>();

    public ArrayList<ValidateUnlockResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<ValidateUnlockResult> results) {
        this.results = results;
    }
}
