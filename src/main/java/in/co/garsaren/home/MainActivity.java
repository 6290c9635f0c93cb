/*
 * Hosts the app's bottom-navigation screens and keeps the agent's session values loaded from
 * stored data. On creation it reads the agent id, transaction key and balance, links the bottom
 * bar to the navigation host, then asks for storage permission. The server is queried for the
 * latest app version only after that permission is granted. A newer version leads to a dialog, a
 * download of the APK into app-specific storage, and a package-name and signature check against
 * the installed app; only then is an install requested. A wallet-balance task posts the agent id
 * and key and saves the returned balance, and the back key asks before closing.
 */
package in.co.garsaren.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.co.garsaren.R;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.network.model.version.AppVersionResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.ImageUtils;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private BottomNavigationView bottomNavigationView;
    private Context context;
    private ProgressDialog pd;
    /**
     * Both are read once in onCreate and sent unchanged with each wallet-balance request, whatever
     * Utils.getData returned for them.
     */
    private String txn_key = "", agentID;
    /**
     * Static, so it is shared across instances and readable from other classes; it starts from the
     * stored "balance" and is overwritten when a balance reply succeeds.
     */
    public static String availableBal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // requireNonNull makes a missing action bar fail here with a NullPointerException instead
        // of somewhere later.
        Objects.requireNonNull(getSupportActionBar()).hide();

        context = this;
        agentID = Utils.getData(this, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        availableBal = Utils.getData(context, "balance");
        setUpNavigation();
        // The version check is started only from this permission request's callback, so no update
        // query happens until the permission result arrives.
        myStoragePermissions();
    }

    public void setUpNavigation(){
        bottomNavigationView = findViewById(R.id.nav);
        // The cast assumes the nav_host_fragment container holds a NavHostFragment; if none is
        // found, the getNavController call on the next line throws a NullPointerException.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Bar selections now navigate, and the selected item follows the current destination.
        NavigationUI.setupWithNavController(bottomNavigationView,navHostFragment.getNavController());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Offers a download only when the server's version code is above the installed one and the
     * file URL contains an http or https scheme. Any failure, including a non-numeric code, is only logged.
     */
    private void getLatestAppVersion() {

        RetrofitClient.getClient(getApplicationContext())
                .getAppLatestVersion()
                .enqueue(new Callback<AppVersionResponse>() {
                    @Override
                    public void onResponse(Call<AppVersionResponse> call, Response<AppVersionResponse> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                AppVersionResponse res = response.body();
                                // A missing code counts as 1, so it leads to an offer only if the
                                // installed versionCode is 0. For example, a server code "12"
                                // against installed 10 gives 12 > 10, and the URL is checked next.
                                int latestVersion = Integer.parseInt(res.getVersion_code() == null ? "1" : res.getVersion_code());
                                // getPackageInfo can throw NameNotFoundException, which the catch
                                // below absorbs like any other exception.
                                if (latestVersion > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                    String appUrl = res.getVersion_file();
                                    // The scheme text may appear anywhere in the string; a null
                                    // URL throws a NullPointerException here, which the catch only
                                    // logs.
                                    if (appUrl.contains("https://") || appUrl.contains("http://")) {
                                        showLatestAppDialog(appUrl);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            L.m2("AppVersion", "exe Error : " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<AppVersionResponse> call, Throwable t) {
                        L.m2("AppVersion", "Error : " + t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Choosing Yes starts the download; No just closes the dialog, so the offer reappears only on
     * a later version check.
     */
    private void showLatestAppDialog(String appUrl) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("Latest App");
        mDialog.setMessage("Latest app is available to install");
        mDialog.setPositiveButton("Yes", (dialogInterface, i) -> {
            downloadLatestApp(appUrl);
        });

        mDialog.setNegativeButton("No", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        mDialog.show();
    }

    private void downloadLatestApp(String appUrl) {
        pd = new ProgressDialog(context);
        // The four-argument show displays an indeterminate spinner and makes it non-cancelable;
        // the line after also stops outside touches from closing it.
        pd = ProgressDialog.show(context, "", "Downloading Latest App...", true);
        pd.setProgress(1);
        pd.setCanceledOnTouchOutside(false);
        RetrofitClient.getClient(getApplicationContext())
                .downloadFileWithDynamicUrlAsync(appUrl)
                .enqueue(new Callback<ResponseBody>() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Writing and verifying the file do disk work, so they run on a
                            // background thread instead of the main thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // The name is fixed inside the app-specific external files
                                    // directory, so each download replaces the previous one.
                                    String destinationFile = getExternalFilesDir(null) + File.separator + "garsaren" + ".apk";
                                    File my_File = new File(destinationFile);
                                    // Removing an earlier download gives the write an empty
                                    // target.
                                    if (my_File.exists()) my_File.delete();

                                    boolean writtenToDisk = ImageUtils.writeResponseBodyToDisk(response.body(), my_File);
                                    // An install is requested only when the write reported success
                                    // and the archive carries this app's package name and signing
                                    // certificates; either failure is just logged.
                                    if (writtenToDisk && isSignedAsThisApp(my_File)) {
                                        L.m2("Download App", "True");
                                        Utils.installApk(getApplicationContext(), my_File);
                                    } else {
                                        L.m2("Download App", "False");
                                    }
                                    pd.dismiss();
                                    return null;
                                }

                            }.execute();
                        } else {
                            // An unsuccessful status or an empty body closes the spinner without
                            // touching the file.
                            pd.dismiss();
                            L.m2("Download App", "No Response");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        pd.dismiss();
                        L.m2("Download App", "Error " + t.getLocalizedMessage());
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An unreadable archive, a different package name or an absent signature list rejects the
        // file before the installed app is queried.
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // With no installed signatures there is nothing to match against, so the result is
            // false rather than a match of two empty arrays.
            if (installed.signatures == null || installed.signatures.length == 0) return false;
            Signature[] expected = installed.signatures.clone();
            Signature[] actual = archive.signatures.clone();
            Arrays.sort(expected, (a, b) -> a.toCharsString().compareTo(b.toCharsString()));
            Arrays.sort(actual, (a, b) -> a.toCharsString().compareTo(b.toCharsString()));
            return Arrays.equals(expected, actual);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up this app's own package also counts as a mismatch.
            return false;
        }
    }

    @SuppressLint("InlinedApi")
    private void myStoragePermissions() {

        Dexter.withContext(getApplicationContext())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            // All permissions granted: check for a newer app version
                            getLatestAppVersion();
                        }
                        multiplePermissionsReport.isAnyPermissionPermanentlyDenied();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing without showing an explanation lets the system prompt appear
                        // again straight away.
                        permissionToken.continuePermissionRequest();
                    }
                }).withErrorListener(dexterError -> L.m2("Error", dexterError.name()))
                .onSameThread()
                .check();
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncBalance extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> jsondata = new HashMap<>();
            jsondata.put("agent_id", agentID);
            jsondata.put("txn_key", txn_key);
            WebserviceCall webserviceCall = new WebserviceCall();
            return webserviceCall.serviceRequest("WalletBalance", jsondata);

        }

        @Override
        protected void onPostExecute(String result) {
            L.m2("wallet_success-->", result);
            // The spinner is closed before parsing, so it goes away whatever the reply contains.
            pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("response_code")) {
                    // Code "0" means success: updBal replaces the static balance and is saved
                    // under "balance", the key that onCreate and the profile screen read.
                    if (jsonObject.getString("response_code").equals("0")) {
                        L.m2("wallet_enter-->", jsonObject.toString());
                        availableBal = jsonObject.getString("updBal");
                        Utils.saveData(context, "balance", availableBal);
                        L.m2("availableBal--", availableBal);

                    } else if (jsonObject.get("response_code").equals("1")) {

                        L.toast(context, (String) jsonObject.get("response_message"));
                    } else {
                        L.toast(context, "Something went wrong !!!");
                    }
                } else {
                    L.toast(context, "Something went wrong !!!");
                }
            } catch (JSONException e) {
                // Invalid JSON is only printed; no toast is shown, and the stored balance stays as
                // it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving: Yes finishes this activity, while No has no listener and just
        // closes the dialog.
        new android.app.AlertDialog.Builder(this)
                .setIcon(R.drawable.warning_message_red)
                .setTitle("Closing Application")
                .setMessage("Are you sure you want to Exit ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

}
