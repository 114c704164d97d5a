/*
 * A quantity picker with minus and plus buttons around a count text, which can also be tapped to
 * type a number in a dialog. Every path that changes the count ends in opreateCount. That method
 * keeps the shown value between 1 and inventoryCount and enables or disables the three views to
 * match. When a ProductCountListener is set, plus, minus and the dialog's confirm button call it
 * instead of changing the count. The count then changes only if the caller invokes addCount,
 * deleteCount or setCurrentCount. The count lives only in the text view, and getCurrentCount
 * parses it back out.
 */
package com.galrevel.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevel.R;
import com.leo.utils.DipUtils;

/**
 *最低购买1
 */
public class ProductMemberCountView extends LinearLayout implements View.OnClickListener {

    private TextView mCurrentCountTextView;
    private ImageView mDeleteImageView, mAddImageView;
    /**
     * Upper bound for the count; until setInventoryCount is called the limit is 9999.
     */
    private int inventoryCount = 9999;
    private ProductCountListener mProductCountListener;
    /**
     * Only ever copied into the count text; the text view, not this field, holds the current
     * count.
     */
    private String defaultCount = "1";

    public ProductMemberCountView(Context context) {
        super(context);
        initView();
    }

    public ProductMemberCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProductMemberCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.clwelfare_shape_d8d8d8_stroke);
        setOrientation(LinearLayout.HORIZONTAL);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.clwelfare_mall_widget_commodity_product_count, this, true);
        mDeleteImageView = (ImageView) view.findViewById(R.id.tv_delete);
        mCurrentCountTextView = (TextView) view.findViewById(R.id.tv_current_count);
        mAddImageView = (ImageView) view.findViewById(R.id.tv_add);
        mDeleteImageView.setOnClickListener(this);
        mCurrentCountTextView.setOnClickListener(this);
        mAddImageView.setOnClickListener(this);
        mCurrentCountTextView.setText(defaultCount);
        // Normalizes the initial "1": it sits at the minimum, so minus starts disabled and plus
        // enabled.
        opreateCount(0);
    }

    /**
     * 设置库存
     *
     * @param count
     */
    public void setInventoryCount(int count) {
        this.inventoryCount = count;
        // Re-clamps the shown count at once. For example, lowering the stock to 3 while 7 is shown
        // changes the text to "3" and disables plus.
        opreateCount(0);
    }

    public void setCurrentCount(String count) {
        this.defaultCount = count;
        mCurrentCountTextView.setText(defaultCount);
        // Any string is accepted here; non-numeric text becomes "1" and numbers are clamped into 1
        // to inventoryCount.
        opreateCount(0);
    }

    public void deleteCount() {
        opreateCount(-1);
    }

    public void addCount() {
        opreateCount(1);
    }

    @Override
    public void onClick(View v) {
        if (v == mDeleteImageView) {
            if (mProductCountListener != null) {
                mProductCountListener.onDelete(v);
            } else {
                opreateCount(-1);
            }
        } else if (v == mCurrentCountTextView) {
            showInputDialog();
        } else if (v == mAddImageView) {
            if (mProductCountListener != null) {
                mProductCountListener.onAdd(v);
            } else {
                opreateCount(1);
            }
        }
    }

    public void opreateCount(int number) {

        // With no stock, the count shows "0" and every control is disabled, the one case where it
        // drops below 1.
        if (inventoryCount <= 0) {
            mAddImageView.setEnabled(false);
            mCurrentCountTextView.setEnabled(false);
            mDeleteImageView.setEnabled(false);
            mCurrentCountTextView.setText("0");
            return;
        } else {
            mAddImageView.setEnabled(true);
            mCurrentCountTextView.setEnabled(true);
            mDeleteImageView.setEnabled(true);
        }

        String s = mCurrentCountTextView.getText().toString().trim();
        try {
            // Example with inventoryCount 5: "4" plus 1 reaches 5, so the text becomes "5" and
            // plus is disabled. "2" minus 1 gives 1, so the text becomes "1" and minus is
            // disabled. A typed "0" also becomes "1".
            int result = Integer.parseInt(s) + number;
            if (result >= inventoryCount) {
                mCurrentCountTextView.setText(String.valueOf(inventoryCount));
                mAddImageView.setEnabled(false);
                // Returning here skips the minus check, so minus keeps the enabled state set
                // above.
                return;
            } else {
                mAddImageView.setEnabled(true);
            }
            if (result <= 1) {
                mCurrentCountTextView.setText(String.valueOf(1));
                mDeleteImageView.setEnabled(false);
                return;
            } else {
                mDeleteImageView.setEnabled(true);
            }
            mCurrentCountTextView.setText(String.valueOf(result));
        } catch (Exception e) {
            // Empty or non-numeric text, or a number beyond int range, resets the count to "1"
            // with only plus enabled.
            e.printStackTrace();
            mCurrentCountTextView.setText("1");
            mDeleteImageView.setEnabled(false);
            mAddImageView.setEnabled(true);
        }
    }


    public int getCurrentCount() {
        String s = mCurrentCountTextView.getText().toString().trim();
        // Empty text yields the default 1. Unparsable text also yields 1 and rewrites the view to
        // "1", so this getter can change what is shown.
        int result = 1;

        try {
            if (!TextUtils.isEmpty(s)) {
                result = Integer.parseInt(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentCountTextView.setText("1");
        }
        return result;
    }

    public String getCurrentCountString() {
        // Gives the trimmed text without parsing or defaulting, unlike getCurrentCount.
        return mCurrentCountTextView.getText().toString().trim();
    }


    private void showInputDialog() {
        final EditText editText = new EditText(getContext());
        LinearLayout llLayout = new LinearLayout(getContext());
        llLayout.addView(editText);
        llLayout.setPadding(DipUtils.dip2px(20), 0, DipUtils.dip2px(20), 0);
        editText.setHint("请输入数量");
        if (!TextUtils.isEmpty(getCurrentCountString())) {
            editText.setText(getCurrentCountString());
        }
        //数字键盘
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder inputDialog = new AlertDialog.Builder(getContext());
        inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a listener, the typed text goes to onEditSure unparsed and the shown count
                // is left alone. Without one, the text is written into the count and normalized,
                // so an empty entry or "0" becomes "1".
                if (mProductCountListener != null) {
                    mProductCountListener.onEditSure(editText.getText().toString());
                } else {
                    mCurrentCountTextView.setText(editText.getText().toString());
                    opreateCount(0);
                }
            }
        });
        inputDialog.setNegativeButton("取消",null);
        AlertDialog dialog = inputDialog.create();
        dialog.setTitle("输入购买数量");
        dialog.setView(llLayout);
        dialog.show();

        // The widget's context must be an Activity, since it is cast to one to read the display
        // size.
        WindowManager m = ((Activity)getContext()).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // On a display 1080 px wide, the dialog is made 756 px wide.
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);     //设置生效

        // The watcher is attached after the current count was put in the field, so that prefill is
        // not checked.
        editText.addTextChangedListener(new TextWatcher() {
            private String currentInput;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text as it was before each edit, which is the value restored if the
                // edit goes past the stock.
                currentInput = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    if(TextUtils.isEmpty(currentInput)){
                        currentInput="1";
                    }
                    try {
                        int temp = Integer.parseInt(input);
                        // Only the upper bound is checked while typing; a typed "0" stays in the
                        // field until confirm normalizes it. Example with inventoryCount 50:
                        // typing 8 after "5" gives 58, so a toast appears and the field goes back
                        // to "5". Numbers too long for int throw and are ignored.
                        if (temp > inventoryCount) {
                            Toast.makeText(getContext(), "超出最大库存", Toast.LENGTH_SHORT).show();
                            // setText comes back through this watcher, which overwrites currentInput.
                            String previous = currentInput;
                            editText.setText(previous);
                            editText .setSelection(previous.length() -1);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Setting a listener switches plus, minus and dialog confirm from changing the count to
     * calling the listener; passing null switches back.
     */
    public void addSKUCheckListener(ProductCountListener skuCheckListener) {
        mProductCountListener = skuCheckListener;
    }

    /**
     * Callbacks for user actions; onEditSure receives the dialog text as typed, which may be empty
     * or below 1.
     */
    public interface ProductCountListener {
        void onAdd(View view);

        void onDelete(View view);

        void onEditSure(String number);
    }
}
