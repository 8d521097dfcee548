// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// p: the shown password's data: whether it is counter-based (set by a(boolean), read by b(); false for TOTP, whose
// countdown is then shown), whether a code has been computed (b(boolean)), the pin, the account name and the seed.
package com.google.android.apps.authenticator;

public class p {

    private boolean flag;
    private boolean computed;
    private String pin;
    private String accountName;
    private String seed;

    public void a(boolean flag) {
        this.flag = flag;
    }

    public void b(boolean computed) {
        this.computed = computed;
    }

    public boolean b() {
        return flag;
    }

    public void a(String pin) {
        this.pin = pin;
    }

    public String a() {
        return pin;
    }

    public void b(String accountName) {
        this.accountName = accountName;
    }

    public void c(String seed) {
        this.seed = seed;
    }

    public String c() {
        return seed;
    }
}
