/*
 * Response body of the login call, read through the getters: LoginActivity compares error against
 * the strings "true" and "false", shows message on "true", and uses redirectTo and token on
 * "false".
 */
package org.alnetra.org.poojoclass;

import com.google.gson.annotations.Expose;

public class RegisterResonse {
    @Expose
    String error;

    @Expose
    String message;

    @Expose
    String redirectTo;

    @Expose
    String token;

    public void setError() {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setRedirectTo() {
        this.redirectTo = redirectTo;
    }

    public String getRedirectTo() {
        return redirectTo;
    }


    public void setToken() {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setMessage() {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


}
