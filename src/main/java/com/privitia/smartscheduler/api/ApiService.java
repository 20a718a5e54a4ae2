package com.privitia.smartscheduler.api;

import android.content.Context;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.UtiSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sign-in check against the app's server (the same server as PubApiService): hands the Google id
 * token and server auth code over and returns the server's TokenResponse as JSON text. Blocking:
 * call it off the main thread.
 */
public class ApiService {

    interface AuthApi {
        @POST("api/auth/verify")
        Call<ResponseBody> VerifyIdToken(@Body Map<String, Object> request);
    }

    static ApiService instance;

    AuthApi authApi;

    ApiService(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        authApi = new Retrofit.Builder()
                .baseUrl(UtiSetting.getServerEndPoint(context, false))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(AuthApi.class);
    }

    public static synchronized ApiService getInstant(Context context) {
        if (instance == null)
            instance = new ApiService(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns the body of a 2xx answer (TokenResponse JSON), or null on any failure.
     */
    public String PostVerifyIdToken(String idToken, String serverAuthCode, boolean isNewLogin, Context context) {
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("IdToken", idToken);
            request.put("ServerAuthCode", serverAuthCode);
            request.put("IsNewLogin", isNewLogin);

            Response<ResponseBody> response = authApi.VerifyIdToken(request).execute();
            if (response.isSuccessful() && response.body() != null)
                return response.body().string();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }
}
