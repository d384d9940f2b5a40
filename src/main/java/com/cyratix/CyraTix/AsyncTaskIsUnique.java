/*
 * Asks the server whether a typed name is free and writes the answer back to the
 * TextWatcherIsUnique that started the check. The watcher supplies the parameter name, the type
 * string and its own duplicate message. The task then sets the watcher's status, its error text
 * and its validity, which is true exactly when the error is empty.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;

public class AsyncTaskIsUnique extends AsyncTaskDialog {
    private final String name;
    private final TextWatcherIsUnique textWatcher;

    public AsyncTaskIsUnique(ParentActivity activity, String name, TextWatcherIsUnique textWatcher) {
        super(activity);
        this.name = name;
        this.textWatcher = textWatcher;
    }

    @Override
    protected void onPreExecute() {
        // do nothing here
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String query = activity.queryStart("is_unique");
        query += activity.queryParameter(textWatcher.getNameCommandString(), name);
        query += activity.queryParameter("type", textWatcher.getTypeString());
        String result = activity.doQuery(query);
        int status = activity.getStatusInt(result);
        // A duplicate uses the watcher's message. Every other status, success included, is turned
        // into text by queryParseStatus from the raw reply.
        if (status != ParentActivity.ERR_DUPLICATE) {
            error = activity.queryParseStatus(result);
        } else {
            error = textWatcher.getDuplicateError();
        }
        textWatcher.setStatus(status);
        textWatcher.setError(error);
        textWatcher.setValid(TextUtils.isEmpty(error));
        return null;
    }
}
