package app.account.task;

import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.DataModel;

import java.util.HashMap;
import java.util.Map;

/** 
 * An achievement represents the effort points a player has accumulated 
 * throughout the history of the game.
 * 
 */
public class Achievement extends DataModel 
{
	/** Default constructor. */
	public Achievement() { }
	
	
	/**
	 * Main constructor.
	 *
	 * @param map The data to set as the object internal values.
	 */
	public Achievement(Map<String, Object> map)
	{
		super(map);
	}	
	

	/**
	 * Loads the achievement data.
	 * @param data The data to set the player progress.
	 */
	@Override
	protected void parse(Map<String, Object> data)
	{
		// Validate the input.
		if (CollectionUtils.isEmpty(data))
		{
			// Null or empty input changes nothing.
			return;
		}
		
		// Check values.
		if (data.containsKey("name"))
		{
			this.putString("name", (String)data.get("name"));
		}
		if (data.containsKey("locked"))
		{
			this.putBoolean("locked", (Boolean)data.get("locked"));
		}
		if (data.containsKey("reset"))
		{
			this.putBoolean("reset", (Boolean)data.get("reset"));
		}
		// @formatter:off -> Ignore formatter.
		if (data.containsKey("order"))
		{
			// Numbers may arrive as String, Double (truncated) or Integer. Any other type throws
			// on the cast.
			this.putInt(
						"order", 
						(data.get("order") instanceof String)
							? Integer.parseInt((String)data.get("order")) 
							: (data.get("order") instanceof Double)
								? ((Double)data.get("order")).intValue()
								: ((Integer)data.get("order")).intValue());
		}
		if (data.containsKey("rewardPoints"))
		{
			this.putInt(
						"rewardPoints", 
						(data.get("rewardPoints") instanceof String)
							? Integer.parseInt((String)data.get("rewardPoints")) 
							: (data.get("rewardPoints") instanceof Double)
								? ((Double)data.get("rewardPoints")).intValue()
								: ((Integer)data.get("rewardPoints")).intValue());
		}
		if (data.containsKey("earnedPoints"))
		{
			this.putInt(
						"earnedPoints", 
						(data.get("earnedPoints") instanceof String)
							? Integer.parseInt((String)data.get("earnedPoints")) 
							: (data.get("earnedPoints") instanceof Double)
								? ((Double)data.get("earnedPoints")).intValue()
								: ((Integer)data.get("earnedPoints")).intValue());
		}
		// @formatter:on
	}
	
	
	/**
	 * Initializes the achievement object values.
	 * 
	 * @param data The data to set as the object internal values.
	 */
	public void load(Map<String, Object> data)
	{
		this.parse(data);
	}
	
	
	/** @return the earned achievement points. */
	public int getEarnedPoints()
	{
		return getInt("earnedPoints", 0);
	}
	
	
	/** Gets the order level number. 
	 * @return The level for the achievement.
	 */
	public int getOrder()
	{
		return getInt("order", 0);
	}
	
	
	/** @return True if the achievement's order is not above the current level, false otherwise. */
	public boolean isAvailable()
	{
		// Validate the level.
		int currentLevelId = AppCore.getInstance().getGameManager().getLevelManager().getLastFixedLevelId();
		// Missing order counts as 0, so such an achievement is available at any level id of 0 or
		// more. Order 5 at level 4 is not available.
		return (this.getOrder() <= currentLevelId);
	}
	
	
	/** @return True if this achievement is at a locked state, false otherwise. */
	public boolean isLocked()
	{
		// Achievements default to locked, unlike Level, which defaults to unlocked.
		return getBoolean("locked", true);
	}
	
	
	/** @return True if the earned achievement points are negative. */
	public boolean hasNegativePoints()
	{
		return this.getEarnedPoints() < 0;
	}
	
	
	/** @return Indicates if this achievement was reset or not. */
	public boolean isReset()
	{
		return getBoolean("reset", false);
	}
	
	
	/** @return Indicates if this achievement has progress. */
	public boolean hasEarnedPoints()
	{
		return this.getEarnedPoints() > 0;
	}
	
	
	/**
	 * Makes an exportable data format of this achievement.
	 * 
	 * @return The data representing this achievement progress, or null when there is no data.
	 */
	public Map<String, Object> toMap()
	{
	    // Validate the data.
		if (CollectionUtils.isEmpty(this.data))
		{
			// With no stored data there is nothing to export, so null is returned rather than an
			// empty map.
			return null;
		}
		
		Map<String, Object> data = new HashMap<String, Object>();
		
		// Update and store data.
		data.put("locked", this.isLocked());
		
		// Only update if reset.
		if (this.isReset())
		{
			// "reset" is written only when true. On reload an absent key reads as false, so the
			// result is the same.
			data.put("reset", this.isReset());
		}
		
		// The export holds only progress fields; name, order and rewardPoints are left out.
		data.put("earnedPoints", this.getEarnedPoints());

		// Return the snapshot data.
		return data;
	}
	
	
	/**
	 * Sets the points obtained for this achievement.
	 * @param points The points to set.
	 */
	public void setEarnedPoints(int points)
	{
		putInt("earnedPoints", points);
	}
	
	
	/** Updates the level progress based on the isCompleted state. 
	 * @param completed Indicates if the task is completed.
	 */
	public void updateLevelProgress(boolean completed)
	{
		// Validate the incoming data.
		if (!completed)
		{
			// Only a completed task can advance the level.
			return;
		}
		
		// Validate current level and achievement level
		// relationships.
		int currentLevelId = AppCore.getInstance().getGameManager().getLevelManager().getLastFixedLevelId();
		// The level is only ever raised to this order, never lowered. An order at or below the
		// current level leaves it alone.
		if (this.getOrder() > currentLevelId)
		{
			// Advance the level manager to this achievement's order.
			AppCore.getInstance().getGameManager().getLevelManager().setLastFixedLevelId(this.getOrder());
		}
	}
	
	
	/**
	 * Sets the lock state of this achievement.
	 * @param lock True if achievement is locked, false to unlock it.
	 */
	public void setLocked(boolean lock)
	{
		this.putBoolean("locked", lock);
	}
	
	
	/**
	 * Sets the reset flag.
	 * @param reset Indicates if the achievement progress was reset.
	 */
	public void setReset(boolean reset)
	{
		this.putBoolean("reset", reset);
	}
}
