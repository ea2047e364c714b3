package app.account;

import app.event.AdEvents;
import app.event.EventData;
import app.core.prefs.IntPref;
import app.core.prefs.PersistedBoolean;
import app.core.prefs.Preferences;
import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;

import java.util.Map;

/** Represents the player's account. */
public class PlayerAccount extends com.melsaro.app3arabilib.core.Account
{
	/** The current account name. */
	static public String accountName = "A3PlayerAccount";

	/** The current coins preference. */
	protected IntPref coins;

	/** The current account lives. */
	protected IntPref lives;

	/** 
	 * The key used for storing the player data. 
	 */
	static public String storageKey = "A3PlayerAccount";
	
	/** The current account score. */
	protected IntPref score;
	
	/** The current account hints count. */
	protected IntPref hints;
	
	/** Indicates whether the player is signed in. */
	protected PersistedBoolean signedIn;
	
	/** The initial amount of coins to grant the player when creating an account. */
	protected int initialCoins;
	
	/** The initial score to give to a new account. */
	protected int initialScore;
	
	/** The initial number of lives for an account. */
	protected int initialLives;
	
	/** The initial number of hints. */
	protected int initialHints;
	

	/** Enumerates the keys used to store the account data in the preferences. */
	protected enum AccountKey
	{
		/** The account score key. */
		SCORE("A3PlayerAccount_Score"),

		/** The account coins key. */
		COINS("A3PlayerAccount_Coins"),

		/** The account lives key. */
		LIVES("A3PlayerAccount_Lives"),

		/** The account hints key. */
		HINTS("A3PlayerAccount_Hints"),

		/** The signed in key. */
		SIGNED_IN("A3PlayerAccount_SignedIn");
		
		/** The preference key associated with this AccountKey value. */
		private String preferenceKey = null;
		
		
		/** Constructor. */
		AccountKey(String key)
		{
			this.preferenceKey = key;
		}
		
		/** Gets the preferenceKey associated with this AccountKey. 
		 * @return The preference key.
		 */
		public String getPreferenceKey()
		{
			return this.preferenceKey;
		}		
	}
	
	
	
	/** 
	 * Adds extra hints to the players account. 
	 * @param value The number of hints to add.
	 */
	public void addHints(int value)
	{
		// Nothing to add.
		if (value == 0)
		{
			// A zero change returns before saving and before any HINTS_CHANGED event is sent.
			return;
		}
		
		// Update and store the new hints total, never below zero.
		if (this.hints.get() + value < 0)
		{
			this.hints.set(0);
		}
		else
		{
			this.hints.set(this.hints.get() + value);
		}
		this.hints.save();
		
		// Throw an event for the change.
		AppEvents.bus.dispatch(this, 
					AccountEventType.HINTS_CHANGED,
					new AccountChangedEvent());
	}
	
	
	/** 
	 * Adds extra score to the players account. 
	 * @param value The value to add to the base score.
	 */
	public void addScore(int value)
	{
		// Nothing to add.
		if (value == 0)
		{
			return;
		}
		
		// Update and store the new score.
		this.score.set(this.score.get() + value);
		// Unlike hints, the score has no floor, so negative values can push it below zero. The int
		// sum wraps on overflow.
		this.score.save();
		
		// Throw an event for the change.
		AppEvents.bus.dispatch(this, 
					AccountEventType.SCORE_CHANGED,
					new AccountChangedEvent());
	}
	
	
	/**
	 * Gets the name of the account to store.
	 */
	@Override
	public String getAccountName()
	{
		return PlayerAccount.accountName;
	}
	
	
	/** 
	 * Gets the hints amount for this account. 
	 * @return The hints amount.
	 */
	public int getHints()
	{
		// In freebies mode, return the starting hints amount.
		if (AppCore.getInstance().getStore().isVip())
		{
			// In freebies mode this returns the starting amount and leaves the stored count
			// untouched. The setters still write to the stored value.
			return this.initialHints;
		}
		
		return this.hints.get();
	}
	
	
	/** 
	 * Gets the lives amount for this account. 
	 * @return The lives amount.
	 */
	public int getLives()
	{
		// In freebies mode, return the starting lives amount.
		if (AppCore.getInstance().getStore().isVip())
		{
			// In freebies mode this returns the starting amount, while setLives still writes the
			// stored value.
			return this.initialLives;
		}
		
		return this.lives.get();
	}
	
	
	/** 
	 * Gets the score accumulated on this account. 
	 * @return The score on this account.
	 */
	public int getScore()
	{
		return this.score.get();
	}
	
	
	/**
	 * Indicates whether this PlayerAccount is signed in. 
	 * @return True if the PlayerAccount is signed in, false otherwise.
	 */
	public boolean isSignedIn()
	{
		return this.signedIn.get();
	}
	
	
	/** Resets the current score to zero. */
	public void resetScore()
	{
		// This goes through setScore, so SCORE_CHANGED is sent only when the score was not already
		// 0.
		this.setScore(0);
	}
	
	
	/**
	 * Sets the coins for the account.
	 * @param value The value to store as the coins amount.
	 */
	public void setCoins(int value)
	{
		// Check if the coins are being modified.
		boolean isChanged = (value != this.coins.get());

		// Update and store the new coins.
		this.coins.set(value);
		// isChanged is taken before the new value is set. The value is saved on every call, but
		// the event is sent only on a real change.
		this.coins.save();

		// Only notify coins changes.
		if (isChanged)
		{
			// Throw an event for the change.
			AppEvents.bus.dispatch(this, 
						AccountEventType.COINS_CHANGED,
						new AccountChangedEvent());
		}
	}
	
	
	/**
	 * Sets the hints amount for the account.
	 * @param value The value to store as the hints amount.
	 */
	public void setHints(int value)
	{
		// Check if the hints are being modified.
		boolean isChanged = (value != this.hints.get());
				
		// Update and store the new hints total.
		this.hints.set(value);
		this.hints.save();
		
		// Only notify hints changes.
		if (isChanged)
		{
			// Throw an event for the change.
			AppEvents.bus.dispatch(this, 
						AccountEventType.HINTS_CHANGED,
						new AccountChangedEvent());
		}
	}
	
	
	/**
	 * Sets the lives amount for the account.
	 * @param value The value to store as the lives amount.
	 */
	public void setLives(int value)
	{
		// Check if the lives are being modified.
		boolean isChanged = (value != this.lives.get());

		// Update and store the new lives total.
		this.lives.set(value);
		this.lives.save();

		// Only notify lives changes.
		if (isChanged)
		{
			// Throw an event for the change.
			AppEvents.bus.dispatch(this, 
						AccountEventType.LIVES_CHANGED,
						new AccountChangedEvent());
		}
	}
	
	
	/**
	 * Sets the score for the account.
	 * @param value The value to store as the score.
	 */
	public void setScore(int value)
	{
		// Check if the score is being modified.
		boolean isChanged = (value != this.score.get());

		// Update and store the new score.
		this.score.set(value);
		this.score.save();

		// Only notify score changes.
		if (isChanged)
		{
			// Throw an event for the change.
			AppEvents.bus.dispatch(this, 
						AccountEventType.SCORE_CHANGED,
						new AccountChangedEvent());
		}
	}
	
	
	/**
	 * Sets whether an account is signed in or not.
	 * @param value True if the account is signed in, false otherwise.
	 */
	public void setSignedIn(boolean value)
	{
		// Changes to the signed-in flag are saved but never produce an account event.
		this.signedIn.set(value);
		this.signedIn.save();
	}
	
	
	/** Utility to reduce the number of hints. */
	public void useHint()
	{
		// This is based on getHints, so in freebies mode it stores initialHints - 1, whatever the
		// stored count was. For example, with initialHints 3 and 10 stored, the stored count
		// becomes 2.
		this.setHints(this.getHints() - 1);
	}
	
	
	/** 
	 * Loads the player account data.
	 * @param data The data to process and load into the player account.
	 */
	@Override
	protected void loadData(Map<String, Object> data)
	{
		// Let the base class load its data. 
		super.loadData(data);
		
		// Validate the input.
		if (CollectionUtils.isEmpty(data))
		{
			// Null or empty data stops here, after the base class has loaded its share.
			return;
		}
		
		// Update data.
		if (data.containsKey("InitialCoins"))
		{
			// The Initial* values must be boxed Integers; any other type makes the cast throw
			// ClassCastException.
			this.initialCoins = (Integer)data.get("InitialCoins");
		}
		if (data.containsKey("InitialScore"))
		{
			this.initialScore = (Integer)data.get("InitialScore");
		}
		if (data.containsKey("InitialLives"))
		{
			this.initialLives = (Integer)data.get("InitialLives");
		}
		if (data.containsKey("InitialHints"))
		{
			this.initialHints = (Integer)data.get("InitialHints");
		}
		
		if (data.containsKey("Coins"))
		{
			// A value may be a String (parsed, throwing NumberFormatException if it is not
			// numeric), a Double (truncated toward zero, so 2.9 gives 2) or an Integer. A null
			// value throws. The setters need initialize() to have created the prefs first.
			this.setCoins((data.get("Coins") instanceof String)
							? Integer.parseInt((String)data.get("Coins")) 
							: (data.get("Coins") instanceof Double)
								? ((Double)data.get("Coins")).intValue()
								: ((Integer)data.get("Coins")).intValue());
		}
		if (data.containsKey("Score"))
		{
			// @formatter:off -> Ignore formatter to follow style guidelines.
			this.setScore((data.get("Score") instanceof String)
							? Integer.parseInt((String)data.get("Score")) 
							: (data.get("Score") instanceof Double)
								? ((Double)data.get("Score")).intValue()
								: ((Integer)data.get("Score")).intValue());
		}
		if (data.containsKey("Lives"))
		{
			this.setLives((data.get("Lives") instanceof String)
							? Integer.parseInt((String)data.get("Lives")) 
							: (data.get("Lives") instanceof Double)
								? ((Double)data.get("Lives")).intValue()
								: ((Integer)data.get("Lives")).intValue());
		}
		if (data.containsKey("Hints"))
		{
			this.setHints((data.get("Hints") instanceof String)
							? Integer.parseInt((String)data.get("Hints")) 
							: (data.get("Hints") instanceof Double)
								? ((Double)data.get("Hints")).intValue()
								: ((Integer)data.get("Hints")).intValue());
		}
		// @formatter:on
	}
	
	
	/**
	 * The key to use for storing the account data.
	 * 
	 * @return The account key to use when storing an account.
	 */
	@Override
	public String getStorageKey()
	{
		return PlayerAccount.storageKey;
	}
	
	
	/**
	 * Creates the preference entries and loads their stored values.
	 */
	@Override
	public void initialize()
	{
		// The base class is initialized first. The prefs are then built with the initial values
		// that loadData may already have set.
		super.initialize();
		
		// Create the account data entries if they are not available.
		if (this.coins == null)
		{
			// Prefs are created only when missing, so calling initialize again keeps the same
			// instances.
			this.coins = new IntPref(AccountKey.COINS.getPreferenceKey(), this.initialCoins);
		}
		if (this.score == null)
		{
			this.score = new IntPref(AccountKey.SCORE.getPreferenceKey(), this.initialScore);
		}
		if (this.lives == null)
		{
			this.lives = new IntPref(AccountKey.LIVES.getPreferenceKey(), this.initialLives);
		}
		if (this.hints == null)
		{
			this.hints = new IntPref(AccountKey.HINTS.getPreferenceKey(), this.initialHints);
		}
		if (this.signedIn == null)
		{
			this.signedIn = new PersistedBoolean(AccountKey.SIGNED_IN.getPreferenceKey(), false);
		}
		
		// Initialize the stored data from
		// the preferences.
		this.coins.set(Preferences.getInstance().getInt(AccountKey.COINS.getPreferenceKey(), 
					this.initialCoins));
		// Each value is re-read from Preferences under the same key as its pref, with the initial
		// value as fallback. Calling this again replaces any in-memory value that was never saved.
		this.score.set(Preferences.getInstance().getInt(AccountKey.SCORE.getPreferenceKey(), 
				this.initialScore));
		this.lives.set(Preferences.getInstance().getInt(AccountKey.LIVES.getPreferenceKey(), 
				this.initialLives));
		this.hints.set(Preferences.getInstance().getInt(AccountKey.HINTS.getPreferenceKey(), 
				this.initialHints));
		this.signedIn.set(Preferences.getInstance().getBoolean(AccountKey.SIGNED_IN.getPreferenceKey(), 
				false));
	}



	/** Event types related to the accounts events. */
	public enum AccountEventType implements AdEvents.EventKey
	{
		/** Event type to notify all the observers that the score changed. */
		SCORE_CHANGED,

		/** Event type to notify all the observers that the coins amount changed. */
		COINS_CHANGED,

		/** Event type to notify all the observers that the lives amount changed. */
		LIVES_CHANGED,

		/** Event type to notify all the observers that the hints value changed. */
		HINTS_CHANGED;
	}
	
	
	/** Represents an account changed event. */
	public class AccountChangedEvent extends EventData
	{
		
	}
}
