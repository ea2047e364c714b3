/*
 * Single-button alert built on BaseDialog: subclasses supply colours, rounding and the button
 * background, and setupViews fills the title, message and OK button from the constructor strings.
 * showDialog opens a full-width, wrap-height window. OK goes through callback, which by default
 * runs onClosing, dismisses and then notifies dismissListener. A Back or outside-touch cancel
 * instead runs onClosing and unregisters, without notifying dismissListener.
 */
package app.dialog;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks.SimpleCallback;
import app.callbacks.VoidCallback;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;

public abstract class MessageDialog extends BaseDialog {

	protected String title, message, buttonText;
	/**
	 * Starts as defaultCallback; a subclass may replace it to change what OK does, and a null
	 * value makes OK do nothing.
	 */
	protected SimpleCallback callback;
	protected VoidCallback dismissListener;

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructors copy it into callback.
	 */
	protected final SimpleCallback defaultCallback = new SimpleCallback() {

		@Override
		public void onSuccess() {
			closeDialog();
			if (dismissListener != null) {
				dismissListener.onDone();
			}
		}

		@Override
		public void onError(Exception ex) {
		}
	};

	public MessageDialog(Context c, String title, String msg, String buttonText) {
		super(c);
		this.title = title;
		this.message = msg;
		this.buttonText = buttonText;
		this.callback = defaultCallback;
	}

	public MessageDialog(Context c, String title, String msg, String buttonText, VoidCallback dismissListener) {
		super(c);
		this.title = title;
		this.message = msg;
		this.buttonText = buttonText;
		this.callback = defaultCallback;
		this.dismissListener = dismissListener;
	}

	private void closeDialog() {
		onClosing();
		dismiss();
	}

	@Override
	protected abstract boolean isRounded();

	protected void onClosing() {

	}

	/**
	 * The colour getters return colour resource ids, which setupViews resolves through
	 * getResources().getColor.
	 */
	protected abstract int getBackgroundColor();

	protected abstract int getTopBarColor();

	protected abstract int getTitleColor();

	protected abstract int getMessageColor();

	protected abstract int getOkTextColor();

	protected int getButtonBackground() {
		return R.drawable.a3_rounded_rect_btn;
	}

	protected abstract int getButtonTintColor();

	@Override
	protected void setupViews() {
		Typeface bold = AppCore.getInstance().getFonts().getTitleTypeface(context);
		Typeface light = AppCore.getInstance().getFonts().getTypeface(context);

		// Both alert layouts must contain these ids as these view types.
		AppCompatTextView titleView = (AppCompatTextView) dialog.findViewById(R.id.a3_alert_dialog_title);
		titleView.setTypeface(bold);
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(getTitleColor()));
		TextAutoSize.setAutoSizeFromText(titleView);

		AppCompatTextView messageView = (AppCompatTextView) dialog.findViewById(R.id.a3_alert_dialog_msg);
		messageView.setTypeface(light);
		messageView.setText(message);
		messageView.setTextColor(context.getResources().getColor(getMessageColor()));
		TextAutoSize.setAutoSizeFromText(messageView);

		Button okBtn = (Button) dialog.findViewById(R.id.a3_alert_dialog_ok);
		okBtn.setTypeface(bold);
		okBtn.setText(buttonText);
		okBtn.setTextColor(context.getResources().getColor(getOkTextColor()));
		okBtn.setBackground(context.getResources().getDrawable(getButtonBackground()));
		TintUtils.tintButton(okBtn, context.getResources().getColor(getButtonTintColor()));

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps refused by the ClickGuard are dropped.
				if (!helper.canClick())
					return;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});

		A3SolidView topBar = (A3SolidView) dialog.findViewById(R.id.a3_alert_dialog_top_bar);
		topBar.setColor(context.getResources().getColor(getTopBarColor()));

		A3SolidView bg = (A3SolidView) dialog.findViewById(R.id.a3_alert_dialog_bg);
		bg.setColor(context.getResources().getColor(getBackgroundColor()));

	}

	@Override
	protected void onCancelled() {
		onClosing();
		unregisterDialog();
	}

	public void showDialog(int gravity, boolean cancelable) {
		// -1 and -2 give MATCH_PARENT width and WRAP_CONTENT height; isRounded picks the layout.
		super.showWithLayout(isRounded() ? R.layout.a3_rounded_alert_dialog : R.layout.a3_alert_dialog, -1, -2, gravity, cancelable);
	}

}
