package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the support library's AlertDialog under its obfuscated name b, with its builder a.
 */
public class b extends AlertDialog {
    b(android.app.AlertDialog dialog) {
        super(dialog);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }
    }
}
