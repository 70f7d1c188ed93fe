// Stand-in for the cross-promotion dialog library (not part of this build): there is no promotion
// feed, so it shows a plain dialog and reports SHOW, then CLOSE when it is dismissed.
package cheoapp.admin.ezlife.com.ezad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public abstract class EzAdDialog {
    public enum Action { SHOW, CLOSE }

    private final Activity activity;

    public EzAdDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract void onAction(Action action, String packageName);

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Thank you for using the app!")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnShowListener(d -> onAction(Action.SHOW, null));
        dialog.setOnDismissListener(d -> onAction(Action.CLOSE, null));
        dialog.show();
    }

    /**
     * There is no promotion feed to load.
     */
    public static void loadJson(Context context) {
    }
}
