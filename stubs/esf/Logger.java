// Small working replacement for the esf helper library: writes to the Android log (tag esf).
package esf;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.i("esf", msg);
    }
}
