package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids that the service stand-ins (analytics, attribution, push) issue to this install of the app:
 * made once, kept in the app's own preferences, so they last until the app's data is cleared.
 */
public final class Install {

    private Install() {
    }

    /** The id this install has under that name. */
    public static synchronized String id(Context context, String name) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("standin.install", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(name, id).apply();
        }
        return id;
    }
}
