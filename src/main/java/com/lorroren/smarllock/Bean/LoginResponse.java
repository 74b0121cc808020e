package com.lorroren.smarllock.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * The token that the OpenID token endpoint returns.
 */
public class LoginResponse {
    @SerializedName("access_token")
    String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
