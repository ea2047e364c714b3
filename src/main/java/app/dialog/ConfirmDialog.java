/*
 * Yes/no dialog built on TwoButtonDialog. Yes runs onYesAction, dismisses every registered dialog
 * and this one, then calls the navigator's close(). No runs onNoAction and dismisses.
 */
package app.dialog;

import android.content.Context;

import app.callbacks.SimpleCallback;
import com.melsaro.app3arabilib.core.AppCore;

public abstract class ConfirmDialog extends TwoButtonDialog {

	public ConfirmDialog(Context c, String title, String msg, String yesButtonTxt, String noButtonTxt) {
		// The callbacks go in as null and are set here, because the callback fields are
		// initialized only after the super constructor returns.
		super(c, title, msg, yesButtonTxt, noButtonTxt, null, null);
		super.confirmCallback = okCallback;
		super.cancelCallback = noCallback;

	}

	protected final SimpleCallback okCallback = new SimpleCallback() {

		@Override
		public void onSuccess() {
			onYesClicked();
		}

		@Override
		public void onError(Exception ex) {
		}
	};

	protected final SimpleCallback noCallback = new SimpleCallback() {

		@Override
		public void onSuccess() {
			onNoClicked();
		}

		@Override
		public void onError(Exception ex) {
		}
	};

	private void onYesClicked() {
		onYesAction();
		AppCore.getInstance().getDialogManager().dismissAll();
		dismiss();
		AppCore.getNavigator().close();
	}

	private void onNoClicked() {
		onNoAction();
		dismiss();
	}

	protected void onYesAction() {

	}

	protected void onNoAction() {

	}

}
