package misavia.com.aeps_lib;

/**
 * A fingerprint device maker whose RD service the module can use; value names the RD service
 * app.
 */
public class BiometricProvider {
    private String id;
    private String name;
    private String value;
    private boolean selected;
    private int biometricFormat;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getBiometricFormat() {
        return biometricFormat;
    }
}
