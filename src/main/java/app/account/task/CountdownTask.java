package app.account.task;

import android.os.CountDownTimer;

import app.event.AdEvents;
import app.event.EventData;

import java.util.EventListener;

/**
 * Represents a countdown mode task that tracks the state of a counter
 * running in the background, and throws a finished event when reaches 0.
 * 
 */
public class CountdownTask extends Task
{
	/** Indicates the remaining time for the countdown. */
	protected float remainingTime;
	
	/** Indicates the total time for countdown. */
	protected float totalTime;
	
	/** The proper instance of timer to wrap the API. */
	protected CountDownTimer timer;
	
	/** The number of seconds between ticks. */
	protected float tickInterval;
	
	/** The listener for notifying countdown changes. */
	protected CountdownListener countdownListener;
	
	/** Represents all the event types related to countdown task.  */
	public enum CountdownEventType implements AdEvents.EventKey
	{
		/**  
		 * Called the first time the countdown starts. 
		 * @see CountdownTask#notifyStarted(boolean)
		 */
		COUNTDOWN_START,
		
		/**
		 * Called for every tick of the countdown.
		 * @see CountdownTask#notifyTick(boolean)
		 */
		COUNTDOWN_TICK,
		
		/**
		 * Called when a countdown receives extra time.
		 */
		COUNTDOWN_EXTRA_TIME,
		
		/**
		 * Called when a countdown is paused.
		 * @see CountdownTask#notifyPaused(boolean)
		 */
		COUNTDOWN_PAUSED,
		
		/**
		 * Called when a countdown is resumed.
		 * @see CountdownTask#notifyResumed(boolean)
		 */
		COUNTDOWN_RESUMED,
		
		/**
		 * Called when a countdown is stopped without a resume.
		 * @see CountdownTask#notifyStopped(boolean)
		 */
		COUNTDOWN_STOPPED,
		
		/**
		 * Called when a countdown is finished.
		 * @see CountdownTask#notifyFinished(boolean)
		 */
		COUNTDOWN_FINISH;
	}
	
	
	/** 
	 * Represents an event with many of the countdown task data.
	 * 
	 */
	public class CountdownEvent extends EventData
	{

		/** 
		 * Main constructor with parameters.
		 * 
		 * @param total The maximum ammount of time for countdown.
		 * @param remaining The current remaining time.
		 * @param extra The extra time added to the remaining time by an action.
		 */
		CountdownEvent(float total, float remaining, float extra)
		{
			
		}
	}
	
	
	/** Public interface to redirect event notification. */
	public interface CountdownListener extends EventListener
	{
		/**
	     * Called when the corresponding event for the CountdownTask is fired.
	     * 
	     * @param totalTime The maximum amount of time the countdown will execute.
	     * @param remainingTime The time left for the coutdown to finish.
	     */
		void onTick(float totalTime, float remainingTime);
		
		
		/** Called when the countdown task has ended. */
		void onFinished();
		
		
		/**
	     * Called when the countdown task is paused.
	     */
		void onPaused();
		
		
		/** Called when the countdown task is resumed. 
		 * 
	     * @param totalTime The maximum amount of time the countdown will execute.
	     * @param remainingTime The time left for the coutdown to finish.
		 */
		void onResumed(float totalTime, float remainingTime);
		
		
		/** Called when the countdown task is started. 
		 * 
	     * @param remainingTime The time left for the coutdown to finish.
		 */
		void onStarted(float remainingTime);
			
		
		/**
	     * Called when the countdown task is stopped.
	     */
		void onStopped();
	}
	
	
	/**
	 * Default constructor with parameters.
	 * 
	 * @param achievement
	 *            The achievement this task is related to.
	 */
	public CountdownTask(Achievement achievement)
	{
		// Call base implementation.
		super(achievement);
	}
	
	
	/** 
	 * Starts the timer of this CountdownTask.
	 * 
	 * @param totalTime
	 *            The total amount of seconds to run the countdown.
	 * @param remainingTime
	 *            The number of seconds to use as the countdown remaining time.
	 * @param tickTime The tick seconds between values.
     * @param switchState Not used by the timer itself.
	 */
	private void startTimer(float totalTime, float remainingTime, float tickTime, boolean switchState)
	{
		// Set the timer as started.
		this.stateMachine.restart();
		
		// Initialize internal values.
		this.totalTime = totalTime;
		this.remainingTime = remainingTime;
		// Times are kept in seconds and converted to milliseconds for the timer. For example, 12.5
		// s gives 12500 ms and a 1 s tick gives 1000 ms.
		this.tickInterval = tickTime;

		// Create the countdown timer (seconds converted to milliseconds).
		this.timer = new CountDownTimer((long)(
												this.remainingTime * 1000.0F), 
												(long)(this.tickInterval * 1000.0F)) 
		{

			//@formatter:off -> Ignore style format rules.
			@Override
			public void onFinish() 
			{ 
				// Finishing only notifies. The task state is not moved to FINISHED, and
				// remainingTime keeps the value from the last tick.
				CountdownTask.this.notifyFinished(true); 
			}

			@Override
			public void onTick(long millisUntilFinished) 
			{
				// Milliseconds are converted back to seconds, so 4300 becomes 4.3.
				CountdownTask.this.remainingTime = (float)(millisUntilFinished/1000.0);
				CountdownTask.this.notifyTick(true);
			}
			//@formatter:on
		}.start();
	}


	/** 
     * Notifies interested listeners about the countdown being paused.
     * 
     * @param allow Indicates if the change of state is allowed.
     */
	protected void notifyPaused(boolean allow)
	{
		// Notify counter paused.
		if (allow)
		{
			// Timer has been paused, notify listeners.
			if (this.countdownListener != null)
			{
				// Listeners hear of the pause before the COUNTDOWN_PAUSED event is dispatched.
				this.countdownListener.onPaused();
			}
			
			// Notify the event to the dispatcher.
			this.dispatch(CountdownEventType.COUNTDOWN_PAUSED, 
					new CountdownEvent(totalTime, remainingTime, 0F));
		}
		
		// Stop the countdown.
		this.notifyStopped(false);
	}
	
	
	/** 
     * Notifies interested listeners about the countdown being resumed.
     * 
     * @param allow Indicates if the change of state is allowed.
     */
	protected void notifyResumed(boolean allow)
	{
		if (allow)
		{
			// Timer has been resumed, notify listeners.
			if (this.countdownListener != null)
			{
				// Notify listeners.
				this.countdownListener.onResumed(this.totalTime, this.remainingTime);
			}
			
			// Notify the event to the dispatcher.
			this.dispatch(CountdownEventType.COUNTDOWN_RESUMED, 
					new CountdownEvent(totalTime, remainingTime, 0F));
		}
	}
	
	
	/**
     * Notifies listeners about the start of the countdown.
     * 
     * @param allow Indicates if the change of state is allowed.
     */
	protected void notifyStarted(boolean allow)
	{
		if (!allow)
		{
			return;
		}
		
		// Notify any pending listener to update data.
		if (this.countdownListener != null)
		{
			// Listeners get the starting remaining time before the COUNTDOWN_START event.
			this.countdownListener.onStarted(this.remainingTime);
		}
		
		// Notify the event to the dispatcher.
		this.dispatch(CountdownEventType.COUNTDOWN_START, 
				new CountdownEvent(totalTime, remainingTime, 0F));
	}
	
	
	/** 
     * Notifies interested listeners about the countdown being stopped.
     * 
     * @param allow Indicates if the change of state is allowed.
     */
	protected void notifyStopped(boolean allow)
	{
		// Notify counter stopped.
		if (allow)
		{
			// Timer has been stopped, notify listeners.
			if (this.countdownListener != null)
			{
				this.countdownListener.onStopped();
			}
			
			// Notify the event to the dispatcher.
			this.dispatch(CountdownEventType.COUNTDOWN_STOPPED, 
					new CountdownEvent(totalTime, remainingTime, 0F));
		}
	}
	
	

	/** 
	* Notifies the tick change for the countdown.
	*
	* @param allow Indicates if the change of state is allowed.
	*/
	protected void notifyTick(boolean allow)
	{
		if (!allow)
		{
			return;
		}
		
		// Notify listeners of the countdown tick.
		if (this.countdownListener != null)
		{
			this.countdownListener.onTick(this.totalTime, this.remainingTime);
		}

		// Notify the event to the dispatcher.
		this.dispatch(CountdownEventType.COUNTDOWN_TICK, 
				new CountdownEvent(totalTime, remainingTime, 0F));
	}
	
	
	/** 
	 * Starts the countdown timer.
	 * 
	 * @param totalTime The time for the entire countdown.
	 * @param remainingTime The value of the remaining time to finish countdown.
	 * @param tickTime The tick seconds between values.
     * @param switchState Indicates whether listeners are notified of the start.
	 */
	protected void startCountdown(
								float totalTime, 
								float remainingTime,
								float tickTime,
								boolean switchState)
	{
		// Check if the task can be started.
		if (!this.stateMachine.canRestart())
		{
			// Only ACTIVE or PAUSED tasks can start the countdown, so start() must have run first
			// to leave INACTIVE.
			return;
		}
		
		// Avoid starting a second timer.
		if (this.timer != null)
		{
			// A non-null timer means a countdown is running; stopTimer clears it so another can be
			// made.
			return;
		}
		
		// Start the timer.
		this.startTimer(totalTime, remainingTime, tickTime, switchState);
		
		// Notify the start.
		this.notifyStarted(switchState);
	}
	
	
	/** 
     * Stops the countdown timer.
     * 
     * @param allow Indicates if the change of state is allowed.
     */
	protected void stopTimer(boolean allow)
	{
		// Check if a timer is already running.
		if (this.timer != null)
		{
			this.timer.cancel();
			// Clearing the field lets resume or startCountdown create a fresh timer.
			this.timer = null;
		}
		
		// Notify the stop.
		this.notifyStopped(allow);
	}
	
	
	/** 
	 * Cleans up the created task.
	 */
	@Override
	public void destroy()
	{
		// Process the task destruction.
		if (!this.stateMachine.isAlive())
		{
			// The base destroy runs before the timer is cancelled. Passing false means no stop
			// notification is sent.
			return;
		}
		
		// Call the base method.
		super.destroy();
		
		// Stop the timer.
		this.stopTimer(false);
	}
	
	
	/** Pause the timer countdown. 
	 */
	@Override
	public void pause()
	{
		// Process the task pause.
		if (!this.stateMachine.isStarted())
		{
			// Only a STARTED countdown can pause.
			return;
		}
		
		// Call the base method.
		super.pause();
		
		// Stop the timer and notify the pause.
		this.stopTimer(false);
		// remainingTime holds the value from the last tick, not the exact pause moment. With 1 s
		// ticks, pausing at 4.3 s after a tick at 5.0 s resumes from 5.0 s.
		this.notifyPaused(true);
	}
	

	/**
	 * Stops the coundown.
	 */
	@Override
	public void end(boolean completed)
	{
		// Check if finished it and that can be ended.
		if (!this.stateMachine.canFinish())
		{
			return;
		}
		
		// The state becomes FINISHED before the timer is cancelled, and the stop is not notified.
		super.end(completed);
		// Stop the timer.
		this.stopTimer(false);
	}
	
	
	/** Resumes the countdown.
	 */
	@Override
	public void resume()
	{
		// Check if finished and avoid actions.
		if (!this.stateMachine.canStart())
		{
			// super.resume() already sets STARTED, so the restart() inside startTimer changes
			// nothing. Pause has cleared the timer, so a new one is created here.
			return;
		}
		
		// Call the base method.
		super.resume();
		
		// Restart the timer with the remaining time.
		this.startTimer(this.totalTime, 
						this.remainingTime, 
						this.tickInterval, 
						false);
		
		// Call the resume notification logic.
		this.notifyResumed(true);	
	}
	
	
	/** 
     * Notifies the current listeners that the countdown finished
     * its execution. 
     *
     * @param allow Indicates if the change of state is allowed.
     */
	protected void notifyFinished(boolean allow)
	{
		// Notify counter finished.
		if (!allow)
		{
			// With allow false, nothing is notified.
			return;
		}
		
		// Notify the listener.
		if (this.countdownListener != null)
		{
			this.countdownListener.onFinished();
		}
		
		// Notify finished state.
		this.dispatch(
				CountdownEventType.COUNTDOWN_FINISH,
				new CountdownEvent(
						this.totalTime, this.remainingTime, 0F));
	}
}
