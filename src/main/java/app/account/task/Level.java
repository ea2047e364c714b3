package app.account.task;

import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.DataModel;

import java.util.Map;

/**
 * Represents a player level on game.
 * 
 */
public class Level extends DataModel
{
	/** Default constructor. */
	public Level() { }
	
	
	/**
	 * Main constructor.
	 *
	 * @param data The data to set as the object internal values.
	 */
	public Level(Map<String, Object> data)
	{
		// Initialize the internal data.
		super(data);
	}
	
	
	/**
	 * Loads the level data.
	 *
	 * @param data The data to set as the object internal values.
	 */
	@Override
	protected void parse(Map<String, Object> data)
	{
		// Validate the input.
		if (data == null)
		{
			// Only null is rejected; an empty map simply stores nothing.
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
		// @formatter:off -> Ignore formatter to follow style
		//					 guidelines.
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
		if (data.containsKey("firstLevel"))
		{
			this.putInt(
					"firstLevel", 
					(data.get("firstLevel") instanceof String)
						? Integer.parseInt((String)data.get("firstLevel")) 
						: (data.get("firstLevel") instanceof Double)
							? ((Double)data.get("firstLevel")).intValue()
							: ((Integer)data.get("firstLevel")).intValue());
		}
		if (data.containsKey("lastLevel"))
		{
			this.putInt(
					"lastLevel", 
					(data.get("lastLevel") instanceof String)
						? Integer.parseInt((String)data.get("lastLevel")) 
						: (data.get("lastLevel") instanceof Double)
							? ((Double)data.get("lastLevel")).intValue()
							: ((Integer)data.get("lastLevel")).intValue());
		}
		// @formatter:on
	}
	
	
	/**
	 * Initializes the level object values.
	 * 
	 * @param data
	 *            The data to set as the object internal values.
	 */
	public void load(Map<String, Object> data)
	{
		this.parse(data);
	}
	
	
	/**
	 * The points earned by the player for this level until now.
	 * 
	 * @return The value of earned points.
	 */
	public int getEarnedPoints()
	{
		return getInt("earnedPoints", 0);
	}
	
	
	/** 
	 * @return The stored first level value.
	 */
	public int getFirstLevel()
	{
		// Missing level bounds read as 0.
		return getInt("firstLevel", 0);
	}
	
	
	/** 
	 * @return The stored last level value.
	 */
	public int getLastLevel()
	{
		return getInt("lastLevel", 0);
	}
	
	
	/** 
	 * @return The order level number. 
	 */
	public int getOrder()
	{
		return getInt("order", 0);
	}
	
	
	/** 
	 * @return True if this level is locked, false otherwise. 
	 */
	public boolean isLocked()
	{
		// Levels default to unlocked, unlike Achievement, which defaults to locked.
		return getBoolean("locked", false);
	}
	
	
	/**
	 * Makes an exportable data format of this level.
	 * 
	 * @return The data representing this level progress, or null when there is no data.
	 */
	public Map<String, Object> toMap()
	{
	    // Validate the data.
		if (CollectionUtils.isEmpty(this.data))
		{
			// With no stored data, null is returned; otherwise only the lock state and earned
			// points are exported.
			return null;
		}
		
		// Update and store data.
		return CollectionUtils.mapOf(
				"locked", 
				this.isLocked(),
				"earnedPoints", 
				this.getEarnedPoints());
	}
}
