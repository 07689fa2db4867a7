package io.veltetia.Exceptions;

import android.app.Application;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.WorkOrder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by CrashHandlerTest in a child JVM, since CrashHandler ends the process: logs in, then
 * crashes a thread; reads the saved crash file, and a shutdown hook prints what the crash left behind.
 */
public class CrashChild extends BackendTestBase {

    public static void main(String[] args) {
        JUnitCore.runClasses(CrashChild.class).getFailures().forEach(f -> System.out.println("FAILED " + f.getTrace()));
        // Only reached if CrashHandler did not end the process first. The parent expects a
        // different exit status, so 1 marks a crash that never ended the JVM.
        System.exit(1);
    }

    @Test
    public void crash() throws Exception {
        logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        // The parent expects work order 5001 as the first entry of the crash file's Workorders.
        DatabaseHelperWorkOrder.updateWorkOrderState(realm, DatabaseHelperWorkOrder.getWorkOrder(realm, 5001),
                WorkOrder.STATE_STARTED, null, null);
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder crashFiles = new StringBuilder();
        // The hook prints once CrashHandler ends the JVM. crashFiles is filled before that, by the
        // loop below.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.println("STARTED " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            System.out.print(crashFiles);
            backend.getErrorReports().forEach(r -> System.out.println("ERRORREPORT " + r.replace('\n', ' ')));
        }));
        Thread crashing = new Thread(CrashHandler::crashApp);
        crashing.start();
        // the file is saved before the report is sent; read it here, as Robolectric's own hook deletes the files dir
        while (backend.getErrorReports().isEmpty() && crashing.isAlive()) {
            Thread.sleep(10);
        }
        for (File f : app.getFilesDir().listFiles()) {
            crashFiles.append("CRASHFILE ").append(new String(Files.readAllBytes(f.toPath()), "UTF-8").replace('\n', ' ')).append('\n');
        }
        crashing.join();
    }
}
