/*
 * Provides a blocking HTTPS GET that returns the body parsed as a JSONObject, plus two checks of
 * whether the device has a connected active network. getResponse reads the body through
 * inputStreamToString and turns every failure into a JSON object instead of throwing, so callers
 * inspect keys rather than catch exceptions. checkConnection reports a missing network with a
 * toast, while checkConnection2 answers silently.
 */
package in.co.garsaren.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import in.co.garsaren.util.L;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConnection {
    private InputStream inputStream=null;
    private String responseText=null;

    /**
     * It declares JSONException because put inside the catch blocks can throw it; errors from
     * parsing the body itself are caught.
     */
    public JSONObject getResponse(String url) throws JSONException {
        JSONObject obj=new JSONObject();
        try {
            URL urlcon = new URL(url);
            Log.v("called url  ", url);
            // A plain http URL yields another connection type, so this cast throws
            // ClassCastException, which the last catch turns into the error object.
            HttpsURLConnection urlc = (HttpsURLConnection) urlcon.openConnection();
            urlc.setConnectTimeout(10000);
            inputStream = new BufferedInputStream(urlc.getInputStream());
            responseText = this.inputStreamToString(inputStream);
            L.m2("responce", responseText);
            if ((responseText != null) && (responseText.length() > 0)) {
                obj = new JSONObject(responseText);
            } else {
                // An empty or null body gives an object whose one key is this message with value
                // 2, not the response-message and response-code pair that the catch blocks write.
                obj.put("No Responce From Server", "2");
            }

            inputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            obj.put("response-message","No network connection found");
            obj.put("response-code","2");

        } catch (MalformedURLException e) {
            e.printStackTrace();
            obj.put("response-message","No network connection found");
            obj.put("response-code","2");
        } catch (IOException e) {
            e.printStackTrace();
            obj.put("response-message","No network connection found");
            obj.put("response-code","2");

            e.printStackTrace();
        } catch (JSONException e) {
            // Body text that is not valid JSON ends up here, so callers get the same no-network
            // message as for a real I/O failure.
            e.printStackTrace();
            obj.put("response-message","No network connection found");
            obj.put("response-code","2");

        } catch (Exception e) {
            e.printStackTrace();
            obj.put("response-message","No network connection found");
            obj.put("response-code","2");
            e.printStackTrace();
        }

        return obj;
    }

    public  String inputStreamToString(InputStream is) {

        String result=null;

            try {
                BufferedReader br
                        = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();

                String line;
                // readLine drops line terminators and the lines are joined without a separator, so
                // a body with lines a and b becomes ab; any exception returns null, which
                // getResponse treats as an empty body.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result=sb.toString();
            } catch (Exception fnf) {
            }

        return result;
    }

    public static boolean checkConnection(Context context) {
        boolean flag=false;
        ConnectivityManager mgr=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no default network, for example in airplane mode;
        // checkConnection then shows a toast and returns false.
        NetworkInfo netInfo=mgr.getActiveNetworkInfo();
        if (netInfo != null){
            if(netInfo.isConnected()){
                flag=true;
            }else{
                L.toast(context.getApplicationContext(), "No internet available");

            }

        }else{
            L.toast(context.getApplicationContext(), "No internet available");
        }
        return flag;
    }

    public static boolean checkConnection2(Context context) {
        boolean flag=false;
        ConnectivityManager mgr=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=mgr.getActiveNetworkInfo();
        if (netInfo != null){
            if(netInfo.isConnected()){
                flag=true;
            }
        }
        return flag;
    }

}
