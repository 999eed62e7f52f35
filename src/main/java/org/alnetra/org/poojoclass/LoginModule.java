/*
 * Login request body: Gson serializes the three constructor arguments under the keys gcm_id,
 * username and password, and LoginActivity builds one per attempt with its push registration id
 * first.
 */
package org.alnetra.org.poojoclass;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for  login
 */

public class LoginModule {
    @SerializedName("gcm_id")
    String register_gcm_id;

    @SerializedName("username")
    String register_username;

    @SerializedName("password")
    String register_password;


    public LoginModule(String register_gcm_id, String register_username, String register_password) {

        this.register_gcm_id = register_gcm_id;
        this.register_username = register_username;
        this.register_password = register_password;

    }
}
