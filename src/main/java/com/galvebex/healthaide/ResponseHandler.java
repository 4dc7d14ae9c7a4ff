/*
 * Shared post-processing for server responses. It parses the base envelope; code 1001 or 1002
 * forces a logout dialog with a matching message, and any other code passes the notify payload to
 * GlobalNotifyTools. The logout path signs out of chat if a chat login exists, removes the stored
 * user and shows a dialog whose dismissal opens the login page and closes other activities. Every
 * exception is caught and printed, so callers never see a failure.
 */
package com.galvebex.healthaide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.hyphenate.chat.EMClient;

public class ResponseHandler {
    /**
     * Static so that a later logout response replaces the dialog already on screen instead of
     * stacking a second one.
     */
    private static Dialog dialogLogout;

    public static void handleResponse(String responseString) {
        try {
            ItemResponseBase response = ItemResponseBase.parserBaseResponse(responseString);
            // 1001 shows the "user not exist" message and 1002 the "logged out" message; both skip
            // notify handling.
            if (response.cn==1001) {
                handleUserNotExist();
                return;
            } else if(response.cn==1002) {
                handleUserLogout();
                return;
            }

            // Only a notify object with a "type" key is forwarded; its "data" must be an object or
            // getJSONObject throws.
            if (response.notify.has("type")) {
                GlobalNotifyTools.handleNotifyData(response.notify.getString("type"), response.notify.getJSONObject("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleUserNotExist() {
        showLogoutDialog();
        TextView content = (TextView) dialogLogout.findViewById(R.id.tv_dialog_content);
        content.setText(R.string.toast_response_error_user_not_exist);
    }

    private static void handleUserLogout(){
        showLogoutDialog();
        TextView content = (TextView) dialogLogout.findViewById(R.id.tv_dialog_content);
        content.setText(R.string.toast_response_error_user_is_logout);
    }

    private static void showLogoutDialog(){
        if (dialogLogout != null) {
            // The listener is cleared first, so dismissing the old dialog does not trigger a
            // second redirect to login.
            dialogLogout.setOnDismissListener(null);
            dialogLogout.dismiss();
        }
        Activity context = ActivitiesContainer.getInstance().getCurrentActivity();
        // Without a host activity it returns before any sign-out or user removal.
        if (context == null) { return; }
        if (EMClient.getInstance().isLoggedInBefore()) {
            EaseHelper.getInstance().logout(true, null);
        }
        SPUtils.getInstance().removeCurrentUser();

        // Built with empty content; handleUserNotExist and handleUserLogout set the text
        // afterwards.
        dialogLogout = DialogUtils.createAlertDialog(context, "", null);
        // Outside taps cannot dismiss it, so the redirect happens only through the dialog's own
        // dismissal.
        dialogLogout.setCanceledOnTouchOutside(false);
        dialogLogout.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Redirects using the application instance, since the host activity is about to be
                // finished.
                ActivityLogin.redirectToActivity(HealthAideApplication.getInstance());
                ActivitiesContainer.getInstance().finishAllActivitiesUntilLoginPage();
            }
        });
        dialogLogout.show();
    }
}
