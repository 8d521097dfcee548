package com.evvirio.echat.app.api.account;

public interface MobileOpenAuthListener {
    public void handlechangeMoblie(int resultCode, String resultMsg);
}
