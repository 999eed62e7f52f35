package org.alnetra.org.poojoclass;

import com.google.gson.annotations.SerializedName;

/**
 * <p/>
 * POJO class for check user already user or new user
 */

public class CheckSplashModel {

    /**
     * Serialized as the "api_token" key; the Java field name does not appear in the JSON.
     */
    @SerializedName("api_token")
    String chck_api_token;

    public CheckSplashModel(String chck_api_token) {
        this.chck_api_token = chck_api_token;
    }
}
