/*
 * Inserts the payload given to the constructor into LogTable from AsyncTask's background thread;
 * the execute arguments are ignored. The result is always null and reaches onResult, which does
 * nothing unless a subclass overrides it.
 */
package com.evvirio.echat.app.upload;

import android.os.AsyncTask;

public class LogSaveTask extends AsyncTask<String, Void, String> {
    private String payload = null;

    public LogSaveTask(String payload) {
        this.payload = payload;
    }

    protected String saveLog(String... params) {
        com.evvirio.echat.app.util.db.LogTable.insertLog(this.payload);
        return null;
    }

    protected void onResult(String result) {
        // do nothing ...
    }

    @Override
    protected String doInBackground(String... params) {
        return this.saveLog(params);
    }

    @Override
    protected void onPostExecute(String result) {
        this.onResult(result);
    }
}
