/*
 * Builds a Retrofit client on the configured base URL with a Gson converter and returns an
 * EndPoints implementation from it. Each call builds a new client.
 */
package systems.welrinex.async.firebase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import systems.welrinex.async.BuildConfig;

public class FirebaseConnectionAdapter {
    public EndPoints startConnection() {
        // ruta del servidor
        Retrofit retrofit = new Retrofit.Builder()
                //servidor seteado
                .baseUrl(BuildConfig.URL_FCM_WRAPPER_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(EndPoints.class);
    }
}
