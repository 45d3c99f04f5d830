/*
 * A numeric quantity field with optional plus and minus buttons. The value lives only as text in
 * the `EditText`. `setQuantity` clamps it to at least 1 and, when limited, to at most
 * `maxQuantity`, showing a toast when the maximum is exceeded. Typed edits are checked by a
 * watcher that defers work to a posted runnable: the listener may alter the value through
 * `onValidate`, the value is clamped, and then `onCountChanged` is reported. Going below 1, or
 * confirming a drop below the base quantity, calls `onMinReached` instead of lowering the value.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class QuantityPicker extends LinearLayout implements
		View.OnClickListener {

	private static final int DEFAULT_QUANTITY = 1;

	private EditText etQuantity;
	/**
	 * Only enforced when `quantityNotLimited` is false.
	 */
	private int maxQuantity;
	private QuantityPickerListener mQuantityPickerListener;
    /**
     * Starts true in `initViews`, so there is no upper limit until `setQuantityNotLimited(false)`
     * is called.
     */
    private boolean quantityNotLimited;
    private boolean showButtons;
    /**
     * When set, pressing minus at exactly this value asks for confirmation instead of
     * decrementing.
     */
    private Integer baseQuantity;

	private View btnPlus;
	private View btnMinus;

	public QuantityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
        initAttrs(context,attrs);
		initViews(context);
	}

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.QuantityPicker);
        // Buttons are shown by default.
        showButtons = styledAttributes.getBoolean(R.styleable.QuantityPicker_showButtons, true);
        styledAttributes.recycle();
    }

    /**
     * Runs after `initAttrs` because it reads `showButtons`. The initial `setQuantity(1)` comes
     * before the watcher is attached, so it does not notify the listener.
     */
    private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.quantity_picker, this);
		etQuantity = (EditText) view.findViewById(R.id.etQuantity);
		btnPlus = view.findViewById(R.id.btnPlus);
		btnMinus = view.findViewById(R.id.btnMinus);
		btnPlus.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
        quantityNotLimited = true;

        setQuantity(DEFAULT_QUANTITY);
        etQuantity.addTextChangedListener(new PostTextWatcher());
        setButtonsVisibility(showButtons ? VISIBLE : GONE);
	}

    public void setBaseQuantity(Integer baseQuantity) {
        this.baseQuantity = baseQuantity;
    }

    private void setButtonsVisibility(int visibility) {
        btnMinus.setVisibility(visibility);
        btnPlus.setVisibility(visibility);
    }

    public void setQuantityPickerListener(
			QuantityPickerListener quantityPickerListener) {
		mQuantityPickerListener = quantityPickerListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMinus:
			reduceQuantity();
			break;
		case R.id.btnPlus:
			setQuantity(getQuantity() + 1);
			break;
		default:
			break;
		}
	}

    /**
     * Below or at 1, the listener hears `onMinReached` and the text is unchanged. At the base
     * quantity, a dialog appears whose OK button calls `onMinReached`, and the value still does
     * not change. Otherwise the value drops by one.
     */
    private void reduceQuantity() {
        int quantity = getQuantity();
        if (quantity > 1) {
            if (baseQuantity != null && quantity == baseQuantity) {
                // Show dialog with warning
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.warning_cart_minimum_amount_of_product, baseQuantity))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mQuantityPickerListener != null)
                                    mQuantityPickerListener.onMinReached();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        }).show();
            }
            else {
                setQuantity(quantity - 1);
            }
        } else if (mQuantityPickerListener != null) {
            mQuantityPickerListener.onMinReached();
        }
    }

    /**
     * For example, with a limit of 5: 3 is shown as is, 0 becomes 1, and 7 triggers the toast and
     * shows 5. The caret is then moved to the end of the text.
     */
    public void setQuantity(int quantity) {
		if (isQuantityValid(quantity)) {
            etQuantity.setText(String.valueOf(quantity));
		} else if (quantity < 1) {
            etQuantity.setText(String.valueOf(DEFAULT_QUANTITY));
		} else {
			//quantity warning message
			try {
				String maxQCount = String.valueOf(maxQuantity);
				Toaster.showLong(
						QuantityPicker.this,
						getContext().getString(
								R.string.take_away_only_items_available,
								maxQCount));
			} catch (NullPointerException e) {}
            etQuantity.setText(String.valueOf(maxQuantity));
		}
		etQuantity.setSelection(etQuantity.length());
	}

	/**
	 * Text that does not parse, such as an empty field, returns 1 and also writes "1" back into
	 * the field, which fires the watcher.
	 */
	public int getQuantity() {
        int result;
		try {
            result = Integer.parseInt(etQuantity.getText().toString());
		} catch (NumberFormatException e) {
            result = DEFAULT_QUANTITY;
            setQuantity(result);
		}
        return result;
	}

    public boolean isQuantityValid(int quantity) {
        // Valid means at least 1 and, only when limited, no more than `maxQuantity`.
        return quantity >= 1 && (quantityNotLimited || (quantity <= maxQuantity));
    }

    public boolean isCurrentQuantityValid() {
        return isQuantityValid(getQuantity());
    }


    public void setQuantityNotLimited(boolean isUnlimited) {
        quantityNotLimited = isUnlimited;
    }

	public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
	}

    public EditText getEditText() {
        return etQuantity;
    }

    public interface QuantityPickerListener {
        public void onCountChanged(int quantity);
        /**
         * Returns the value that should actually be applied, which lets the listener replace what
         * was typed.
         */
        public int onValidate(int quantity);
        public void onMinReached();
    }

    /**
     * Reacts only when the text really changes, and defers the work with `post` so the field is
     * not rewritten inside its own change callback. A clamped value changes the text again and
     * posts one more pass. That pass settles, because writing identical text posts nothing.
     */
    private class PostTextWatcher implements TextWatcher, Runnable {

        private String beforeString;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(beforeString)) {
                etQuantity.post(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void run() {
            try {
                // Empty or non-numeric text is ignored here, so a cleared field stays empty
                // without notifying the listener.
                int quantity = Integer.valueOf(etQuantity.getText().toString());
                if (mQuantityPickerListener != null) {
                    quantity = mQuantityPickerListener.onValidate(quantity);
                }
                QuantityPicker.this.setQuantity(quantity);
                if (mQuantityPickerListener != null) {
                    // setQuantity may have clamped the value, so the listener gets what is shown.
                    mQuantityPickerListener.onCountChanged(getQuantity());
                }
            } catch (NumberFormatException ignored) {}
        }
    }
}
