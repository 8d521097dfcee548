/*
 * Requests the tools list with no parameters and lets ToolsListCallback deliver it as a list of
 * Contact objects. No request is made when the listener is null.
 */
package com.evvirio.echat.app.api.misc;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ToolsListApi extends TicketHttpClient {

    static final String TAG = ToolsListApi.class.getSimpleName();


    public ToolsListApi(Context context){
        super(context);
    }

    public void getToolsList(ToolsListListener resultListener) {
        if(resultListener != null){
            Map<String, String> parameters = new HashMap<>(0);

            get("http://m.service.example/api/tools/getList",
                    2,
                    parameters, new ToolsListCallback(this, resultListener));
        }
    }
}
