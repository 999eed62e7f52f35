/*
 * Registration request body: the same gcm_id, username and password keys as the login body plus
 * email, each set once from the constructor arguments in that order and written by Gson under the
 * annotated names.
 */
package org.alnetra.org.poojoclass;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for Register User
 */

public class RegisterDataSend {
    @SerializedName("gcm_id")
    String register_gcm_id;

    @SerializedName("username")
    String register_username;

    @SerializedName("password")
    String register_password;

    @SerializedName("email")
    String register_email;


    public RegisterDataSend(String register_gcm_id, String register_username, String register_password, String register_email) {
        this.register_gcm_id = register_gcm_id;
        this.register_username = register_username;
        this.register_password = register_password;
        this.register_email = register_email;
    }
}
