/*
 * Attaches a ConfirmClickListener to an AlertDialog's positive button once the dialog is shown,
 * handing it the activity, dialog and input field it reads.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.browser.main.WebActivity;

public class DialogShowListener implements DialogInterface.OnShowListener {

    // ================= FIELDS =================
    public final WebActivity activity;
    public final AlertDialog dialog;
    public final EditText inputField;

    // ================= CONSTRUCTOR =================
    public DialogShowListener(
            WebActivity activity,
            AlertDialog dialog,
            EditText inputField
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.inputField = inputField;
    }

    public static void setButtonClickListener(Button button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    // ================= ON SHOW =================
    @Override
    public void onShow(DialogInterface dialogInterface) {

        // getButton returns null until the dialog is shown, which is why this runs in onShow.
        // Replacing the listener also stops the default auto-dismiss, so a wrong entry keeps the
        // dialog open.
        setButtonClickListener(
                dialog.getButton(AlertDialog.BUTTON_POSITIVE),
                new ConfirmClickListener(this)
        );
    }
}
