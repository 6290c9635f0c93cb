/*
 * Starts a QR-only ZXing scan with a prompt and free orientation. When a fragment has been
 * attached with forSupportFragmentT, the scanner is launched from that fragment, so the fragment's
 * onActivityResult gets the result; otherwise the activity launches it as usual.
 */
package misavia.com.aeps_lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the QR scan of an Aadhaar card from a fragment, so that the result reaches the fragment.
 */
public class IntentGenerate extends IntentIntegrator {
    private Fragment fragment;

    public IntentGenerate(Activity activity) {
        super(activity);
    }

    /**
     * Returns this for chaining, and must be called before startScannerForResult, since the
     * fragment is read only when the scan is launched.
     */
    public IntentGenerate forSupportFragmentT(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public void startScannerForResult() {
        setDesiredBarcodeFormats(QR_CODE);
        setPrompt("Scan the QR code of the Aadhaar card");
        setOrientationLocked(false);
        initiateScan();
    }

    /**
     * IntentIntegrator's initiateScan ends in this call, so this override is the one place where
     * the launch is sent to the fragment.
     */
    @Override
    protected void startActivityForResult(Intent intent, int code) {
        if (fragment != null) fragment.startActivityForResult(intent, code);
        else super.startActivityForResult(intent, code);
    }
}
