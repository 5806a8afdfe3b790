/*
 * Checks a typed value against a stored signature when the dialog's positive button is pressed:
 * the input text is hashed through config.md5Hex and compared case-insensitively with
 * config.signature. A mismatch shows a short toast and leaves the dialog open. A match dismisses
 * the dialog and records a boolean flag in private shared preferences. It runs only after
 * DialogShowListener has installed it on the positive button.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.codec.StringDecoder;

public class ConfirmClickListener implements View.OnClickListener {

    public final DialogShowListener dialogHolder;

    public ConfirmClickListener(DialogShowListener dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    public static boolean equalsIgnoreCaseText(String text, String other) {
        return text.equalsIgnoreCase(other);
    }

    public static SharedPreferences getPrefs(Activity activity, String name, int mode) {
        return activity.getSharedPreferences(name, mode);
    }

    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static String objectToString(Object value) {
        return value.toString();
    }

    @Override
    public void onClick(View view) {

        String input = objectToString(dialogHolder.inputField.getText());

        // Compare the value computed from the input with the stored signature
        if (!equalsIgnoreCaseText(dialogHolder.activity.config.signature,
                                  dialogHolder.activity.config.md5Hex(dialogHolder.activity, input))) {

            Toast.makeText(
                    dialogHolder.activity,
                    !dialogHolder.activity.config.sslPinning
                            ? StringDecoder.decodeXorBase64("")
                            : StringDecoder.decodeXorBase64(""),
                    Toast.LENGTH_SHORT
            ).show();

        } else {
            // Close dialog
            dialogHolder.dialog.dismiss();
            // Save verified flag
            SharedPreferences pref = getPrefs(
                    dialogHolder.activity,
                    StringDecoder.decodeXorBase64(""),
                    Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(StringDecoder.decodeXorBase64(""), true);
            // commit() writes synchronously, so the flag is stored before onClick returns.
            commitEditor(editor);
        }
    }
}
