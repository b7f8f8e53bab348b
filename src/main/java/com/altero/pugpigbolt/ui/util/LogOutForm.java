/*
 * Shows a two-button alert that signs the user out on confirmation, and always calls the caller's
 * callback when the alert goes away. The sign-out itself is handed to App.getAuth().
 */
package com.altero.pugpigbolt.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Asks the signed-in user to confirm signing out of the third-party account.
 */
public class LogOutForm {

    /**
     * Shows the confirmation; onClosed runs whenever the dialog closes, confirmed or not.
     */
    public static void show(Activity activity, final Runnable onClosed) {
        // One localisable string serves as both the title and the confirm button label.
        final String signOut = StringUtils.getLocalisableString(R.string.settings_sign_out);

        new AlertDialog.Builder(activity)
                .setTitle(signOut)
                .setPositiveButton(signOut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread when the confirm button is pressed. The dialog
                        // is dismissed afterwards, so onClosed runs after logout has returned.
                        App.getAuth().logout();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener also fires on back press or an outside tap, so
                        // onClosed runs on every way of closing, not only on the buttons.
                        onClosed.run();
                    }
                })
                .show();
    }
}
