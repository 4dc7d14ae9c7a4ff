/*
 * Builds the app's dialogs and one bottom pop-up window from XML layouts. Each static factory
 * inflates a layout, fills its texts, sizes its card to a fraction of the screen width taken from
 * ScreenUtils, and routes taps to a callback from the caller. Most factories give the dialog and
 * an OnDialogButtonClickListener to OnButtonClickListener, which then serves every button of that
 * dialog; the SMS template dialog, the wheel pop-up and the edit dialog's dismiss path use their
 * own handlers instead. Many overloads only fill in null or zero defaults and delegate to a fuller
 * variant. No factory calls show() on a Dialog, so callers must; the wheel pop-up, which returns
 * nothing, shows itself at once.
 */
package com.galvebex.healthaide.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.activity.ActivityCoachEliminateCourseRecord;
import com.galvebex.healthaide.fitness.view.PopWindowShowSmsTemplate;
import com.galvebex.healthaide.fitness.view.WheelView;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 对话框工厂类
 *
 */
@SuppressWarnings("deprecation")
public class DialogUtils {
    /**
     * Callback pair that the button-based factories pass, with their dialog, into
     * OnButtonClickListener; the edit dialog also calls onCancel itself from its dismiss listener.
     */
    public interface OnDialogButtonClickListener {

        /**
         * Reached through OnButtonClickListener when a dialog's confirm control is tapped.
         */
        void onConfirm();

        /**
         * Reached through OnButtonClickListener for cancel controls, and from the edit dialog on
         * every dismissal.
         */
        void onCancel();
    }

    /**
     * Two-button dialog without a title; the title is passed as null, so the title view ends up
     * GONE.
     */
    public static Dialog createConfirmDialog(Context context, String content,
                                             OnDialogButtonClickListener listener) {
        return createConfirmDialogWithTitle(context, null, content, listener);
    }

    /**
     * Passes null for both button labels, so the dialog keeps the cancel and confirm texts defined
     * in the layout.
     */
    public static Dialog createConfirmDialogWithTitle(Context context, String title,
                                                      String content,
                                                      OnDialogButtonClickListener listener) {

        return createConfirmDialogWithTitle(context, title, content, null,null, listener);
    }

    /**
     * Fullest two-button variant, which the overloads above reach with null defaults.
     */
    public static Dialog createConfirmDialogWithTitle(Context context, String title,
                                                      String content, String cancel, String confirm,
                                                      OnDialogButtonClickListener listener) {

        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_confirm, null);

        View layDialog = contentView.findViewById(R.id.lay_dialog);
        // The cast assumes lay_dialog sits inside a LinearLayout in dialog_confirm. The card is
        // then set to 80% of the screen width, for example 1080 px wide gives (int)(864.0) = 864
        // px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layDialog.setLayoutParams(params);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        // A null or empty title hides the view so no blank row remains above the message.
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        tvMsg.setText(content);
        // Labels are only overridden when non-empty; null or "" leaves the layout's own button
        // text in place.
        if (!TextUtils.isEmpty(cancel)) {
            TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);
            tvCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(confirm)) {
            TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
            tvConfirm.setText(confirm);
        }
        // One listener instance serves both buttons and holds the dialog, so each tap can be told
        // apart and acted on against this dialog.
        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener);
        contentView.findViewById(R.id.tv_dialog_confirm).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(clickListener);

        // The content view is attached after all texts and listeners are set, and the dialog is
        // returned unshown.
        dialog.setContentView(contentView);

        return dialog;
    }


    /**
     * Single-button alert without a title; it delegates with a null title.
     */
    public static Dialog createAlertDialog(Context context, String content, OnDialogButtonClickListener listener) {
        return createAlertDialogWithTitle(context, null, content, listener);
    }


    /**
     * Passes null for the button label, so the layout's default confirm text stays.
     */
    public static Dialog createAlertDialogWithTitle(Context context, String title, String content, OnDialogButtonClickListener listener) {
        return createAlertDialogWithTitle(context, title, content, null, listener);
    }

    /**
     * Variant of the confirm dialog built on dialog_alert, with the same 80% card width and the
     * same title hiding.
     */
    public static Dialog createAlertDialogWithTitle(Context context, String title, String content, String confirmStr, OnDialogButtonClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_alert, null);

        View layDialog = contentView.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layDialog.setLayoutParams(params);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        tvMessage.setText(content);

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
        if (!TextUtils.isEmpty(confirmStr)) {
            tvConfirm.setText(confirmStr);
        }

        // Only the confirm view gets a click listener here; the layout's other views stay inert.
        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener);
        contentView.findViewById(R.id.tv_dialog_confirm).setOnClickListener(clickListener);

        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Single-line edit dialog. The description row is hidden when empty, and a positive maxLength
     * caps the input.
     */
    public static Dialog createEditDialogWithTitle(Context context, String title,
                                                   String description, String hint, String content, int maxLength,
                                                   OnDialogButtonClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_edit_one, null);

        View layDialog = contentView.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        // This card is wider than the confirm dialogs: 85% of the screen, for example 1080 px
        // gives 918 px.
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.85);
        layDialog.setLayoutParams(params);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tvDescription = (TextView) contentView.findViewById(R.id.tv_dialog_description);
        if (TextUtils.isEmpty(description)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(description);
        }

        EditText etEdit = (EditText) contentView.findViewById(R.id.et_dialog);
        etEdit.setHint(hint);
        etEdit.setText(content);
        // Zero or a negative maxLength adds no filter. setFilters replaces the whole filter array,
        // so a positive value also drops any filters the layout put on the EditText, keeping only
        // the length cap, for example 20 characters.
        if (maxLength > 0) {
            etEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }

        // Unlike the other factories, this listener gets a third argument, false. It is the only
        // OnButtonClickListener built this way here.
        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener, false);
        contentView.findViewById(R.id.tv_dialog_confirm).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(clickListener);

        // Fires on every dismissal, whatever triggers it, and reports it as onCancel, so a
        // listener may see onCancel even after onConfirm if the dialog is later dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Bare waiting dialog with no text. The caller's dismiss listener, which may be null, learns
     * when it closes.
     */
    public static Dialog createWaitProgressDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);

        View contentView = View.inflate(context, R.layout.dialog_progress_wait, null);
        dialog.setOnDismissListener(dismissListener);
        dialog.setContentView(contentView);
        // Only outside taps are blocked. Cancelability by the back key is left as the Dialog has
        // it, and the dismiss listener still fires in that case.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Same as createWaitProgressDialog but with its own style and layout.
     */
    public static Dialog createMallWaitProgressDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(context, R.style.dialog_mall_wait);

        View contentView = View.inflate(context, R.layout.dialog_mall_wait, null);
        dialog.setOnDismissListener(dismissListener);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Progress dialog with an optional message. An empty or null message hides the text view,
     * leaving just the layout's other content.
     */
    public static Dialog createProgressDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);

        View contentView = View.inflate(context, R.layout.dialog_progress, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        if (TextUtils.isEmpty(message)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(message);
        }
        dialog.setOnDismissListener(dismissListener);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 创建带有二维码的dialog
     *
     * @param context
     * @param title
     * @param content
     * @param bitmap
     * @return
     */
    public static Dialog createQRCodeDialogWithTitle(Context context, String title,
                                                     String content, Bitmap bitmap) {
        // The title and content are set without an emptiness check, so a null title still leaves
        // its row visible.
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_qr, null);
        //设置空间大小
        View layDialog = contentView.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        // Card at 85% of the screen width, for example 1080 px gives 918 px.
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.85);
        layDialog.setLayoutParams(params);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        TextView tvPhone = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        tvPhone.setText(content);
        //设置二维码大小
        ImageView ivQRCode = (ImageView) contentView.findViewById(R.id.iv_dialog_qr);
        ivQRCode.setImageBitmap(bitmap);

        // Width and height both use half the screen width, so the code image is square: 1080 px
        // gives 540 x 540 px, inside the 918 px card.
        LinearLayout.LayoutParams qrCodeParams = (LinearLayout.LayoutParams) ivQRCode.getLayoutParams();
        qrCodeParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.5);
        qrCodeParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.5);
        ivQRCode.setLayoutParams(qrCodeParams);

        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * 通用带有图标或者标题的dialog
     *
     * @param context
     * @param imageUrl      服务器图片地址
     * @param imageRes      0   表示没有图片
     * @param title         自定义标题
     * @param contentText
     * @param cancelString  取消
     * @param conformString 确定
     */
    public static Dialog createConfirmDialogHasImageTitle(Context context, String imageUrl, int imageRes, String title, String contentText, String cancelString, String conformString, final OnDialogButtonClickListener listener) {

        // The shared Volley request queue is fetched up front because the title image may need a
        // network load.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_confirm_with_img_title, null);

        RoundedImageView iv_round_title = (RoundedImageView) contentView.findViewById(R.id.iv_round_title);
        LinearLayout ly_title = (LinearLayout) contentView.findViewById(R.id.ly_title);
        TextView tv_text_title = (TextView) contentView.findViewById(R.id.tv_text_title);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        Button tv_dialog_cancel = (Button) contentView.findViewById(R.id.tv_dialog_cancel);
        Button tv_dialog_confirm = (Button) contentView.findViewById(R.id.tv_dialog_confirm);

        View layDialog = contentView.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        // Card at 80% of the screen width, for example 720 px gives 576 px.
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layDialog.setLayoutParams(params);

        // The image view is hidden only when there is neither a URL nor a resource. With both
        // given, the resource is set first and then the URL load is started on the same view.
        if (TextUtils.isEmpty(imageUrl) && imageRes == 0) {
            iv_round_title.setVisibility(View.GONE);
        } else {
            if (imageRes != 0) {
                iv_round_title.setImageResource(imageRes);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                VolleyUtils.loadImage(mRequestQueue, imageUrl, iv_round_title, 0);
            }
        }

        // An empty title hides the whole title row, but its text is still set below, so the row
        // stays hidden yet holds a null or empty string.
        if (TextUtils.isEmpty(title)) {
            ly_title.setVisibility(View.GONE);
        }
        tv_text_title.setText(title);

        tv_content.setText(contentText);
        // The button labels are set as given, with no fallback, so null texts leave the buttons
        // blank.
        tv_dialog_cancel.setText(cancelString);
        tv_dialog_confirm.setText(conformString);
        // Both buttons get the press-time bold effect from changeButtonBold. That touch listener
        // does not consume events, so clicks still reach the listener set below.
        changeButtonBold(tv_dialog_cancel);
        changeButtonBold(tv_dialog_confirm);

        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener);
        tv_dialog_cancel.setOnClickListener(clickListener);
        tv_dialog_confirm.setOnClickListener(clickListener);
        dialog.setContentView(contentView);

        return dialog;
    }

    /**
     * 带分割线的dialog
     * @param context
     * @param title
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogHasDividerLine(Context context, String title, String contentText,
                                                           String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // Passes true, so both buttons keep the typefaces set in the layout.
        return createConfirmDialogHasDividerLineWithCancelBtnBold(context, title, contentText, cancelString, conformString, listener, true);
    }


    /**
     * 带分割线的dialog
     * @param context
     * @param title
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @param cancelButtonBold
     * @return
     */
    public static Dialog createConfirmDialogHasDividerLineWithCancelBtnBold(
            Context context, String title, String contentText,
            String cancelString, String conformString,
            final OnDialogButtonClickListener listener, boolean cancelButtonBold) {

        // The factory uses the dialog_coach_manage_cancel_order layout, which holds the divider
        // lines, with the same 80% card width as the other confirm dialogs.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_coach_manage_cancel_order, null);

        TextView tv_text_title = (TextView) contentView.findViewById(R.id.tv_text_title);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        Button tv_dialog_cancel = (Button) contentView.findViewById(R.id.tv_dialog_cancel);
        Button tv_dialog_confirm = (Button) contentView.findViewById(R.id.tv_dialog_confirm);

        tv_text_title.setText(title);
        tv_content.setText(contentText);
        tv_dialog_cancel.setText(cancelString);
        tv_dialog_confirm.setText(conformString);

        //设置取消按钮为常规
        if (!cancelButtonBold){
            tv_dialog_cancel.setTypeface(Typeface.DEFAULT);
            //设置确定按钮为加粗
            tv_dialog_confirm.setTypeface(Typeface.DEFAULT_BOLD);
        }

        //设置dialog的宽度
        View layDialog = contentView.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layDialog.setLayoutParams(params);

        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener);
        tv_dialog_cancel.setOnClickListener(clickListener);
        tv_dialog_confirm.setOnClickListener(clickListener);

        dialog.setContentView(contentView);

        return dialog;

    }

    /**
     * 本地图片标题
     *
     * @param context
     * @param imageRes
     * @param title
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogHasLocalImage(final Context context, int imageRes, String title, String contentText,
                                                          String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // Delegates with a null URL, so only the local resource, if non-zero, is shown.
        return createConfirmDialogHasImageTitle(context, null, imageRes, title, contentText, cancelString, conformString, listener);
    }

    /**
     * 服务器图片有标题
     *
     * @param imageUrl
     * @param title
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogHasServersImage(final Context context, String imageUrl, String title, String contentText,
                                                            String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // Delegates with imageRes 0, so only the URL decides whether the image appears.
        return createConfirmDialogHasImageTitle(context, imageUrl, 0, title, contentText, cancelString, conformString, listener);
    }

    /**
     * 没有图标，有标题
     *
     * @param title
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogNoImage(Context context, String title, String contentText,
                                                    String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // Passing a null URL and resource 0 makes the delegate hide the image view.
        return createConfirmDialogHasImageTitle(context, null, 0, title, contentText, cancelString, conformString, listener);

    }

    /**
     * 服务器图片没有标题
     *
     * @param context
     * @param imageUrl
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogHasServersImageNoTitle(Context context, String imageUrl, String contentText,
                                                                   String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // A null title hides the whole title row in the delegate.
        return createConfirmDialogHasImageTitle(context, imageUrl, 0, null, contentText, cancelString, conformString, listener);
    }

    /**
     * 本地图片，没有标题
     *
     * @param context
     * @param imageRes
     * @param contentText
     * @param cancelString
     * @param conformString
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogHasLocalImageNoTitle(Context context, int imageRes, String contentText,
                                                                 String cancelString, String conformString, final OnDialogButtonClickListener listener) {
        // Both the URL and the title are null, so only the local image, if non-zero, and the
        // content show.
        return createConfirmDialogHasImageTitle(context, null, imageRes, null, contentText, cancelString, conformString, listener);
    }

    /**
     * 带有图片和标题的通用dialog
     *
     * @param context
     * @param url
     * @param title
     * @param content
     * @param buttonText
     * @param listener
     * @return
     */
    public static Dialog createConfirmDialogWithImageTitle(Context context, String url, String title, String content,
                                                           String buttonText, final OnDialogButtonClickListener listener) {
        // Tall card with a round header image. Its size comes from the screen width minus 50 dp,
        // with a 1.2 height ratio.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = View.inflate(context, R.layout.dialog_with_img_title, null);

        RelativeLayout ry_body = (RelativeLayout) contentView.findViewById(R.id.ry_body);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ry_body.getLayoutParams();
        // Worked example: with a 1080 px screen and dip2px(context, 50) returning 150, the width
        // is 930 px and the height (int)(930 x 1.2) = 1116 px.
        layoutParams.height = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 50)) * 1.2f);
        layoutParams.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 50);
        // These margins are raw pixels (25 px on each side), not dp.
        layoutParams.setMargins(25, 0, 25, 0);
        ry_body.setLayoutParams(layoutParams);
        // The width is read back from the params just set, so it equals the width computed above
        // and does not wait for layout.
        int width = ry_body.getLayoutParams().width;

        ImageView tv_dialog_cancel = (ImageView) contentView.findViewById(R.id.tv_dialog_cancel);
        TextView tv_dialog_confirm = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
        TextView tv_text_title = (TextView) contentView.findViewById(R.id.tv_text_title);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        RoundedImageView iv_round_title = (RoundedImageView) contentView.findViewById(R.id.iv_round_title);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) iv_round_title.getLayoutParams();
        // The image is a square 40% of the card width. Its top margin is 0.432 of the width minus
        // 0.2 of the width, each truncated separately. For 930 px this gives a 372 px image and
        // 401 - 186 = 215 px of margin.
        layoutParams1.height = layoutParams1.width = (int) (width * 0.4f);
        layoutParams1.setMargins(0, (int) (width * 0.43200004f) - (int) (width * 0.2f), 0, 0);
        iv_round_title.setLayoutParams(layoutParams1);

        if (!TextUtils.isEmpty(url)) {
            // The network load is only started for a non-empty URL, and it passes ic_dialog_title
            // as its last argument. With no URL, the view keeps whatever the layout gives it.
            VolleyUtils.loadImage(mRequestQueue, url, iv_round_title, R.drawable.ic_dialog_title);
        }

        tv_text_title.setText(title);
        tv_content.setText(content);
        tv_dialog_confirm.setText(buttonText);

        OnButtonClickListener clickListener = new OnButtonClickListener(dialog, listener);
        // The cancel control here is an ImageView, not a text button, but it shares the same click
        // listener as confirm.
        tv_dialog_cancel.setOnClickListener(clickListener);
        tv_dialog_confirm.setOnClickListener(clickListener);
        dialog.setContentView(contentView);

        // Window animations are set after setContentView, on the window the Dialog creates, so
        // they apply when the caller shows it.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        return dialog;
    }

    /**
     * 创建编辑和新建短信模板的dialog
     *
     * @param context
     * @return
     */
    public static Dialog createEditOrAddSmsTemplateDialog(Context context, String title, String content, final
    PopWindowShowSmsTemplate.OnEditSmsTemplateListener onEditSmsTemplateListener) {

        // The dialog and EditText are captured by the click handlers below. They are never
        // reassigned, which Java requires for that capture.
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        final View contentView = View.inflate(context, R.layout.dialog_edit_sms_template, null);
        View layDialog = contentView.findViewById(R.id.lay_dialog);
        TextView tv_text_title = (TextView) contentView.findViewById(R.id.tv_text_title);
        EditText et_sms_content = (EditText) contentView.findViewById(R.id.et_sms_content);
        Button tv_dialog_cancel = (Button) contentView.findViewById(R.id.tv_dialog_cancel);
        Button tv_dialog_confirm = (Button) contentView.findViewById(R.id.tv_dialog_confirm);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layDialog.setLayoutParams(params);

        // Cancel only dismisses; the template listener hears nothing in this case.
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry shows a toast saying the SMS content is empty and returns,
                // keeping the dialog open. Otherwise it dismisses first, then hands the typed text
                // to the listener.
                if (TextUtils.isEmpty(et_sms_content.getText().toString())) {
                    ToastUtils.show("短信内容为空");
                    return;
                }
                dialog.dismiss();
                onEditSmsTemplateListener.onGetSmsTemplateContent(et_sms_content.getText().toString());
            }
        });
        tv_text_title.setText(title);
        // The title text picks the mode. The "new SMS template" title pre-fills a "[member name]"
        // placeholder, and the "edit SMS template" title loads the given content. Any other title
        // leaves the field as the layout has it, and content is then ignored.
        if (title.equals("新建短信模板")) {
            et_sms_content.setText("[会员姓名]");
        }

        if (title.equals("编辑短信模板")) {
            et_sms_content.setText(content);
        }
        dialog.setContentView(contentView);
        return dialog;
    }


    /**
     * 底部弹出的滚轮选择窗口
     * 更改下面的滚轮数据的时候，
     * 用WheelView.setItems(List<String> newItems)
     * @param context
     * @param anchor
     * @param mask
     * @param stringList
     * @param selection
     * @param onEliminateCourseRecordWindow
     */
    public static void createEliminateCourseWheelViewPopWindow(Context context,
                                                               final View anchor,
                                                               final View mask,
                                                               List<String> stringList,
                                                               final int selection,
                                                               final ActivityCoachEliminateCourseRecord.OnEliminateCourseRecordWindow
                                                                       onEliminateCourseRecordWindow) {
        // The mask is shown before the pop-up and hidden only in the dismiss listener below, so
        // every way of closing the window clears it.
        mask.setVisibility(View.VISIBLE);
        final View popWindowView = View.inflate(context, R.layout.pop_window_select_eliminate_course_recors_sort_type, null);
        // The final true makes the window focusable, and the fully transparent background drawable
        // is set with it so the window has a background while showing none.
        final PopupWindow popupWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView tv_close_pop_window = (TextView) popWindowView.findViewById(R.id.tv_close_pop_window);
        TextView tv_confirm = (TextView) popWindowView.findViewById(R.id.tv_confirm);
        final WheelView eliminate_wheel_view = (WheelView) popWindowView.findViewById(R.id.wheel_view_eliminate_course_sort_type);
        // The offset, then the selection, then the items are set on the wheel in this order before
        // it is shown.
        eliminate_wheel_view.setOffset(2);
        eliminate_wheel_view.setSeletion(selection);
        eliminate_wheel_view.setItems(stringList);
        eliminate_wheel_view.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The callback subtracts the same 2 given to setOffset, so a wheel index of 2
                // reaches onSelectedItem as 0 and an index of 4 as 2. It fires on each selection
                // change, before any confirm tap.
                onEliminateCourseRecordWindow.onSelectedItem(selectedIndex-2);

            }
        });
        tv_close_pop_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // onConfirm runs before dismiss, so the mask is still visible while the callback runs and
        // disappears right after.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEliminateCourseRecordWindow.onConfirm();
                popupWindow.dismiss();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mask.setVisibility(View.GONE);
            }
        });
        popupWindow.setAnimationStyle(R.style.anim_sms_template_pop_window);
        // The pop-up is pinned to the bottom of the anchor's window with no offset, and the
        // animation style set just above applies when it opens and closes.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Gives a button a bold look only while a finger is down on it.
     */
    public static void changeButtonBold(final Button btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN turns on fake bold. Any other action, including ACTION_MOVE,
                // ACTION_UP and ACTION_CANCEL, turns it off, so a finger that moves before lifting
                // loses the bold at its first move.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btn.getPaint().setFakeBoldText(true);
                else {
                    btn.getPaint().setFakeBoldText(false);
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // and its click listener still run.
                return false;
            }
        });
    }


}
