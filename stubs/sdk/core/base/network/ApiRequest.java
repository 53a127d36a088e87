package sdk.core.base.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.core.base.config.EnvConfig;

/**
 * Stand-in for the SDK's HTTP client: a GET to the reward server's address plus the path, with
 * the token in the "token" header, on a background thread. A 200 reply is parsed as a JSON object;
 * any other reply or failure is an error. The callback runs on the main thread.
 */
public class ApiRequest
{
    public static class Callback<T>
    {
        private final Class<T> type;

        public Callback(Class<T> type)
        {
            this.type = type;
        }

        public void onError(String error)
        {
            Log.w("ApiRequest", error);
        }

        public void onSuccess(T result)
        {
        }
    }

    private String token;
    private String path;

    public static ApiRequest create()
    {
        return new ApiRequest();
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public <T> void execute(Callback<T> callback)
    {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() ->
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection)new URL(EnvConfig.getInstance().getServer() + path).openConnection();
                if (token != null)
                {
                    connection.setRequestProperty("token", token);
                }
                int code = connection.getResponseCode();
                InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                String text = body.toString("UTF-8");
                if (code == 200)
                {
                    T result = callback.type.cast(new JSONObject(text));
                    main.post(() -> callback.onSuccess(result));
                }
                else
                {
                    main.post(() -> callback.onError(text));
                }
            }
            catch (Exception e)
            {
                main.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }
}
