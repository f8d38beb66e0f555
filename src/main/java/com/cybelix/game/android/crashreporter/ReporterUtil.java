/*
 * Static shortcuts to the ErrorReporter singleton for creating a report file, fetching the last
 * one, and uploading a report through an AsyncTask that shows a toast when it finishes.
 */
package com.cybelix.game.android.crashreporter;

import android.content.Context;
import android.widget.Toast;

import com.cybelix.game.android.app.R;
import com.cybelix.game.android.utils.AsyncTask;

import java.io.File;

public class ReporterUtil {

    public static File createReportFile(String message) {
        return ErrorReporter.getInstance().createReportFile(message);
    }

    public static void asyncSendReportFile(final File file,
            final Context context) {
        // The upload runs in doInBackground and the toast in onPostExecute; the upload's outcome
        // is not checked before the toast is shown.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ErrorReporter.getInstance().uploadReportFile(file);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Toast.makeText(context, R.string.crash_report_send_toast,
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    public static File getLastReportFile() {
        return ErrorReporter.getInstance().getLastReportFile();
    }
}
