/*
 * Asks for a time as two number fields, the parts before and after a colon, and reports it in
 * milliseconds to a listener. The total length and the current value arrive as colon-separated
 * text; initView splits them into integers, fills in the fields and caps each field at 59 as two
 * digits are typed. On confirm, onClick turns the fields into milliseconds, rejects empty input or
 * a time past the total, pads each part to two digits and passes position, the label and the
 * milliseconds to ondDialogCheckedChanged. The owner activity must be set before use, because
 * toasts and keyboard hiding go through it.
 */
package io.dcloud.uniplugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.utils.ToastUtil;

/**
 * 通用时间选择弹框
 */
public class CommonTimeHintDialog extends Dialog implements View.OnClickListener {

    private TextView cancel, sure, title;
    private EditText input_edit1, input_edit2;
    private ondDialogCheckedChanged listener;
    private int position;
    String timeVideoStr;
    String indexTime;
    /**
     * Parts of timeVideoStr before and after the colon; onClick uses them as the upper limit.
     */
    int fenT, miaoT;
    /**
     * Parts of indexTime, used to fill in the two fields.
     */
    int indexfenT, indexmiaoT;
    /**
     * 1 titles the dialog as a start time and 2 as an end time; any other value keeps the layout's
     * title.
     */
    private int index;

    public CommonTimeHintDialog(Context context, int themeResId, int index, String timeVideoStr, String indexTime) {
        super(context, themeResId);
        this.index = index;
        this.timeVideoStr = timeVideoStr;
        this.indexTime = indexTime;
    }

    /**
     * Passed back unchanged to the listener; it stays 0 if never set.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_input_layout);
        initView();
    }


    private void initView() {
        title = findViewById(R.id.title);
        input_edit1 = findViewById(R.id.input_edit1);
        input_edit2 = findViewById(R.id.input_edit2);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);
        // Both strings must hold one colon with an integer on each side, such as "02:00";
        // otherwise parseInt throws during onCreate.
        fenT = Integer.parseInt(timeVideoStr.substring(0, timeVideoStr.indexOf(":")));
        miaoT = Integer.parseInt(timeVideoStr.substring(timeVideoStr.indexOf(":") + 1, timeVideoStr.length()));
        indexfenT = Integer.parseInt(indexTime.substring(0, indexTime.indexOf(":")));
        indexmiaoT = Integer.parseInt(indexTime.substring(indexTime.indexOf(":") + 1, indexTime.length()));
        switch (index) {
            case 1:
                title.setText(getContext().getString(R.string.a_b_start_time));
                break;
            case 2:
                title.setText(getContext().getString(R.string.a_b_end_time));
                break;
        }
        // Leading zeros are dropped when the fields are filled in, so "01:05" shows as 1 and 5.
        input_edit1.setText(indexfenT + "");
        input_edit2.setText(indexmiaoT + "");
        input_edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Once two digits are typed, a value over 59 is replaced with 59, which fires
                    // this watcher again and then moves on; a valid value moves focus to the
                    // second field.
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 59) {
                            input_edit1.setText("59");
                        } else {
                            input_edit2.requestFocus();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        input_edit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same cap for the second field; a valid two-digit value hides the keyboard
                    // through the owner activity's focused view.
                    if (s.length() == 2) {
                        if (Integer.parseInt(s.toString()) > 59) {
                            input_edit2.setText("59");
                        } else {
                            ((InputMethodManager) getOwnerActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getOwnerActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // On any dismiss, the window's soft input is set to always hidden.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

    }

    public void setOnCheckedChanged(ondDialogCheckedChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.sure) {
            try {
                // Without a listener, sure does nothing and the dialog stays open.
                if (listener != null) {
                    long loopTime1 = 0;
                    long loopTime2 = 0;
                    String str1 = input_edit1.getText().toString();
                    String str2 = input_edit2.getText().toString();
                    // Both fields empty is rejected; a single empty field counts as zero and shows
                    // as "00".
                    if (str1.equals("") && str2.equals("")) {
                        ToastUtil.showMessage(getOwnerActivity(), getOwnerActivity().getResources().getString(R.string.input_start_time));
                        return;
                    }
                    if (str1.equals("")) {
                        str1 = "00";
                    } else {
                        // The first field is scaled by 60000 and the second by 1000, so "1" and
                        // "5" give 65000.
                        loopTime1 = Long.parseLong(str1) * 60 * 1000;
                    }
                    if (str2.equals("")) {
                        str2 = "00";
                    } else {
                        loopTime2 = Long.parseLong(str2) * 1000;
                    }
                    // The typed time, minutes and seconds together, may not pass the total length.
                    if (loopTime1 + loopTime2 > (fenT * 60 + miaoT) * 1000L) {
                        ToastUtil.showMessage(getOwnerActivity(), getOwnerActivity().getResources().getString(R.string.input_dy_time));
                        return;
                    }
                    // With a total of "02:00" the limit is 120000, so "2" and "1" is rejected
                    // while "1" and "59" passes as 119000.
                    long videoTime = loopTime1 + loopTime2;
                    // Single digits are padded so the label reads like "01:05"; longer input stays
                    // as typed.
                    if (str1.length() == 1) {
                        str1 = "0" + str1;
                    }
                    if (str2.length() == 1) {
                        str2 = "0" + str2;
                    }
                    listener.getChoiceData(position, str1 + ":" + str2, videoTime);
                    dismiss();
                }
            } catch (Exception e) {
                // Text that is not a number makes parseLong throw; the catch logs it and the
                // dialog stays open.
                e.printStackTrace();
            }
        }

    }


    /**
     * Receives the chosen time: the position set by setPosition, the colon label and the value in
     * milliseconds.
     */
    public interface ondDialogCheckedChanged {
        void getChoiceData(int position, String stime, long times);
    }
}
