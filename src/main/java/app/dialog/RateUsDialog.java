/*
 * Two-button rate prompt. showDialog appears only when the rate preferences allow it, and it
 * records each showing. Rate opens the rate page and, only if that returns true, stops future
 * prompts and runs onRateAction. Later runs onLaterAction. Both buttons then dismiss.
 */
package app.dialog;

import com.melsaro.finddiffv1.R;

import android.content.Context;

import app.callbacks.SimpleCallback;
import com.melsaro.app3arabilib.core.AppCore;

public abstract class RateUsDialog extends TwoButtonDialog {

	public RateUsDialog(Context c, String title, String msg, String rateButtonTxt, String laterButtonTxt) {
		// The callbacks are null here and assigned after super returns, once the fields are
		// initialized.
		super(c, title, msg, rateButtonTxt, laterButtonTxt, null, null);
		super.confirmCallback = rateCallback;
		super.cancelCallback = laterCallback;
	}

	protected final SimpleCallback rateCallback = new SimpleCallback() {

		@Override
		public void onSuccess() {
			onRateClicked();
		}

		@Override
		public void onError(Exception ex) {
		}
	};

	protected final SimpleCallback laterCallback = new SimpleCallback() {

		@Override
		public void onSuccess() {
			onLaterClicked();
		}

		@Override
		public void onError(Exception ex) {
		}
	};

	private void onRateClicked() {
		if (AppCore.getNavigator().openRatePage()) {
			AppCore.getInstance().getRatePrefs().setDoNotShowAgain(true);
			onRateAction();
		}
		dismiss();
	}

	private void onLaterClicked() {
		onLaterAction();
		dismiss();
	}

	protected void onRateAction() {
	}

	protected void onLaterAction() {
	}

	@Override
	public void showDialog(int gravity, boolean cancelable) {
		if (!AppCore.getInstance().getRatePrefs().shouldShowRateDialog()) {
			return;
		}
		// Recorded before showWithLayout, whose context check can still keep the dialog from
		// appearing.
		AppCore.getInstance().getRatePrefs().onRateDialogShown();
		super.showWithLayout(isRounded() ? R.layout.a3_rounded_rateus_dialog : R.layout.a3_rateus_dialog, -1, -2, gravity, cancelable);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
	}
}
