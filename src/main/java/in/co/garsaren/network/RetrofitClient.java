package in.co.garsaren.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of AppMethods. The system property "garsaren.server", when set, replaces both
 * base addresses (it points the app at a server on this machine).
 */
public class RetrofitClient {
    private static final Map<String, AppMethods> clients = new HashMap<>();

    static String server(String defaultUrl) {
        return System.getProperty("garsaren.server", defaultUrl);
    }

    public static AppMethods getClient(Context context) {
        return client(server(AppMethods.BASE_URL));
    }

    /**
     * The client for the walletapp/ calls, which live on BASE_URL_AEPS.
     */
    public static AppMethods getAepsClient(Context context) {
        return client(server(AppMethods.BASE_URL_AEPS));
    }

    private static synchronized AppMethods client(String baseUrl) {
        AppMethods client = clients.get(baseUrl);
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // replies reach the callers on the main thread, on any VM
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(AppMethods.class);
            clients.put(baseUrl, client);
        }
        return client;
    }
}
