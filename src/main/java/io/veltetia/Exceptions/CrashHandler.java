/*
 * Installed as a thread's uncaught exception handler, this class turns a crash into a report and a
 * restart. uncaughtException renders the stack trace and reads the stored user and work orders
 * through a fresh Realm instance. It assembles them into one JSON text, writes that to a file in
 * app storage and, when a user exists, hands it to ErrorHandler for upload. After a one-second
 * pause, startLoginAndKill opens the login screen in a new task and ends the process.
 */
package io.veltetia.Exceptions;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import io.veltetia.Activity.LoginActivity;
import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.User;
import io.veltetia.Model.WorkOrder;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Uncaught Exception Handler should catch any uncaught application error.
 * On an uncaught exception it collects the stack trace, the user and the workorders
 * that are still in the database, saves them to a text file and sends them to the server.
 * Afterwards the login screen is started and the process is killed.
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private Context mContext;
    private Realm mRealm;

    public CrashHandler(Context cx, Realm realm) {
        mContext = cx;
        mRealm = realm;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The full stack trace, causes included, is printed into an in-memory writer so it can be
        // embedded as a single string.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        // a Realm instance is bound to its thread: the crashing thread opens its own
        Realm realm = Realm.getDefaultInstance();
        List<WorkOrder> workOrders = DatabaseHelperWorkOrder.getWorkOrders(realm, true);
        User user = DatabaseHelperUser.getUser(realm);
        StringBuilder crashJsonString = new StringBuilder();

        // JSONObject.quote escapes the quotes and line breaks of the trace. Keys stay unquoted, a
        // lenient form that the org.json parser below accepts.
        crashJsonString.append("{StackTrace:" + JSONObject.quote(result.toString()));
        if (user != null) {
            crashJsonString.append(",User:")
                    .append(user.getJsonString());
        }

        // Each work order adds its JSON and a comma, and the trailing comma is then removed. Two
        // orders A and B give [A,B], and no orders give [].
        crashJsonString.append(",Workorders:[");
        if (workOrders != null && workOrders.size() > 0) {
            for (WorkOrder workOrder : workOrders) {
                crashJsonString.append(workOrder.getJsonString());
                crashJsonString.append(',');
            }
            crashJsonString.deleteCharAt(crashJsonString.lastIndexOf(","));
        }
        crashJsonString.append("]}");

        try {
            // Parsing and then re-serializing turns the lenient text into strict JSON. If parsing
            // fails, or if the file write fails, the raw built text is uploaded instead.
            JSONObject crashObject = new JSONObject(crashJsonString.toString());
            saveTextFile(crashObject.toString());
            if (user != null) {
                new ErrorHandler(mContext, user.getAuth()).sendErrorToServer(crashObject.toString());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (user != null) {
                new ErrorHandler(mContext, user.getAuth()).sendErrorToServer(crashJsonString.toString());
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (user != null) {
                new ErrorHandler(mContext, user.getAuth()).sendErrorToServer(crashJsonString.toString());
            }
        }

        // The upload goes through a request queue, and this pause comes before the process is
        // ended. The finally block restarts the app even if the sleep is interrupted.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            startLoginAndKill();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start an activity, and
     * FLAG_ACTIVITY_CLEAR_TOP drops the activities above login. The process is then killed, with
     * System.exit as a second stop.
     */
    private void startLoginAndKill() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Writes the report to the app's private files directory, under a name built from
     * day-month-year and time to the second. A second crash with the same name overwrites the
     * file, and the stream is closed even if the write throws.
     */
    private void saveTextFile(String json) throws IOException {
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy_hh:mm:ss");
        String fileName = "Veltetia_" + s.format(new Date())+".txt";

        File file = new File(mContext.getFilesDir(), fileName);
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(json.getBytes());
        } finally {
            stream.close();
        }
    }

    /**
     * Calling this on a thread with the handler installed runs the whole report-and-restart path.
     */
    public static void crashApp() {
        // deliberately throws a NullPointerException
        Integer u = null;
        u.byteValue();
    }
}
