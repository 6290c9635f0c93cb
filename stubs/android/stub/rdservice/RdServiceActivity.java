// Stand-in for a fingerprint scanner's RD service app (a device, not to be had here). It answers
// the RD service requests: INFO with the device's information, CAPTURE with PID data made from
// the PID options of the request; a timeout under one second stands for no finger on the scanner.
package stub.rdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdServiceActivity extends Activity {
    private static final String DEVICE = "<DeviceInfo dpId=\"STUB.DP\" rdsId=\"STUB.RD\" rdsVer=\"1.0\" mi=\"STUB100\" mc=\"STUBCERT\" dc=\"%s\" />";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String device = String.format(DEVICE, getIntent().getPackage());
        Intent result = new Intent();
        if (getIntent().getAction().endsWith(".INFO")) {
            result.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Stand-in RD service\" />");
            result.putExtra("DEVICE_INFO", device);
        } else {
            String options = String.valueOf(getIntent().getStringExtra("PID_OPTIONS"));
            String format = attribute(options, "format");
            String timeout = attribute(options, "timeout");
            String resp;
            if (format == null || timeout == null) {
                resp = "<Resp errCode=\"730\" errInfo=\"Invalid PID options\" />";
            } else if (Integer.parseInt(timeout) < 1000) {
                resp = "<Resp errCode=\"700\" errInfo=\"Capture timed out\" />";
            } else {
                String data = Base64.encodeToString((options + System.nanoTime()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                resp = "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + attribute(options, "fCount") + "\" fType=\"0\" nmPoints=\"36\" qScore=\"78\" />"
                        + device + "<Skey ci=\"20291231\">" + data.substring(0, Math.min(24, data.length())) + "</Skey><Hmac>"
                        + Integer.toHexString(data.hashCode()) + "</Hmac><Data type=\"" + ("1".equals(format) ? "P" : "X") + "\">" + data + "</Data>";
            }
            result.putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData>" + resp + "</PidData>");
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String attribute(String xml, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
