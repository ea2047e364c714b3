/*
 * Builds, shows and tracks a title-less, transparent-background Android Dialog whose views and
 * styling come from subclass hooks. showWithLayout checks the context, then on the UI thread
 * creates the Dialog, sets its layout, size and gravity, and calls setupViews, onAfterSetup and
 * onPreShow in that order. It then shows the dialog and registers it with the AppCore dialog
 * manager. dismiss and unregisterDialog undo that registration, running onDismissed first. Static
 * helpers set window enter and exit animation styles on any Dialog.
 */
package app.dialog;

import com.melsaro.finddiffv1.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ClickGuard;
import app.util.ThreadUtils;
import com.melsaro.app3arabilib.core.AppCore;

public abstract class BaseDialog {

	/**
	 * Null until showWithLayout's runnable creates it; each call replaces it with a new Dialog.
	 */
	protected Dialog dialog;

	protected Context context;
	/**
	 * Click gate for subclasses; MessageDialog drops OK taps when canClick() returns false.
	 */
	protected ClickGuard helper;

	/**
	 * Copied from the showWithLayout argument; decides touch-outside cancelling, whether
	 * onCancelled runs and whether Back is swallowed.
	 */
	protected boolean cancelable;

	public BaseDialog(Context c) {
		context = c;
		helper = new ClickGuard();
	}

	public static void applyDefaultFadeAnimation(Dialog dialog) {
		applyFadeAnimation(dialog, AnimationSpeed.MEDIUM);
	}

	/**
	 * Sets windowAnimations on the dialog's current attributes; a null dialog, window or
	 * attributes leaves it unchanged.
	 */
	public static void applyFadeAnimation(Dialog dialog, AnimationSpeed speed) {
		if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
			if (dialog.getWindow().getAttributes() != null) {
				switch (speed) {
				case FAST:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogFadeInOutAnimation;
					break;
				case SLOW:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogFadeInOutAnimation;
					break;
				case MEDIUM:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogFadeInOutAnimation;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Same guards as applyFadeAnimation; each speed maps to its own slide style.
	 */
	public static void applySlideAnimation(Dialog dialog, AnimationSpeed speed) {
		if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
			if (dialog.getWindow().getAttributes() != null) {
				switch (speed) {
				case FAST:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogSlideAnimationFast;
					break;
				case SLOW:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogSlideAnimationSlow;
					break;
				case MEDIUM:
					dialog.getWindow().getAttributes().windowAnimations = R.style.A3DialogSlideAnimation;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Hides the status and navigation bars with sticky immersive flags; below API 19 or with an
	 * invalid context it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void applyImmersiveMode() {
		if (!isContextValid())
			return;
		if (Build.VERSION.SDK_INT >= 19) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	private boolean isCancelable() {
		return cancelable;
	}

	/**
	 * False for a null context or a finishing Activity; this guards showing, dismissing and
	 * immersive setup.
	 */
	private boolean isContextValid() {
		if (context == null) {
			return false;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			// activity is finishing.. do not open the dialog!!
			return false;
		}
		return true;
	}

	protected void onDismissed() {

	}

	protected abstract void onCancelled();

	protected void onAfterSetup() {

	}

	protected abstract boolean isImmersive();

	/**
	 * Cancel paths call this directly, since a cancelled Dialog has already closed itself.
	 */
	protected void unregisterDialog() {
		onDismissed();
		AppCore.getInstance().getDialogManager().unregister(this);
	}

	/**
	 * With an invalid context it returns without closing or unregistering.
	 */
	public void dismiss() {
		if (!isContextValid())
			return;
		dialog.dismiss();
		unregisterDialog();
	}

	protected abstract boolean isRounded();

	/**
	 * Theme the dialog is built with; 0 takes the context's default dialog theme.
	 */
	protected int getDialogTheme() {
		return 0;
	}

	/**
	 * width and height are window layout params, e.g. -1 for MATCH_PARENT and -2 for WRAP_CONTENT,
	 * as MessageDialog passes them.
	 */
	public void showWithLayout(final int layout, final int width, final int height, final int gravity, boolean cancelable) {
		if (!isContextValid()) {
			return;
		}

		// The context check above runs on the calling thread before this runnable is handed over.
		ThreadUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BaseDialog.this.cancelable = cancelable;
				dialog = new Dialog(context, getDialogTheme());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

				if (isImmersive()) {
					// The window stays non-focusable until after show(), so the immersive flags
					// are already set when it appears; the flag is cleared below.
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					applyImmersiveMode();
				}

				// Content must be set before setupViews, which looks views up with findViewById.
				dialog.setContentView(layout);
				Window window = dialog.getWindow();
				window.setLayout(width, height);
				window.setGravity(gravity);

				setupViews();
				onAfterSetup();

				if (isRounded()) {
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				dialog.setCanceledOnTouchOutside(isCancelable());

				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancel events from a non-cancelable dialog do not reach onCancelled.
						if (isCancelable()) {
							onCancelled();
						}
					}
				});
				// A non-cancelable dialog swallows Back, so it never cancels from that key.
				if (!isCancelable()) {
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});
				}

				onPreShow();
				dialog.show();
				AppCore.getInstance().getDialogManager().register(BaseDialog.this);
				if (isImmersive()) {
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			}

		});

	}

	protected abstract void setupViews();
	protected abstract void onPreShow();

	public enum AnimationSpeed {
		FAST, MEDIUM, SLOW
	}

}
