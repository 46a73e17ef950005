/*
 * A fixed-width confirm dialog built from the dialog_yesno layout. It has a title, body text, an
 * optional input field, and either a two-button row or a single OK button. init finds all the
 * views and sizes the window. setButton attaches a DialogInterface.OnClickListener to the buttons.
 * setOnlyOk picks which button set is visible and sets the flag that setButtonText and clickButton
 * check. The buttons never dismiss the dialog on their own; the listener passed in must call
 * dismiss.
 */
package com.syvatix.nd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsll.ndyx.R;

public class YesNoNomalDialog extends Dialog {

    private TextView tvTitle;
    private EditText dialogEdit;
    private Button btCancel;
    private Button btOk;
    private Button onlyOkButton;
    private LinearLayout notOnlyOkLayout;
    private TextView tvContent;
    /**
     * Set only by setOnlyOk. When true, setButtonText and clickButton act on the single OK button
     * and reject BUTTON_NEGATIVE.
     */
    private boolean onlyOk = false;

    public YesNoNomalDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public YesNoNomalDialog(Context context) {
        // Uses the app's R.style.dialog theme by default.
        this(context, R.style.dialog);
    }

    public void init(Context context) {
        View view = View.inflate(context, R.layout.dialog_yesno, null);
        setContentView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        notOnlyOkLayout = view.findViewById(R.id.ll_not_only);
        btOk = view.findViewById(R.id.bt_ok);
        btCancel = view.findViewById(R.id.bt_cancel);
        onlyOkButton = view.findViewById(R.id.bt_ok_only);
        // Looked up through the dialog after setContentView, which searches the same inflated view
        // tree.
        dialogEdit = findViewById(R.id.dialog_edit);
        //设置对话框宽度为300dp

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 300dp turns into pixels for the screen's density. At density 2.75 this is 825.5, which
        // truncates to 825.
        lp.width = dip2px(context, 300);//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置点外面不消失
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Changes to the copied attributes take effect only once they are set back on the window.
        getWindow().setAttributes(lp);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. 2dp at
        // density 2.75 is 5.5, which becomes 6, while 3dp at 2.75 is 8.25, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * BUTTON_POSITIVE sets both the two-button OK and the single OK, so it works in either mode.
     * Any other constant besides BUTTON_NEGATIVE is ignored. Empty or null text falls back to the
     * default label. The listener gets this dialog and whichButton.
     */
    public void setButton(int whichButton, CharSequence message, final DialogInterface.OnClickListener onClickListener) {
        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
            btOk.setText(TextUtils.isEmpty(message) ? "确定" : message);
            btOk.setOnClickListener(view -> {
                if (onClickListener != null)
                    onClickListener.onClick(YesNoNomalDialog.this, whichButton);
            });

            onlyOkButton.setText(TextUtils.isEmpty(message) ? "确定" : message);
            onlyOkButton.setOnClickListener((View view) -> {
                if (onClickListener != null)
                    onClickListener.onClick(YesNoNomalDialog.this, whichButton);
            });
        } else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {
            btCancel.setText(TextUtils.isEmpty(message) ? "取消" : message);
            btCancel.setOnClickListener((View v) -> {
                if (onClickListener != null)
                    onClickListener.onClick(YesNoNomalDialog.this, whichButton);
            });
        }

    }

    //设置正文
    public void setMessage(CharSequence mesage) {
        tvContent.setText(mesage);
    }

    //设置标题
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 设置是否显示输入框
     *
     * @param EditOk
     */
    public void setEditOk(boolean EditOk, String defailtText) {
        // The hint is set in both cases, and only visibility differs, so a hidden field keeps its
        // hint for later.
        if (EditOk) {
            //可以输入
            dialogEdit.setHint(defailtText);
            dialogEdit.setVisibility(View.VISIBLE);
        } else {
            //不可输入
            dialogEdit.setHint(defailtText);
            dialogEdit.setVisibility(View.GONE);
        }
    }

    public String getEditText() {

        // Returns the text with leading and trailing whitespace removed.
        return dialogEdit.getText().toString().trim();
    }

    /**
     * 设置是否只有一个按钮
     *
     * @param onlyOk
     */
    public void setOnlyOk(boolean onlyOk) {
        this.onlyOk = onlyOk;
        if (onlyOk) {
            // The two layouts are shown one at a time, so only one set of buttons is visible.
            notOnlyOkLayout.setVisibility(View.GONE);
            onlyOkButton.setVisibility(View.VISIBLE);
        } else {
            onlyOkButton.setVisibility(View.GONE);
            notOnlyOkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置text
     *
     * @param whichButton
     * @param string
     */
    public void setButtonText(int whichButton, String string) {
        if (onlyOk) {
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                // In single-button mode the cancel button is hidden, so asking for it throws
                // instead of silently changing a view nobody sees.
                throw new RuntimeException("onlyOk mode dont has BUTTON_NEGATIVE");
            }
            onlyOkButton.setText(string);
        } else {
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                btCancel.setText(string);
            } else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                // Constants other than positive and negative are ignored in two-button mode.
                btOk.setText(string);
            }
        }
    }

    /**
     * 点击
     *
     * @param whichButton
     */
    public void clickButton(int whichButton) {
        if (onlyOk) {
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                throw new RuntimeException("onlyOk mode dont has BUTTON_NEGATIVE");
            }
            // performClick runs the listener attached by setButton, including any dismiss or
            // process exit it does.
            onlyOkButton.performClick();
        } else {
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                // Goes through the same click path a user tap would, so it does nothing if
                // setButton never attached a listener.
                btCancel.performClick();
            } else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                btOk.performClick();
            }
        }

    }
}
