// Stand-in for awcn's logger (not served): a debug line of tag, message, session seq and
// key/value pairs, to the Android log.
package anet.channel.util;

import android.util.Log;

public class a {
    public static void d(String tag, String msg, String seq, Object... kv) {
        StringBuilder line = new StringBuilder("[seq:").append(seq).append("] ").append(msg);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            line.append(' ').append(kv[i]).append(kv[i + 1]);
        }
        Log.d(tag, line.toString());
    }
}
