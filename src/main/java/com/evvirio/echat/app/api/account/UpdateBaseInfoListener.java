package com.evvirio.echat.app.api.account;

public interface UpdateBaseInfoListener {
    public void handleGetUserInfoResult(int resultCode, String resultMsg);
}
