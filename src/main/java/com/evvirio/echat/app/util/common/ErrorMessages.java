/*
 * Holds a static map from numeric result codes to Chinese messages, filled once when the class is
 * initialised. 0 means success, -100x codes are network errors and -200x codes are other errors.
 * Looking up a code that is not listed returns null.
 */
package com.evvirio.echat.app.util.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 错误值与错误信息定义
 */
public class ErrorMessages {

    // 错误值与错误信息映射定义
    public static final Map<Integer, String> messages = new HashMap<Integer, String>(0);

    public static final Set<Integer> pendingCodes = new HashSet<Integer>(0);

    static {

        // 正常返回值
        messages.put(0, "成功");

        // 网络相关错误信息
        messages.put(-1001, "没有联网");
        messages.put(-1002, "建立网络连接失败");
        messages.put(-1003, "后台服务异常");
        messages.put(-1004, "后台服务响应异常");
        messages.put(-1004, "网络请求异常");
        messages.put(-1006, "网络已设为飞行模式");

        // 其他错误信息
        messages.put(-2001, "参数context为空");
        messages.put(-2002, "解析json失败");
        messages.put(-2003, "初始化rsa key失败");
    }
}
