// Stand-in launcher for the app's servers: starts the Backend on its own and prints the base URL
// to set for each of the app's settings. An optional argument names an APK file to offer as the
// latest version (second argument: that version, default 99.0.0). Stops on Ctrl-C.
package stub.backend;

import java.io.File;

public class BackendMain {
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        if (args.length > 0) backend.setLatestVersion(args.length > 1 ? args[1] : "99.0.0", "新版本", new File(args[0]));
        backend.start();
        for (String api : new String[]{"iche", "insurance", "ecall", "version", "amap", "pay", "web"})
            System.out.println(api + " " + backend.url(api));
        Thread.currentThread().join();
    }
}
