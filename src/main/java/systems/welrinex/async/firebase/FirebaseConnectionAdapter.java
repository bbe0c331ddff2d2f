package systems.welrinex.async.firebase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FirebaseConnectionAdapter {
    public EndPoints startConnection() {
        // ruta del servidor
        Retrofit retrofit = new Retrofit.Builder()
                //servidor seteado
                .baseUrl("http://qa-server.example:5000/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(EndPoints.class);
    }
}
