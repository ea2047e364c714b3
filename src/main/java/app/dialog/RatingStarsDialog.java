/*
 * Rate prompt with five star buttons. Each star tap stores an index in rating, and updateStars
 * lights the stars, sets rated and recolours OK. Right to left, the stars fill from star5
 * backwards and the index is mirrored, so rating still equals the lit count. OK does nothing until
 * a star is chosen. Four or five stars go to the rate page, and fewer record a bad rating.
 * forceShow lets showDialog skip the preferences check.
 */
package app.dialog;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.AppEvent;
import app.util.Language;
import app.callbacks.SimpleCallback;
import com.melsaro.app3arabilib.core.AppCore;

public abstract class RatingStarsDialog extends TwoButtonDialog {

	/**
	 * After updateStars, the number of lit stars from 1 to 5; 0 before any tap.
	 */
	protected int rating;
	/**
	 * Set by updateStars for a rating of 1 to 5; gates OK and picks its colour.
	 */
	protected boolean rated;

	protected ImageButton star1;
	protected ImageButton star2;
	protected ImageButton star3;
	protected ImageButton star4;
	protected ImageButton star5;

	protected boolean forceShow;

	public RatingStarsDialog(Context c, String title, String msg, String rateButtonTxt, String laterButtonTxt, boolean forceShow) {
		// Same null-then-assign pattern as the other two-button dialogs.
		super(c, title, msg, rateButtonTxt, laterButtonTxt, null, null);
		super.confirmCallback = rateCallback;
		super.cancelCallback = laterCallback;
		this.forceShow = forceShow;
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
		// Before any star is chosen OK returns here and the dialog stays open.
		if (!rated)
			return;
		// Example: rating 4 or 5 opens the rate page, and only a true return stops prompts, logs
		// RATE_GOOD_RATE and runs onRateAction. Rating 1 to 3 always records the bad rating, stops
		// prompts and logs RATE_BAD_RATE. The dialog is dismissed in both branches.
		if (rating >= 4) {
			if (AppCore.getNavigator().openRatePage()) {
				AppCore.getInstance().getRatePrefs().setDoNotShowAgain(true);
				AnalyticsTracker.getInstance().logEvent(AppEvent.RATE_GOOD_RATE.getEventName(), null);
				onRateAction();
			}
		} else {
			AppCore.getInstance().getRatePrefs().onBadRating();
			AppCore.getInstance().getRatePrefs().setDoNotShowAgain(true);
			AnalyticsTracker.getInstance().logEvent(AppEvent.RATE_BAD_RATE.getEventName(), null);
			onRateAction();
		}

		dismiss();
	}

	private void onLaterClicked() {
		onLaterAction();
		dismiss();
	}

	/**
	 * True makes updateStars fill stars from star5 and mirror the tapped index.
	 */
	abstract protected boolean isRightToLeft();

	protected void onRateAction() {
	}

	protected void onLaterAction() {
	}

	protected abstract int getOkDisabledColor();

	/**
	 * Only the text colour changes; the click still reaches onRateClicked, which checks rated
	 * itself.
	 */
	protected void updateOkButtonColor() {
		Button b = (Button) dialog.findViewById(R.id.a3_yesno_dialog_ok);
		if (rated) {
			b.setTextColor(context.getResources().getColor(getOkTextColor()));
		} else {
			b.setTextColor(context.getResources().getColor(getOkDisabledColor()));
		}
	}

	/**
	 * Right to left, tap index n becomes rating 6 - n, e.g. tapping star2 gives 4; a rating
	 * outside 1 to 5 leaves the stars as they are.
	 */
	protected void updateStars() {
		if (isRightToLeft()) {
			// stars fill from the last one; the tapped index is mirrored into the rating
			switch (rating) {
			case 1:
				rating = 5;
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			case 2:
				rating = 4;
				star1.setImageResource(R.drawable.a3_rate_staroff);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			case 3:
				rating = 3;
				star1.setImageResource(R.drawable.a3_rate_staroff);
				star2.setImageResource(R.drawable.a3_rate_staroff);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			case 4:
				rating = 2;
				star1.setImageResource(R.drawable.a3_rate_staroff);
				star2.setImageResource(R.drawable.a3_rate_staroff);
				star3.setImageResource(R.drawable.a3_rate_staroff);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			case 5:
				// Tapping star5 leaves only star5 lit, since right to left it is the first star.
				rating = 1;
				star1.setImageResource(R.drawable.a3_rate_staroff);
				star2.setImageResource(R.drawable.a3_rate_staroff);
				star3.setImageResource(R.drawable.a3_rate_staroff);
				star4.setImageResource(R.drawable.a3_rate_staroff);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			// Rating 0, as before any tap, lands here: the stars keep their layout images and
			// rated stays false.
			default:
				break;
			}

		} else {
			// Left to right the tapped index is the rating, e.g. 3 lights star1 to star3.
			switch (rating) {
			case 1:
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staroff);
				star3.setImageResource(R.drawable.a3_rate_staroff);
				star4.setImageResource(R.drawable.a3_rate_staroff);
				star5.setImageResource(R.drawable.a3_rate_staroff);
				rated = true;
				updateOkButtonColor();
				break;
			case 2:
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staroff);
				star4.setImageResource(R.drawable.a3_rate_staroff);
				star5.setImageResource(R.drawable.a3_rate_staroff);
				rated = true;
				updateOkButtonColor();
				break;
			case 3:
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staroff);
				star5.setImageResource(R.drawable.a3_rate_staroff);
				rated = true;
				updateOkButtonColor();
				break;
			case 4:
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staroff);
				rated = true;
				updateOkButtonColor();
				break;
			case 5:
				star1.setImageResource(R.drawable.a3_rate_staron);
				star2.setImageResource(R.drawable.a3_rate_staron);
				star3.setImageResource(R.drawable.a3_rate_staron);
				star4.setImageResource(R.drawable.a3_rate_staron);
				star5.setImageResource(R.drawable.a3_rate_staron);
				rated = true;
				updateOkButtonColor();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected int getLayoutId() {
		// These layouts hold the star buttons and the a3_yesno_dialog_ok button this class looks
		// up.
		return isRounded() ? R.layout.a3_rounded_rateus_dialog2 : R.layout.a3_rateus_dialog2;
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		star1 = (ImageButton) dialog.findViewById(R.id.a3_rateus_star1);
		// Each star handler only stores its tap index; updateStars turns it into lit stars and,
		// right to left, the mirrored rating.
		star1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rating = 1;
				updateStars();
			}
		});

		star2 = (ImageButton) dialog.findViewById(R.id.a3_rateus_star2);
		star2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rating = 2;
				updateStars();
			}
		});

		star3 = (ImageButton) dialog.findViewById(R.id.a3_rateus_star3);
		star3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rating = 3;
				updateStars();
			}
		});

		star4 = (ImageButton) dialog.findViewById(R.id.a3_rateus_star4);
		star4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rating = 4;
				updateStars();
			}
		});

		star5 = (ImageButton) dialog.findViewById(R.id.a3_rateus_star5);
		star5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rating = 5;
				updateStars();
			}
		});

		Language.refresh();

		// With rating still 0 on first setup, updateStars changes nothing, so OK shows its
		// disabled colour.
		updateStars();
		updateOkButtonColor();
	}

	@Override
	public void showDialog(int gravity, boolean cancelable) {
		// forceShow overrides a refusal from the preferences; either way the showing is recorded
		// before the window is built.
		if (!AppCore.getInstance().getRatePrefs().shouldShowRateDialog() && !forceShow) {
			return;
		}
		AppCore.getInstance().getRatePrefs().onRateDialogShown();
		super.showWithLayout(getLayoutId(), -1, -2, gravity, cancelable);
	}

}
