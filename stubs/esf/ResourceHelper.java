// Small working replacement for the esf helper library: finds a string resource's id by its name.
package esf;

import android.content.Context;

public class ResourceHelper {
    /** 0 when the app has no string of that name. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
