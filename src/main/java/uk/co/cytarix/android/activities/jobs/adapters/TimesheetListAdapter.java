/*
 * Builds the list for one day's timesheet, showing jobs, activities and generated gap ("slack")
 * entries, and sums their periods into totals. The constructor fixes the day and its working-day
 * bounds from WorkingDay. Beans are then added through the adapter, and prepareAndSummarise must
 * run before the slack and overlap queries mean anything. That call sorts by start time, replaces
 * old gap entries with new ones for uncovered time, flags overlaps between neighbours and then
 * asks each bean to add itself to a TimesheetTotals. getView pairs each bean type with its own
 * layout and view holder.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.Timesheet;
import uk.co.cytarix.android.activities.jobs.displaybeans.EmptyActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetJobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetListDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.comparators.SortDateComparator;
import uk.co.cytarix.android.exceptions.TimesheetSubmitException;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class TimesheetListAdapter extends ArrayAdapter<TimesheetListDisplayBean>
{
	private static final String TAG = TimesheetListAdapter.class.getSimpleName();
	/**
	 * Values returned by getItemViewType; getView uses them to choose the layout and holder.
	 */
	private static final int VIEW_TYPE_ACTIVITY = 0;
	private static final int VIEW_TYPE_JOB = 1;
	private static final int VIEW_TYPE_SLACK = 2;
	private static final SortDateComparator dateComparer = new SortDateComparator();

	/**
	 * ArrayAdapter keeps this same list, so add, remove and sort on the adapter change what items
	 * holds and what getView reads.
	 */
	private ArrayList<TimesheetListDisplayBean> items;
	private LayoutInflater inflater;
	/**
	 * Gradient drawables and white background used by handleOverlaps to mark the overlapping end
	 * of a row.
	 */
	private Drawable whitered;
	private Drawable redwhite;
	private int white;

	/**
	 * Set once by setTimesheetHours from the constructor; all gap checks measure against these
	 * bounds.
	 */
	private WorkingDay workingDay;
	private LocalDateTime workingDayStart;
	private LocalDateTime workingDayEnd;
	private LocalDate theDay;

	/**
	 * Results of the last identifySlackAndOverlap run; they keep their old values until it runs
	 * again.
	 */
	private EmptyActivityDisplayBean firstSlackItem;
	private boolean isThereSlack;
	private boolean isThereOverlap;

	private TimesheetListAdapter(final Context context, final int textViewResourceId,
		final ArrayList<TimesheetListDisplayBean> joblistDisplayBeans)
	{
		super(context, textViewResourceId, joblistDisplayBeans);
		items = joblistDisplayBeans;
		// The inflater comes from the application-wide context rather than the context passed in.
		inflater = (LayoutInflater) ApplicationContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		whitered = context.getResources().getDrawable(R.drawable.linear_grad_red_white);
		redwhite = context.getResources().getDrawable(R.drawable.linear_grad_white_red);
		white = context.getResources().getColor(android.R.color.white);
	}

	/**
	 * Starts with an empty list; entries are added later through the adapter's add.
	 */
	public TimesheetListAdapter(Timesheet context, final int textViewResourceId, LocalDate timesheetDate)
	{
		this(context, textViewResourceId, new ArrayList<TimesheetListDisplayBean>());
		setTimesheetHours(timesheetDate);
	}

	/**
	 * A recycled view is reused only if it carries the tag for this row's type. Each type uses its
	 * own tag id, so a view made for another type has a null tag and a fresh layout is inflated.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final int type = getItemViewType(position);
		View theView = convertView;
		TimesheetViewHolder<?> viewHolder;

		switch (type)
		{
			case VIEW_TYPE_ACTIVITY:
				if (theView == null || theView.getTag(R.id.activityViewTag) == null)
				{
					theView = inflater.inflate(R.layout.timesheetactivityitem, null);
					viewHolder = new ActivityViewHolder(theView);
					theView.setTag(R.id.activityViewTag, viewHolder);
				}
				else
				{
					viewHolder = (ActivityViewHolder) theView.getTag(R.id.activityViewTag);
				}
				break;
			case VIEW_TYPE_JOB:
				if (theView == null || theView.getTag(R.id.jobViewTag) == null)
				{
					theView = inflater.inflate(R.layout.timesheetjobitem, null);
					viewHolder = new JobViewHolder(theView);

					theView.setTag(R.id.jobViewTag, viewHolder);
				}
				else
				{
					viewHolder = (JobViewHolder) theView.getTag(R.id.jobViewTag);
				}
				break;
			case VIEW_TYPE_SLACK:
				if (theView == null || theView.getTag(R.id.unusedViewTag) == null)
				{
					theView = inflater.inflate(R.layout.timesheetunuseditem, null);
					viewHolder = new SlackViewHolder(theView);

					theView.setTag(R.id.unusedViewTag, viewHolder);
				}
				else
				{
					viewHolder = (SlackViewHolder) theView.getTag(R.id.unusedViewTag);
				}
				break;
			// getItemViewType returns only the three handled values, so this branch is reached
			// only if that method changes.
			default:
				throw new IllegalArgumentException("Unexpected View type :" + type);
		}

		final TimesheetListDisplayBean itemBean = items.get(position);
		viewHolder.prepareView(itemBean);

		return theView;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * The first sort puts items in start order, which the gap walk depends on.
	 * notifyDataSetChanged redraws rows with the new gap entries and overlap markers before the
	 * totals are built.
	 */
	public TimesheetTotals prepareAndSummarise()
	{
		sort(dateComparer);
		identifySlackAndOverlap();
		sort(dateComparer);
		notifyDataSetChanged();
		return prepareSummaries();
	}

	/**
	 * Each bean adds its own period to the matching total. Gaps are not recomputed here, so call
	 * prepareAndSummarise first if the list has changed.
	 */
	public TimesheetTotals prepareSummaries()
	{
		TimesheetTotals totals = new TimesheetTotals(workingDay);

		for (final TimesheetListDisplayBean bean : items)
		{
			bean.adjustSummary(totals);
		}

		return totals;
	}

	/**
	 * Any bean that is neither an activity nor a gap is drawn as a job.
	 */
	@Override
	public int getItemViewType(int position)
	{
		TimesheetListDisplayBean bean = items.get(position);

		if (bean instanceof TimesheetActivityDisplayBean)
		{
			return VIEW_TYPE_ACTIVITY;
		}
		else if (bean instanceof EmptyActivityDisplayBean)
		{
			return VIEW_TYPE_SLACK;
		}
		else
		{
			return VIEW_TYPE_JOB;
		}
	}

	/**
	 * Turns each gap entry into an activity and stores it through the controller. It stops with
	 * the controller's messages at the first failed store, and gaps stored before that stay
	 * stored. Gap entries stay in the list, and true is the only value returned.
	 */
	public Boolean fillGaps(OtherActivityController controller) throws TimesheetSubmitException
	{
		for (TimesheetListDisplayBean bean : items)
		{
			if (bean instanceof EmptyActivityDisplayBean)
			{
				EmptyActivityDisplayBean eBean = (EmptyActivityDisplayBean) bean;
				ActivityTableBean activity = eBean.createAnActivity();
				Log.d(TAG, "activity status = " + activity.getStatus());
				if (!controller.storeActivity(activity))
				{
					throw new TimesheetSubmitException(controller.getMessagesAsString());
				}
			}
		}

		return true;
	}

	/**
	 * Joda intervals overlap only if they share time, so a gap that merely touches a working-day
	 * bound does not count. Gaps always start before they end, so building the interval does not
	 * throw.
	 */
	public boolean anyGapsDuringWorkingDay()
	{
		Interval workDay = new Interval(workingDayStart.toDateTime(), workingDayEnd.toDateTime());

		for (int i = 0; i < items.size(); i++)
		{
			TimesheetListDisplayBean entry = items.get(i);

			if (entry instanceof EmptyActivityDisplayBean)
			{
				Interval testInterval = new Interval(entry.getStartTime().toDateTime(), entry.getEndTime().toDateTime());
				if (testInterval.overlaps(workDay) == true)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * With working day 09:00–17:00 and items 18:00–19:00 and 20:00–21:00, the gap 19:00–20:00 lies
	 * wholly outside the day and this returns true.
	 */
	public boolean anyGapsOutsideWorkingDay()
	{
		Interval workDay = new Interval(workingDayStart.toDateTime(), workingDayEnd.toDateTime());

		for (int i = 0; i < items.size(); i++)
		{
			TimesheetListDisplayBean entry = items.get(i);

			if (entry instanceof EmptyActivityDisplayBean)
			{
				Interval testInterval = new Interval(entry.getStartTime().toDateTime(), entry.getEndTime().toDateTime());
				if (testInterval.overlaps(workDay) == false)
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean anyOverlaps()
	{
		return isThereOverlap;
	}

	/**
	 * Removes old gap entries, inserts new ones for uncovered time when the working day has a
	 * non-zero length, sorts, and then marks rows whose start falls before the previous row's end.
	 */
	private void identifySlackAndOverlap()
	{
		isThereSlack = false;
		firstSlackItem = null;
		isThereOverlap = false;

		LocalDateTime previousEnd = theDay.toLocalDateTime(LocalTime.MIDNIGHT); // for slack
		// Because this starts at midnight of the day, the first row is flagged only if it starts
		// before that midnight.
		LocalDateTime previousEnd2 = theDay.toLocalDateTime(LocalTime.MIDNIGHT); // for overlap
		LocalDateTime currentStart;

		previousEnd = workingDayStart;
		Log.d(TAG, "Previous end for beginning of working day = " + previousEnd.toString(DateUtility.SIMPLE_TIME_FORMAT));

		// remove existing slack
		TimesheetListDisplayBean displayBean = null;
		int count = getCount();

		Log.d(TAG, "removing existing slack " + count);

		// Walks backwards so removing an entry does not shift the positions still to be visited.
		for (int i = count - 1; i > -1; i--)
		{
			displayBean = getItem(i);

			if (displayBean instanceof EmptyActivityDisplayBean)
			{
				remove(displayBean);
			}
		}

		final ArrayList<TimesheetListDisplayBean> additions = new ArrayList<TimesheetListDisplayBean>();

		LocalDateTime latestActivityFinish = theDay.toLocalDateTime(LocalTime.MIDNIGHT);

		// A zero-length working day gets no gap entries, but the overlap pass below still runs.
		if (!workingDay.getLength().equals(Duration.ZERO))
		{
			count = getCount();

			Log.d(TAG, "identifying empty slack time first - items = " + count);

			// Example with working day 09:00–17:00 and items 09:30–11:00, 10:00–10:30 and
			// 12:00–13:00. Row 0 gives gap 09:00–09:30 and end 11:00. Row 1 is covered and leaves
			// 11:00 in place. Row 2 gives gap 11:00–12:00 and end 13:00. The tail step then adds
			// 13:00–17:00.
			for (int i = 0; i < count; i++)
			{
				displayBean = getItem(i);
				currentStart = displayBean.getStartTime();
				if (currentStart.isAfter(previousEnd))
				{
					// Each gap is measured from the latest end among the earlier items in start
					// order. The first gap is measured from the working-day start.
					createNewSlack(additions, previousEnd, currentStart);
				}
				// The first row's end is always taken, so the working-day start bounds only the
				// first gap check; later rows advance previousEnd only if they end later.
				if (i == 0 || displayBean.getEndTime().isAfter(previousEnd))
				{
					previousEnd = displayBean.getEndTime();
				}

				// After the loop this holds the latest end seen.
				if (previousEnd.isAfter(latestActivityFinish))
				{
					latestActivityFinish = previousEnd;
				}
			}

			Log.d(TAG, "slack existed = " + isThereSlack);

			// Adds the tail gap up to the working-day end. With no items, previousEnd is still the
			// working-day start and latestActivityFinish is midnight, so one gap covering the
			// whole working day is created.
			currentStart = workingDayEnd;

			if (currentStart.isAfter(latestActivityFinish))
			{
				Log.d(TAG, "slack vals - start = " + currentStart.toString(DateUtility.SIMPLE_TIME_FORMAT));
				Log.d(TAG, "slack vals - end = " + previousEnd.toString(DateUtility.SIMPLE_TIME_FORMAT));
				if (currentStart.isAfter(previousEnd))
				{
					createNewSlack(additions, previousEnd, currentStart);
				}
			}

			// New gaps are collected separately and added after the walk, so the positions and
			// count used in the loop do not change during it.
			if (additions.size() > 0)
			{
				for (int i = 0; i < additions.size(); i++)
				{
					add(additions.get(i));
				}
			}
			Log.d(TAG, "slack existed = " + isThereSlack);
		}

		// Sorting again places the new gaps between the rows before each row's start is compared
		// with its neighbour's end.
		sort(dateComparer);

		count = getCount();

		Log.d(TAG, "identifying overlaps - items = " + count);

		// Each row's start is compared only with the end of the row just before it. Example:
		// 09:00–10:00 then 09:45–11:00 sets overlapAtEnd on the first and overlapAtStart on the
		// second.
		for (int i = 0; i < count; i++)
		{
			displayBean = getItem(i);
			// Flags are cleared first so markers from an earlier run do not remain.
			displayBean.setOverlapAtStart(false);
			displayBean.setOverlapAtEnd(false);
			currentStart = displayBean.getStartTime();
			Log.d(TAG, "overlap check - previous end = " + previousEnd2.toString(DateUtility.SIMPLE_TIME_FORMAT));
			Log.d(TAG, "overlap check - currrent start  = " + currentStart.toString(DateUtility.SIMPLE_TIME_FORMAT));
			if ((currentStart.isBefore(previousEnd2)))
			{
				// OverLap situation
				isThereOverlap = true;
				setOverlapMarkers(i, true);
			}
			else
			{
				setOverlapMarkers(i, false);
			}
			previousEnd2 = displayBean.getEndTime();
		}
	}

	/**
	 * Both results reflect the last prepareAndSummarise call. getSlack returns the first gap
	 * created in that walk, or null when there is none.
	 */
	public boolean containsSlack()
	{
		return isThereSlack;
	}
	
	public EmptyActivityDisplayBean getSlack()
	{
		return firstSlackItem;
	}

	private void createNewSlack(ArrayList<TimesheetListDisplayBean> additions, LocalDateTime start, LocalDateTime end)
	{
		EmptyActivityDisplayBean slack = new EmptyActivityDisplayBean(start, end);
		additions.add(slack);
		if (!isThereSlack)
		{
			firstSlackItem = slack;
		}
		isThereSlack = true;
	}

	/**
	 * One overlap marks two rows: the end of the previous row and the start of this one. Position
	 * 0 has no previous row.
	 */
	private void setOverlapMarkers(int startOverlapPosition, boolean state)
	{
		TimesheetListDisplayBean bean;
		int previousItem = startOverlapPosition - 1;
		if (startOverlapPosition != 0)
		{
			bean = getItem(previousItem);
			bean.setOverlapAtEnd(state);
		}
		bean = getItem(startOverlapPosition);
		bean.setOverlapAtStart(state);
	}

	/**
	 * Working-day start and end times are placed on the timesheet date to give full date-times.
	 */
	private void setTimesheetHours(LocalDate timesheetDate)
	{
		theDay = timesheetDate;
		workingDay = WorkingDay.getWorkingDay(theDay);
		workingDayStart = theDay.toLocalDateTime(workingDay.getStart());
		workingDayEnd = theDay.toLocalDateTime(workingDay.getEnd());
	}

	/**
	 * Running sums of job, travel and activity periods for one day, and the balance against that
	 * day's working length.
	 */
	public static class TimesheetTotals implements Serializable
	{
		private static final long serialVersionUID = 1L;
		Period jobTotal = Period.ZERO;
		Period travelTotal = Period.ZERO;
		private Period activitiesTotal = Period.ZERO;
		private WorkingDay workDay;

		public TimesheetTotals(WorkingDay day)
		{
			this.workDay = day;
		}

		/**
		 * normalizedStandard folds overflowing fields, so 50 and 40 minutes added become 1 hour 30
		 * minutes rather than 90 minutes.
		 */
		public Period getJobTotal()
		{
			return this.jobTotal.normalizedStandard();
		}

		public void addJobPeriod(Period period)
		{
			this.jobTotal = jobTotal.plus(period);
		}

		public void addActivityPeriod(Period period)
		{
			this.activitiesTotal = activitiesTotal.plus(period);
		}

		public void addTravelPeriod(Period period)
		{
			this.travelTotal = travelTotal.plus(period);
		}

		public Period getTravelTotal()
		{
			return this.travelTotal.normalizedStandard();
		}

		public Period getActivitiesTotal()
		{
			return this.activitiesTotal.normalizedStandard();
		}

		public Period getWholeTotal()
		{
			return this.jobTotal.plus(travelTotal).plus(activitiesTotal).normalizedStandard();
		}

		/**
		 * Working-day length minus everything logged. An 8-hour day with 7h30 logged gives 30
		 * minutes, and logging more than the day gives a negative duration.
		 */
		public Duration getBalance()
		{
			return this.workDay.getLength().minus(getWholeTotal().toStandardDuration());
		}
	}

	/**
	 * Inner class, so it reads the adapter's drawables. The casts to T hold because getView pairs
	 * each holder with the bean type that getItemViewType matched, and a null bean leaves the row
	 * unchanged.
	 */
	public abstract class TimesheetViewHolder<T extends TimesheetListDisplayBean>
	{
		LinearLayout start;
		LinearLayout end;
		TextView startTime;
		TextView endTime;

		void prepareView(final TimesheetListDisplayBean bean)
		{
			if (bean != null)
			{
				startTime.setText(bean.getFormattedStartTime());
				endTime.setText(bean.getFormattedEndTime());
				prepareDetails((T) bean);
				handleOverlaps((T) bean);
			}
		}

		protected abstract void prepareDetails(T bean);

		/**
		 * A start overlap takes precedence, so a row overlapping both neighbours shows only its
		 * start marker.
		 */
		protected void handleOverlaps(T bean)
		{
			if (bean.isOverlapAtStart())
			{
				start.setBackgroundDrawable(redwhite);
				end.setBackgroundColor(white);
			}
			else if (bean.isOverlapAtEnd())
			{
				start.setBackgroundColor(white);
				end.setBackgroundDrawable(whitered);
			}
			else
			{
				start.setBackgroundColor(white);
				end.setBackgroundColor(white);
			}
		}
	}

	public class JobViewHolder extends TimesheetViewHolder<TimesheetJobDisplayBean>
	{
		View jobView;
		TextView jobNameLocation;
		TextView jobGroupAndId;

		public JobViewHolder(View convertView)
		{
			jobView = convertView;
			start = (LinearLayout) jobView.findViewById(R.id.jobStart);
			end = (LinearLayout) jobView.findViewById(R.id.jobEnd);
			jobNameLocation = (TextView) jobView.findViewById(R.id.jobNameLocation);
			startTime = (TextView) jobView.findViewById(R.id.jobStartTime);
			endTime = (TextView) jobView.findViewById(R.id.jobEndTime);
			jobGroupAndId = (TextView) jobView.findViewById(R.id.jobGroupAndId);
		}

		@Override
		protected void prepareDetails(TimesheetJobDisplayBean bean)
		{
			jobNameLocation.setText(bean.getSiteDetails());
			jobGroupAndId.setText(bean.getJobCategoryAndId());
		}
	}

	public class ActivityViewHolder extends TimesheetViewHolder<TimesheetActivityDisplayBean>
	{
		View activityView;
		TextView activityType;
		TextView activityNotes;

		public ActivityViewHolder(View convertView)
		{
			activityView = convertView;
			start = (LinearLayout) activityView.findViewById(R.id.activityStart);
			end = (LinearLayout) activityView.findViewById(R.id.activityEnd);
			activityType = (TextView) activityView.findViewById(R.id.activityType);
			startTime = (TextView) activityView.findViewById(R.id.activityStartTime);
			endTime = (TextView) activityView.findViewById(R.id.activityEndTime);
			activityNotes = (TextView) activityView.findViewById(R.id.activityNotes);
		}

		@Override
		protected void prepareDetails(TimesheetActivityDisplayBean bean)
		{
			activityType.setText(bean.getActivityTypeName());
			activityNotes.setText(bean.getNotes());
		}
	}

	/**
	 * This layout supplies no start or end strips, so those fields stay unset and overlap
	 * painting, which uses them, is replaced with a no-op.
	 */
	public class SlackViewHolder extends TimesheetViewHolder<EmptyActivityDisplayBean>
	{
		View slackView;

		public SlackViewHolder(View convertView)
		{
			slackView = convertView;
			startTime = (TextView) slackView.findViewById(R.id.unusedStartTime);
			endTime = (TextView) slackView.findViewById(R.id.unusedEndTime);
		}

		@Override
		protected void prepareDetails(EmptyActivityDisplayBean bean)
		{
			return;
		}

		@Override
		protected void handleOverlaps(EmptyActivityDisplayBean bean)
		{
			return; //Do nothing for empty activities.
		}
	}
}
