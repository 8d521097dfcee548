/*
 * Updates the student number of one target within a class and routes the reply to a
 * StudentNoUpdateHandler that reports a code and message.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class StudentNoUpdateApi extends TicketHttpClient {
    static final String TAG = StudentNoUpdateApi.class.getSimpleName();

    public StudentNoUpdateApi(Context context) {
        super(context);
    }

    public void updateStudentNo(
            SimpleResultListener listener, int targetId, int classId, String studentNo) {
        // Nothing is sent for a null listener; targetId and classId go out as decimal strings and
        // studentNo as given.
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/updStudentNo";
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("targetId", "" + targetId);
            params.put("classId", "" + classId);
            params.put("studentNo", studentNo);
            get(url, 1, params, new StudentNoUpdateHandler(this, listener));
        }
    }
}
