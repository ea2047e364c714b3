package app.dialog;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks.SimpleCallback;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;

/**
 * Two-button (yes/no) dialog, the sibling of MessageDialog; subclasses supply the colors and
 * whether the layout is rounded. The callbacks are read when a button is clicked, so subclasses may
 * assign them after the constructor.
 */
public abstract class TwoButtonDialog extends BaseDialog {

	/**
	 * These are read only when the views are set up, so a subclass may change them before the
	 * dialog is shown.
	 */
	protected String title, message, yesText, noText;

	/** Run by the yes (ok) button; null just closes the dialog. */
	protected SimpleCallback confirmCallback;

	/** Run by the no button and on cancel; null just closes the dialog. */
	protected SimpleCallback cancelCallback;

	/**
	 * Either callback may be null. A button without one closes the dialog.
	 */
	public TwoButtonDialog(Context c, String title, String msg, String yesText, String noText, SimpleCallback yes, SimpleCallback no) {
		super(c);
		this.title = title;
		this.message = msg;
		this.yesText = yesText;
		this.noText = noText;
		this.confirmCallback = yes;
		this.cancelCallback = no;
	}

	/** Color resource of the title text. */
	protected abstract int getTitleColor();

	/** Color resource of the dialog's background, around its surface. */
	protected abstract int getBackgroundColor();

	/** Color resource of the surface the texts and buttons sit on; the background's unless overridden. */
	protected int getSurfaceColor() {
		// With this default the surface and the background share one color.
		return getBackgroundColor();
	}

	/** Color resource of the bar above the title. */
	protected abstract int getTopBarColor();

	/** Color resource of the yes button's label. */
	protected abstract int getOkTextColor();

	/** Color resource the yes button's background is tinted with. */
	protected abstract int getButtonTintColor();

	/** Color resource the no button's background is tinted with. */
	protected abstract int getCancelButtonTintColor();

	/** Color resource of the no button's label. */
	protected abstract int getCancelTextColor();

	/** Color resource of the message text. */
	protected int getMessageColor() {
		// Subclasses may override this to change the message color.
		return R.color.a3_dialog_message;
	}

	/** Drawable resource behind both buttons, tinted per button. */
	protected int getButtonBackground() {
		return R.drawable.a3_rounded_rect_btn;
	}

	/** Layout resource the dialog shows. */
	protected int getLayoutId() {
		// Both layouts must contain the same view ids, since setupViews looks them up the same way
		// for either.
		return isRounded() ? R.layout.a3_rounded_yesno_dialog : R.layout.a3_yesno_dialog;
	}

	/**
	 * Expects the layout to contain the title, message, yes and no buttons, top bar and background
	 * views.
	 */
	@Override
	protected void setupViews() {
		// The title face is used for the title and both buttons. The plain face is used only for
		// the message.
		Typeface bold = AppCore.getFonts().getTitleTypeface(context);
		Typeface light = AppCore.getFonts().getTypeface(context);
		Resources res = context.getResources();

		AppCompatTextView titleView = (AppCompatTextView) dialog.findViewById(R.id.a3_yesno_dialog_title);
		titleView.setTypeface(bold);
		titleView.setText(title);
		titleView.setTextColor(res.getColor(getTitleColor()));
		TextAutoSize.setAutoSizeFromText(titleView);

		AppCompatTextView messageView = (AppCompatTextView) dialog.findViewById(R.id.a3_yesno_dialog_msg);
		messageView.setTypeface(light);
		messageView.setText(message);
		messageView.setTextColor(res.getColor(getMessageColor()));
		TextAutoSize.setAutoSizeFromText(messageView);

		Button okBtn = (Button) dialog.findViewById(R.id.a3_yesno_dialog_ok);
		okBtn.setTypeface(bold);
		okBtn.setText(yesText);
		okBtn.setTextColor(res.getColor(getOkTextColor()));
		// Each button gets its own copy of the background, so the two tints stay apart.
		okBtn.setBackground(res.getDrawable(getButtonBackground()).mutate());
		// The tint goes on this button's own copy, so the no button keeps its separate color.
		TintUtils.tintButton(okBtn, res.getColor(getButtonTintColor()));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click the helper refuses is dropped, and no callback runs.
				if (!helper.canClick())
					return;
				// With a callback set, the dialog is not dismissed here. The callback must close
				// it if it should close.
				runOrDismiss(confirmCallback);
			}
		});

		Button cancelBtn = (Button) dialog.findViewById(R.id.a3_yesno_dialog_cancel);
		cancelBtn.setTypeface(bold);
		cancelBtn.setText(noText);
		cancelBtn.setTextColor(res.getColor(getCancelTextColor()));
		// A separate copy of the background, tinted apart from the yes button's.
		cancelBtn.setBackground(res.getDrawable(getButtonBackground()).mutate());
		TintUtils.tintButton(cancelBtn, res.getColor(getCancelButtonTintColor()));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!helper.canClick())
					return;
				runOrDismiss(cancelCallback);
			}
		});

		A3SolidView topBar = (A3SolidView) dialog.findViewById(R.id.a3_yesno_dialog_top_bar);
		topBar.setColor(res.getColor(getTopBarColor()));

		A3SolidView bg = (A3SolidView) dialog.findViewById(R.id.a3_yesno_dialog_bg);
		// The surface view takes getSurfaceColor and its parent takes the background color, so the
		// two differ only when a subclass overrides getSurfaceColor.
		bg.setColor(res.getColor(getSurfaceColor()));
		((View) bg.getParent()).setBackgroundColor(res.getColor(getBackgroundColor()));
	}

	/**
	 * A callback replaces the dismissal. The dialog closes by itself only when there is none.
	 */
	private void runOrDismiss(SimpleCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		} else {
			dismiss();
		}
	}

	/**
	 * Back or an outside tap counts as the no button.
	 */
	@Override
	protected void onCancelled() {
		// With no cancel callback, cancelling simply dismisses the dialog.
		runOrDismiss(cancelCallback);
	}

	/**
	 * The layout is chosen at show time from isRounded, and cancelable decides whether back or an
	 * outside tap can cancel.
	 */
	public void showDialog(int gravity, boolean cancelable) {
		// Width -1 matches the parent and height -2 wraps the content.
		super.showWithLayout(getLayoutId(), -1, -2, gravity, cancelable);
	}
}
