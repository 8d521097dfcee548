// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// PinInfo: the shown password's data: whether it is counter-based (set by setHotp, read by isHotp; false for TOTP,
// whose countdown is then shown), whether a code has been computed (setHotpCodeGenerationAllowed), the pin, the
// account name and the seed.
package com.google.android.apps.authenticator;

public class PinInfo {

    private boolean hotp;
    private boolean computed;
    private String pin;
    private String accountName;
    private String seed;

    public void setHotp(boolean hotp) {
        this.hotp = hotp;
    }

    public void setHotpCodeGenerationAllowed(boolean computed) {
        this.computed = computed;
    }

    public boolean isHotp() {
        return hotp;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public void setUser(String accountName) {
        this.accountName = accountName;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getSeed() {
        return seed;
    }
}
