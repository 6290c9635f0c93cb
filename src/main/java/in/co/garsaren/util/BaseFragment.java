/*
 * Base fragment with shared helpers: a connectivity check, a writer for text files in the cache
 * directory, and a wallet balance refresh. callBalanceApi starts an AsyncTask that reads the saved
 * agent id and transaction key, calls the WalletBalance service in the background, and handles the
 * reply on the main thread. On code "0" it saves the balance and shows it in the given TextView.
 * If the server reports that the key does not match, it clears the saved key and sends the user
 * back to Login.
 */
package in.co.garsaren.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.co.garsaren.auth.Login;
import in.co.garsaren.network.WebserviceCall;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Result of the last isOnline call.
     */
    boolean conn = false;

    /**
     * Gives the same answer as isOnline.
     */
    public boolean isConnectionAvailable() {
        return isOnline();
    }


    public boolean isOnline() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        // The fragment must be attached, because getActivity supplies the system service.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            // A network counts only if its type name is WIFI or MOBILE, ignoring case, and it is
            // connected; other types never count.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        // Both branches log the same flags; only the value stored in conn differs.
        if (haveConnectedWifi || haveConnectedMobile) {
            Log.e("Log-Wifi", String.valueOf(haveConnectedWifi));
            Log.e("Log-Mobile", String.valueOf(haveConnectedMobile));
            conn = true;
        } else {
            Log.e("Log-Wifi", String.valueOf(haveConnectedWifi));
            Log.e("Log-Mobile", String.valueOf(haveConnectedMobile));
            conn = false;
        }
        return conn;
    }

    /**
     * Replaces any file of that name in the app's cache directory; an IOException is only printed,
     * so callers get no sign that writing failed.
     */
    public static void createSourceFile(Context ctx, String data, String FILE_NAME) {
/*Creating android source File*/
        try {
            System.out.println("Source File creation start");
            File cDir = ctx.getCacheDir();
            File tempFile = new File(cDir.getPath() + "/" + FILE_NAME);
            FileWriter writer = new FileWriter(tempFile);
            writer.write(data);
            writer.close();
            System.out.println("Source File created");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void callBalanceApi(TextView textView) {
        // A new task is needed on every call, because an AsyncTask instance can be executed only
        // once.
        AsyncBalance updateBalance = new AsyncBalance(textView);
        updateBalance.execute();
    }


    public class AsyncBalance extends AsyncTask<Void, Void, String> {
        TextView textView;
        String availableBal;

        public AsyncBalance(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The request carries only the agent id and transaction key, both read from saved
            // data.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(Keys.AGENT_ID, Utils.getData(getActivity(), Keys.AGENT_ID));
            hashMap.put(Keys.TXN_KEY, Utils.getData(getActivity(), Keys.TXN_KEY));
            // only the parameter names are logged, the transaction key stays out of the log
            Log.d("hashMap-->", hashMap.keySet().toString());
            // Runs on a background thread and hands the raw reply text to onPostExecute.
            return new WebserviceCall().serviceRequest("WalletBalance", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once the request has finished.
            L.m2("wallet_success-->", result);
            // the tab may have been left while the request ran; it has no activity then
            if (!isAdded()) return;

            try {
                JSONObject jsonObject = new JSONObject(result);


                if (jsonObject.has("response_code")) {


                    if (jsonObject.getString("response_code").equals("0")) {

                        L.m2("wallet_enter-->", jsonObject.toString());


                        // The new balance comes from "updBal"; it is saved under "balance" and
                        // then shown.
                        availableBal = jsonObject.getString("updBal");
                        Utils.saveData(getActivity(), "balance", availableBal);
                        Utils.setBalance(textView, availableBal);
                        L.m2("availableBal--", availableBal);

                    } else if (jsonObject.get("response_code").equals("1")) {

                        // Only this exact message, ignoring case, ends the session; any other code
                        // "1" message is just shown as a toast.
                        if (((String) jsonObject.get("response_message")).equalsIgnoreCase("Txn Key Do not Match")) {

                            // The saved key is cleared first, so requests made later carry an
                            // empty key.
                            Utils.saveData(requireActivity(), Keys.TXN_KEY, "");
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Closes every activity in this task below the current one, so back
                            // cannot return to a logged-out screen.
                            requireActivity().finishAffinity();

                        }
                        L.toast(getActivity(), (String) jsonObject.get("response_message"));

                    } else {

                        L.toast(getActivity(), "Something went wrong !!!");

                    }
                } else {

                    L.toast(getActivity(), "Something went wrong !!!");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
