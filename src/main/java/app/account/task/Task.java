package app.account.task;

import app.account.Lifecycle;
import app.event.AdEvents;
import app.event.EventData;
import app.util.Clock;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.DataModel;

import java.util.EventListener;

/** 
 * A Task is what kind of process that a player needs to accomplish.
 * 
 */
public class Task extends DataModel implements Lifecycle
{
	/** The achievement related to this task. */
	protected Achievement achievement;
	
	/** The listener instance to notify the task changes. */
	protected TaskListener listener;
	
	/** Stores the start time for the reference interval base time. */
	protected long startTime;
	
	/** Stores the end time for the reference interval end time. */
	protected long endTime;
	
	/** The task finite-state-machine. */
	protected StateMachine stateMachine;
	
	
	/** The task states in which a task lifecycle need to follow. */
	public enum TaskState
	{
		/** The task can not accept events nor trigger of lifecycle methods. */
		INACTIVE,
		
		/** The task can accept activate the pause state and finish the task. */
		ACTIVE,
		
		/** The task can trigger the pause state and finish its execution. */
		STARTED,
		
		/** The task can trigger the resume or exit events. */
		PAUSED,
		
		/** 
		 * The task has finished.
		 */
		FINISHED,
		
		/** The task is completely destroyed and can't receive more calls on the lifecycle. */
		DESTROYED;
		
		/**
		 * Indicates if this TaskState represents a state where
		 * the task related to the state is already finished.
		 * <p>
		 * Only the value FINISHED returns true for this method.
		 * 
		 * @return True if the task is finished on this state, false otherwise.
		 */
		public boolean isFinished()
		{
			return this == TaskState.FINISHED;
		}
	}
	
	
	/** Public interface to redirect event notification. */
	public interface TaskListener extends EventListener
	{
		/** Called once to notify finishing event from the task. */
		void onFinished();
	}	
	
	
	/**
	 * Represents a state manager that encapsulates the allowed transitions
	 * between the states of the task lifecycle.
	 * 
	 */
	public class StateMachine
	{
		/** The current state of the task. */
		private TaskState state;
		
		
		/** 
		 * Default constructor with no parameters. 
		 * Initializes the state to a default value.
		 */
		public StateMachine()
		{
			// A new machine starts INACTIVE. Only activate() leaves that state, and start() is
			// what calls it.
			this.state = TaskState.INACTIVE;
		}
		
		
		/** Triggers the active state. */
		public void activate()
		{
			// Validate the current state.
			if (!this.isInactive())
			{
				// This applies only from INACTIVE. Calling start() again leaves the state alone
				// but still runs onStart and resets the start time.
				return;
			}
			
			// Set the active state.
			this.state = TaskState.ACTIVE;
		}
		
		
		/**
		 * Indicates if the task is on an inactive state.
		 * <p>
		 * Valid states are: INACTIVE.
		 * 
		 * @return True for the INACTIVE state, false otherwise.
		 */
		public boolean isInactive()
		{
			// Return result of validation.
			return this.state == TaskState.INACTIVE;
		}
		
		
		/**
		 * Indicates if the task is on an alive state.
		 * <p>
		 * Valid states are: INACTIVE, ACTIVE, STARTED, PAUSED, FINISHED.
		 * 
		 * @return True for any state except for DESTROYED, false otherwise.
		 */
		public boolean isAlive()
		{
			// Return result of validation.
			return this.state != TaskState.DESTROYED;
		}
		
		
		/**
		 * Indicates if the task can run the finish method.
		 * <p>
		 * Valid states are: INACTIVE, ACTIVE, STARTED, PAUSED, FINISHED.
		 * 
		 * @return True for any state except for DESTROYED, false otherwise.
		 */
		public boolean canFinish()
		{
			// Return result of validation.
			return this.state != TaskState.DESTROYED;
		}
		
		
		/** 
		 * Indicates whether the task is on an started state.
		 * 
		 * @return True for the STARTED state, false otherwise.
		 */
		public boolean isStarted()
		{
			// Return result of validation.
			return this.state == TaskState.STARTED;
		}
		
		
		/** 
		 * Indicates whether the task can start or resume operations.
		 * <p>
		 * Valid states are: ACTIVE, PAUSED.
		 * 
		 * @return True for the ACTIVE or PAUSED states, false otherwise.
		 */
		public boolean canStart()
		{
			// Return result of validation.
			return (this.state == TaskState.PAUSED || this.state == TaskState.ACTIVE);
		}
		
		
		/** 
		 * Indicates whether the task can restart operations.
		 * <p>
		 * Valid states are: ACTIVE, PAUSED.
		 * 
		 * @return True for the ACTIVE or PAUSED states, false otherwise.
		 */
		public boolean canRestart()
		{
			// Return result of validation.
			return (this.state == TaskState.ACTIVE || this.state == TaskState.PAUSED);
		}
		
		
		/** Triggers the destroying method. 
		 * <p>
		 * Valid states are: INACTIVE, ACTIVE, STARTED, PAUSED, FINISHED.
		 */
		public void destroy()
		{
			// Validate the current state.
			if (!this.isAlive())
			{
				// Destroying is idempotent; once DESTROYED, the state never changes again.
				return;
			}
			
			// Change the state.
			this.state = TaskState.DESTROYED;
		}
		
		
		/** 
		 * Triggers the end method. 
		 * <p>
		 * Valid states are: INACTIVE, ACTIVE, STARTED, PAUSED, FINISHED.
		 */
		public void finish()
		{
			// Validate the current state.
			if (!this.canFinish())
			{
				// This is allowed from every state except DESTROYED, including INACTIVE and
				// FINISHED.
				return;
			}
			
			// Change the state.
			this.state = TaskState.FINISHED;
		}
		
		
		/** Indicates whether the task has finished its operation. */
		public boolean isFinished()
		{
			// Check the state.
			return this.state.isFinished();
		}
		
		
		/**
		 * Moves the task to the paused state.
		 * <p>
		 * Valid states are: STARTED.
		 */
		public void pause()
		{
			// Validate the current state.
			if (!this.isStarted())
			{
				// Only a STARTED task can pause; every other state ignores the call.
				return;
			}
			
			// Change the state.
			this.state = TaskState.PAUSED;
		}
		
		/**
		 * Resumes the current state of the task for execution. 
		 */
		public void resume()
		{
			// Validate the current state.
			if (!this.canStart())
			{
				// Resuming accepts the same states as restart: ACTIVE or PAUSED, both leading to
				// STARTED.
				return;
			}
					
			// Change the state.
			this.state = TaskState.STARTED;
		}
		
		
		/**
		 * Moves the task to the started state from the active or paused state.
		 */
		public void restart()
		{
			// Validate the current state.
			if (!this.canRestart())
			{
				return;
			}
					
			// Change the state to the started one.
			this.state = TaskState.STARTED;
		}
	}
	
	
	/**
	 * Represents all the event types related to the task execution process
	 * of happenings during its lifecycle.
	 * 
	 */
	public enum TaskEventType implements AdEvents.EventKey
	{
		/** Basic event that indicates the task has finished. */
		FINISHED;
	}
	
	
	/** 
	 * Represents an event with many of the task data for the finished state.
	 * 
	 */
	public class TaskFinishedEvent extends EventData
	{
		/** 
		 * Main constructor with parameters. 
		 * 
		 * @param completed Indicates whether the task has finished its execution on completed state.
		 */
		TaskFinishedEvent(boolean completed)
		{
			
		}
	}
	
	
	/**
	 * Default constructor with parameters.
	 * 
	 * @param achievement
	 *            The achievement this task is related to.
	 */
	public Task(Achievement achievement)
	{
		// Initialize fields.
		this.achievement = achievement;
		
		// Create internal fsm instance.
		this.stateMachine = new StateMachine(); 
	}
	
	
	/**
	 * Destroys the task.
	 */
	@Override
	public void destroy()
	{
		// Update the state.
		this.stateMachine.destroy();
		
		// Invoke template method for doing additional processing.
		this.onDestroy();
	}		
	
	
	/** Triggers the starting event. */
	public void start()
	{
		// Update the state.
		this.stateMachine.activate();
		
		// Invoke template method for performing extra task.
		this.onStart();
		
		// Track the initial time for performance tracking.
		this.markStart();
	}
	

	/**
	 * Throws the indicated event using the application event dispatcher.
	 * 
	 * @param type  The event type.
	 * @param event The event information.
	 */
	protected void dispatch(AdEvents.EventKey type, EventData event)
	{
		// Discard if the task is not on a dispatchable state.
		if (!this.isDispatchable())
		{
			// Whether events go out depends on the subclass; the base isDispatchable throws.
			return;
		}
		
		// Dispatch the event.
		AppEvents.bus.dispatch(this, type, event);
	}
	
	
	/** 
	 * Finishes the task logic and dispatch the required event data. 
	 * 
	 * @param completed Indicates whether the task has finished its execution on completed state.
	 */
	protected void finish(boolean completed)
	{
		if (this.listener != null)
		{
			// The listener is told before the FINISHED event is dispatched.
			this.listener.onFinished();
		}
		
		// Dispatch the event.
		this.dispatch(TaskEventType.FINISHED, new TaskFinishedEvent(completed));
	}
	
	
	/** 
	 * Pause the task execution.
	 * <p>
	 * Performs state checking to determine if the task can be paused or not.
	 */
	@Override
	public void pause()
	{
		// Update the state.
		this.stateMachine.pause();
	}

	
	/** 
	 * Ends the task unless it has already finished.
	 * 
	 * @param completed Indicates whether the task has finished its execution on completed state.
	 */
	public void end(boolean completed)
	{
		// If already finished or destroyed, return.
		if (this.stateMachine.isFinished() || !this.stateMachine.canFinish())
		{
			// Ending twice, or after destroy, does nothing.
			return;
		}
		
		// Update the state.
		this.stateMachine.finish();
		
		// Invoke template method for performing extra task.
		this.finish(completed);
		
		// Track the final time for performance tracking.
		this.markEnd();
	}
	
	
	/** 
	 * Resumes the task execution.
	 * <p>
	 * Performs state checking to determine if the task can be resumed or not.
	 */
	@Override
	public void resume()
	{
		// Update the state.
		this.stateMachine.resume();
	}

	
	/**
	 * @return the achievement
	 */
	public Achievement getAchievement()
	{
		return this.achievement;
	}
	
	
	/** 
	 * Gets the total elapsed time for the task.
	 *
	 * @return The elapsed time.
	 */
	protected long getElapsedTime()
	{
		long endMark = this.endTime;
		
		// Check the values.
		if (this.endTime == 0)
		{
			// An endTime of 0 means the task has not ended, so "now" is used. For example, start
			// 1000 and now 1500 give 500. The mark is dropped below, so later calls see a new now.
			this.markEnd();
		}
		
		long elapsedTime = this.endTime - this.startTime;
		this.endTime = endMark;
		
		// Return the difference.
		return elapsedTime;
	}
	
	
	/**
     * Indicates if this Task has already reached its
     * finished state.
     * 
     * @return True if the task has finished on either a completed or incompleted state, false otherwise.
     */
	public boolean isFinished()
	{
		// Check the fsm state.
		return this.stateMachine.isFinished();
	}
	
	
	/**
	 * Marks the start time.
	 * <p>
	 * Stores the start time into the initial field.
	 */
	protected void markStart()
	{
		// Store the time.
		this.startTime = Clock.now();
	}
	
	
	/**
	 * Marks the end time.
	 * <p>
	 * Stores the end time into the final field.
	 */
	protected void markEnd()
	{
		// Store the time.
		this.endTime = Clock.now();
	}	
	
	
	/** 
	 * Indicates if the task is on a valid state to dispatch events.
	 * <p>
	 * Subclasses must override this method.
	 * 
	 * @return True if the task can dispatch events, false otherwise.
	 */
	protected boolean isDispatchable()
	{
		// The base implementation throws, so dispatch, and therefore finish and end, throw unless
		// a subclass overrides this.
		throw new NullPointerException();
	}
	
	
	/** Template method that triggers actions before destroying. */
	protected void onDestroy()
	{
		// Method is used to implement sub-class event handling.
	}
	
	
	/** Template method that triggers actions after the start. */
	protected void onStart()
	{
		// Method is used to implement sub-class event handling.
	}
}
