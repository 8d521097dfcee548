// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// OtpProvider: the one-time password provider. TOTP as in RFC 6238: HMAC-SHA1 over the 30-second counter taken from
// the clock, dynamic truncation, 6 digits; the secret is Base32 (RFC 4648, case-insensitive, spaces, '-' and '='
// ignored).
package com.google.android.apps.authenticator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpProvider {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final int DIGITS = 6;

    private final TotpCounter counter;
    private final TotpClock clock;

    public OtpProvider(TotpCounter counter, TotpClock clock) {
        this.counter = counter;
        this.clock = clock;
    }

    public TotpCounter getTotpCounter() {
        return counter;
    }

    public TotpClock getTotpClock() {
        return clock;
    }

    /** The current code for the Base32 secret: exactly 6 decimal digits. */
    public String computePin(OtpType type, String secret) throws OtpSourceException {
        // The code is always time-based: type only names it in the exception message, while the
        // library computes a counter-based code for HOTP accounts.
        try {
            byte[] key = base32(secret);
            long value = counter.getValueAtTime(clock.currentTimeMillis());
            byte[] message = new byte[8];
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) value;
                value >>>= 8;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            String code = Integer.toString(binary % 1000000);
            while (code.length() < DIGITS) {
                code = "0" + code;
            }
            return code;
        } catch (Exception e) {
            throw new OtpSourceException("cannot compute the " + type + " code", e);
        }
    }

    private static byte[] base32(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase(java.util.Locale.ROOT).toCharArray()) {
            if (c == ' ' || c == '-' || c == '=') {
                continue;
            }
            int v = BASE32.indexOf(c);
            if (v < 0) {
                throw new IllegalArgumentException("not Base32: " + c);
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write(buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
