/*
 * Parses a command string of the form name?key=value&key=value into a command and a parameter map,
 * and checks the command against four fixed names. The constructor does all the parsing once;
 * getCommand and getParams return what it produced, and getParams hands back the live map.
 */
package com.evvirio.echat.app.model;

import android.util.Log;

import com.evvirio.echat.app.util.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EchatUrl implements Serializable {
    private static final String TAG = EchatUrl.class.getSimpleName();

    private static final Set<String> commands = new HashSet<>(0);

    static {
        commands.add("echat_closePage");
        commands.add("echat_refreshPage");
        commands.add("echat_chgPageTitle");
        commands.add("echat_closePageAndLogout");
    }

    private String command = "";
    private final Map<String, String> params = new HashMap<>(0);

    public EchatUrl() {
        // do nothing...
    }

    /**
     * Input with more than one '?' is rejected entirely and leaves the command empty. A trailing
     * '?', as in "cmd?", splits into one piece and yields only the command.
     */
    public EchatUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String[] array = url.split("\\?");
        if (array == null || array.length > 2) {
            return;
        }
        this.command = array[0];
        if (array.length == 1) {
            return;
        }
        String paramText = array[1];
        if (paramText == null) {
            return;
        }
        String[] paramArray = paramText.split("\\&");
        if (paramArray == null) {
            return;
        }
        for (String param : paramArray) {
            if (StringUtils.isEmpty(param)) {
                continue;
            }
            // A pair must split into exactly two pieces. "a=b=c" is skipped, and so is "k=",
            // because split drops the trailing empty piece; "=v" is skipped by the empty-key check
            // below.
            String[] keyValue = param.split("\\=");
            if (keyValue == null || keyValue.length != 2) {
                continue;
            }
            if (StringUtils.isEmpty(keyValue[0])) {
                continue;
            }
            String value = keyValue[1];
            // If decoding throws, as it does for "%E", the raw value is logged and still stored.
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ex) {
                Log.e(TAG, "URLDecoder.decode(" + value + ") exception: ", ex);
            }
            this.params.put(keyValue[0], value);
        }
    }

    public String getCommand() {
        return command;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isKnownCommand() {
        return commands.contains(command);
    }
}
