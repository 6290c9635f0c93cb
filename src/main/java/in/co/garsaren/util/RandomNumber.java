/*
 * Builds the id digit by digit from one shared SecureRandom: 1 + nextInt(9) gives a lead digit
 * from 1 to 9, then 13 digits from 0 to 9 follow.
 */
package in.co.garsaren.util;

import java.security.SecureRandom;

/**
 * Transaction ids of 14 digits, the first never 0.
 */
public class RandomNumber {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getTranId_14() {
        StringBuilder id = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (id.length() < 14) id.append(RANDOM.nextInt(10));
        return id.toString();
    }
}
