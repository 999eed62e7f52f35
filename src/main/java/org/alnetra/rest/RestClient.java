/*
 * getClient builds a Retrofit proxy of GitApiInterface whose calls each post one object,
 * serialized by Gson, to api.php with the operation named in the t query parameter, and parse each
 * reply as RegisterResonse.
 */
package org.alnetra.rest;

import org.alnetra.org.poojoclass.CheckSplashModel;
import org.alnetra.org.poojoclass.LoginModule;
import org.alnetra.org.poojoclass.RegisterDataSend;
import org.alnetra.org.poojoclass.RegisterResonse;
import org.alnetra.org.utilpackg.URLCollection;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit client of the backend at URLCollection.base_url; each call posts its object as JSON.
 */
public class RestClient {

    /**
     * Retrofit is rebuilt on every call and reads base_url then, so a changed
     * URLCollection.base_url applies to later clients only.
     */
    public static GitApiInterface getClient() {
        Retrofit client = new Retrofit.Builder()
                .baseUrl(URLCollection.base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return client.create(GitApiInterface.class);
    }

    public interface GitApiInterface {
        @POST("api.php?t=login")
        Call<RegisterResonse> loginUser(@Body LoginModule user);

        @POST("api.php?t=register")
        Call<RegisterResonse> registerUser(@Body RegisterDataSend user);

        @POST("api.php?t=check_token")
        Call<RegisterResonse> withTokenValue(@Body CheckSplashModel token);
    }
}
