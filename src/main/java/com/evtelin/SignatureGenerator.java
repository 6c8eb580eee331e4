package com.evtelin;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Map;

public class SignatureGenerator {

    /**
    * Converts a byte array into a hex string
    *
    * @param b byte array to be converted
    * @return a string in hexadecimal format
    */
    private static String toHex(byte[] b) {
        Formatter f = new Formatter();
        for (byte x : b) {
            f.format("%02x", x);
        }
        String s = f.toString();
        f.close();
        return s;
    }

    public String computeSignature(Map<String, String> data) {
        String _signature = null;
        String devKey = data.get("appsflyerKey");
        String timestamp = data.get("af_timestamp");
        String uid = data.get("uid");
        try {
            MessageDigest sha1;
            sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();

            // appsflyerKey and uid need at least seven characters and af_timestamp at least seven;
            // a null or shorter value throws. Example: timestamp "1700000123456" contributes
            // "0123456".
            String signKey = devKey.substring(0, 7) + uid.substring(0, 7) + timestamp.substring(timestamp.length() - 7);

            sha1.update(signKey.getBytes("UTF-8"));
            _signature = toHex(sha1.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null if SHA-1 or UTF-8 is unavailable; otherwise 40 lowercase hex characters.
        return _signature;
    }


}
