// Stand-in for the SpotsDialog library: a plain AlertDialog saying "Cargando...".
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class SpotsDialog {
    private SpotsDialog() {}

    public static class Builder {
        private Context context;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            // A plain AlertDialog with fixed text, without the library's animated spots.
            return new AlertDialog.Builder(context).setMessage("Cargando...").setCancelable(cancelable).create();
        }
    }
}
