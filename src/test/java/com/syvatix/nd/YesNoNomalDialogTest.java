/*
 * Checks YesNoNomalDialog's two layouts and its text field. Every test starts from a shown dialog
 * whose title, message and both buttons are set, with one listener that records clicks, and then
 * reads views by id. The two-button row, the single ok button and the edit field are separate
 * views switched by visibility.
 */
package com.syvatix.nd;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dsll.ndyx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YesNoNomalDialogTest {

    private YesNoNomalDialog dialog;
    private final List<Integer> clicked = new ArrayList<>();
    /**
     * Records the which value of each click, so the order of clicks can be checked.
     */
    private final DialogInterface.OnClickListener record = (d, which) -> clicked.add(which);

    @Before
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new YesNoNomalDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("正文");
        // An empty label and a null label both leave the default texts 确定 and 取消, as twoButtons
        // checks.
        dialog.setButton(BUTTON_POSITIVE, "", record);
        dialog.setButton(BUTTON_NEGATIVE, null, record);
        dialog.show();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void twoButtons() {
        assertEquals("提示", text(R.id.tv_title));
        assertEquals("正文", text(R.id.tv_content));
        assertEquals("确定", text(R.id.bt_ok));
        assertEquals("取消", text(R.id.bt_cancel));
        dialog.clickButton(BUTTON_POSITIVE);
        dialog.clickButton(BUTTON_NEGATIVE);
        assertEquals(List.of(BUTTON_POSITIVE, BUTTON_NEGATIVE), clicked);

        // setButtonText relabels a button while the dialog is shown.
        dialog.setButtonText(BUTTON_NEGATIVE, "返回");
        assertEquals("返回", text(R.id.bt_cancel));
    }

    @Test
    public void oneButtonModeHasNoNegativeButton() {
        dialog.setOnlyOk(true);
        // One-button mode hides the two-button row and shows bt_ok_only, which takes the positive
        // label and listener.
        assertEquals(View.GONE, visibility(R.id.ll_not_only));
        assertEquals(View.VISIBLE, visibility(R.id.bt_ok_only));
        assertEquals("确定", text(R.id.bt_ok_only));
        dialog.setButtonText(BUTTON_POSITIVE, "好的");
        assertEquals("好的", text(R.id.bt_ok_only));
        dialog.clickButton(BUTTON_POSITIVE);
        assertEquals(List.of(BUTTON_POSITIVE), clicked);

        // The negative button does not exist in this mode: clicking or relabelling it throws, and
        // the listener is not called.
        assertThrows(RuntimeException.class, () -> dialog.clickButton(BUTTON_NEGATIVE));
        assertThrows(RuntimeException.class, () -> dialog.setButtonText(BUTTON_NEGATIVE, "返回"));
        assertEquals(List.of(BUTTON_POSITIVE), clicked);
    }

    @Test
    public void textField() {
        // The field stays hidden until setEditOk turns it on with a hint.
        assertEquals(View.GONE, visibility(R.id.dialog_edit));
        dialog.setEditOk(true, "昵称");
        assertEquals(View.VISIBLE, visibility(R.id.dialog_edit));
        EditText edit = dialog.findViewById(R.id.dialog_edit);
        assertEquals("昵称", edit.getHint().toString());
        edit.setText("  小明 ");
        // getEditText returns the field's text trimmed at both ends.
        assertEquals("小明", dialog.getEditText());
    }
}
