/*
 * Turns text into a hex string and back by way of BigInteger, and shortens long hex output by
 * cutting out its middle. On any exception, either conversion logs the error and returns its input
 * unchanged.
 */
package app.storage;

import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import java.math.BigInteger;

public class HexConverter {

    /**
     * For example, "41" parses to 65, whose single byte gives "A". Text that is not valid hex
     * fails to parse and is returned as given.
     */
    public  static  String decodeHex(String s) {

        try {
            BigInteger bigInt = new BigInteger(s, 16);
            Logger.verbose("ApiConvert", "decode bigInt");
            return new String(bigInt.toByteArray());
        } catch (Exception ex){
            Logger.error("com.jalrito.secret.gallery", "ERROR decode: " + ex.getMessage());
            MainApplication.logException(ex);
        }
        return s;
    }

    public static String encodeHex(String s){
        try{
            BigInteger bigInt = new BigInteger(s.getBytes());
            String hex = bigInt.toString(16);
            return  ellipsize(hex, 248);

        } catch (Exception ex){
            Logger.error("com.jalrito.secret.gallery", "ERROR decode: " + ex.getMessage());
            MainApplication.logException(ex);
        }
        return s;
    }

    // Once input reaches maxLength, its middle is replaced by the marker
    public static String ellipsize(String input, int maxLength) {
        String ellip = "e280a6";
        if (input == null || input.length() < maxLength) {
            return input;
        }
        int p = maxLength/2;
        // With maxLength 248, p is 124. A 300-character input keeps its first 122 and last 124
        // characters around the 6-character marker, for 252 characters in all.
        return input.substring(0, maxLength - 2 - p) + ellip + input.substring(input.length() - p);
    }
}
