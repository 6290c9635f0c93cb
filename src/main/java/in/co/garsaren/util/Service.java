package in.co.garsaren.util;

import android.util.Patterns;

/**
 * Checks of what the user types.
 */
public class Service {

    /**
     * The ten digits of an Indian mobile number, without a leading 0 or 91; null when the text
     * holds no such number.
     */
    public String validateMobileNumber(String raw) {
        if (raw == null) return null;
        String digits = raw.replaceAll("[^0-9]", "");
        if (digits.length() == 12 && digits.startsWith("91")) digits = digits.substring(2);
        if (digits.length() == 11 && digits.startsWith("0")) digits = digits.substring(1);
        return digits.length() == 10 ? digits : null;
    }

    /** True for a typed amount that Double.parseDouble reads, such as "10", "10." or ".5". */
    public static boolean isAmount(String amount) {
        return amount.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
