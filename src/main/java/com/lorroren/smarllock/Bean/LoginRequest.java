/*
 * Holds login credentials for Gson, sending user as JSON key "email" and pass as "hash".
 */
package com.lorroren.smarllock.Bean;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("email")
    String user;

    @SerializedName("hash")
    String pass;


    public LoginRequest(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

}
