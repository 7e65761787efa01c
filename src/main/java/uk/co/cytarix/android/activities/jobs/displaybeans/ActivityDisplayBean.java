/*
 * Presents one ActivityTableBean as a row of the jobs list, supplying its sort keys, row view,
 * context menu and menu actions. The constructor goes through setActivityTableBean, which stores
 * the bean, resolves the activity type name once and fills the inherited sort date and end date
 * from either the submitted or the actual times. getView inflates or reuses a row and tags it with
 * an ActivityViewHolder, getViewHolder reads that tag back, and prepareView fills the holder's
 * views from this bean. onCreateContextMenu trims the menu by status, and handleSelection opens
 * OtherActivity in the chosen mode or runs the delete check.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.OtherActivity;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.tablebeans.lookups.ActivityTypesTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

/**
 * Display bean for activities.
 */
public class ActivityDisplayBean extends JobListDisplayBean
{
	private static final String TAG = ActivityDisplayBean.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	/**
	 * Backing record; the getters below read through to it on each call, so changes to this object
	 * appear on the next redraw.
	 */
	private ActivityTableBean activityBean;
	/**
	 * Cached when the bean is set, so a later change to the record's type ID shows only after
	 * setActivityTableBean runs again.
	 */
	private String activityTypeName;
	public ActivityDisplayBean(final ActivityTableBean activity, final boolean isTimesheetDisplay)
	{
		super();
		setActivityTableBean(activity, isTimesheetDisplay);
	}
	
	public int getLineID()
	{
		return activityBean.getLineID();
	}

	public int getActivityID()
	{
		return activityBean.getActivityID();
	}
	
	public int getActivityTypeID()
	{
		return activityBean.getActivityTypeID();
	}

	public String getFormattedStartDate()
	{
		return formatDate(activityBean.getStartDate());
	}
	public String getFormattedEndDate()
	{
		return formatDate(activityBean.getEndDate());
	}
	/**
	 * With omitDatePartIfSame true, both dates must be non-null; an end on the same calendar day
	 * as the start is returned as a bare time in SIMPLE_TIME_FORMAT, while an end on a later day
	 * keeps the full formatted date.
	 */
	public String getFormattedEndDate(final boolean omitDatePartIfSame)
	{
		if (omitDatePartIfSame)
		{
			final LocalDateTime start = activityBean.getStartDate();
			final LocalDateTime end = activityBean.getEndDate();
			if (start.toLocalDate().equals(end.toLocalDate()))
			{
				return end.toLocalTime().toString(DateUtility.SIMPLE_TIME_FORMAT);
			}
			else
			{
				return getFormattedEndDate();
			}
		}
		else
		{
			return getFormattedEndDate();
		}

	}

	public boolean isInProgress()
	{
		return OtherActivityStatus.INPROGRESS.equals(getStatus());
	}
	
	public String getNotes()
	{
		return activityBean.getNotes();
	}
	
	public OtherActivityStatus getStatus()
	{
		return activityBean.getStatus();
	}

	public String getActivityTypeName()
	{
		return activityTypeName;
	}

	public void setActivityTypeName(final String activityTypeName)
	{
		this.activityTypeName = activityTypeName;
	}
	public ActivityTableBean getActivityTableBean()
	{
		return activityBean;
	}

	/**
	 * Rebuilds every derived value from the given bean, so it must be called again whenever the
	 * record is replaced for the sort keys and type name to follow.
	 */
	public void setActivityTableBean(final ActivityTableBean bean, final boolean isTimesheetDisplay)
	{
		this.activityBean = bean;
		// Activities have no site, job, status or type of their own, so these inherited sort keys
		// get fixed values that are the same for every activity and never tell two activities
		// apart.
		setSortSiteInfo("ZZZZZZZ");
		setSortJobId(999999);
		setSortSiteName("ZZZZZZZ");
		setSortStatus("ZZZZZZZ");
		setSortType("ZZZZZZZ");
		this.setActivityTypeName(ActivityTypesTableBean.getActivityTypeName(bean.getActivityTypeID()));
		// Timesheet rows are placed and bounded by the submitted times, other lists by the actual
		// start and end times.
		if (isTimesheetDisplay)
		{
			setSortDate(activityBean.getSubmitStartDate());
			setEndDate(activityBean.getSubmitEndDate());
		}
		else
		{
			setSortDate(activityBean.getStartDate());
			setEndDate(activityBean.getEndDate());
		}

	}
	

	
	/**
	 * Two rows match only when both are activity rows with equal activity IDs; the ID must be
	 * non-null, and a row of any other kind never matches.
	 */
	@Override
	public boolean matches(final JobListDisplayBean other)
	{
		if (other instanceof ActivityDisplayBean)
		{
			return activityBean.getActivityID().equals(((ActivityDisplayBean)other).activityBean.getActivityID());
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.jobslistactivitycontextmenu, menu);
		// The status must be non-null, since each test below calls equals on it.
		final OtherActivityStatus currentStatus = getStatus();
		// A new or entered activity has not started, so neither cancelling a start nor finishing
		// is offered.
		if (currentStatus.equals(OtherActivityStatus.ENTERED)
		|| currentStatus.equals(OtherActivityStatus.NEW))
		{
			menu.removeItem(R.id.activityCancelStartItem);
			menu.removeItem(R.id.activityFinishItem);
		}
		if (currentStatus.equals(OtherActivityStatus.INPROGRESS))
		{
			menu.removeItem(R.id.activityStartItem);
		}
		// An ended activity loses the start, cancel-start and finish actions.
		if (currentStatus.equals(OtherActivityStatus.ENDED))
		{
			menu.removeItem(R.id.activityStartItem);
			menu.removeItem(R.id.activityCancelStartItem);
			menu.removeItem(R.id.activityFinishItem);
		}

	}

	@Override
	public CharSequence getMenuHeader(final Context context)
	{
		return context.getString(R.string.activityHeader, getActivityTypeName());
	}

	@Override
	public boolean handleSelection(final JobsList jobsList, final MenuItem item)
	{

		// The intent and its activityID extra are built before the switch because every form
		// action shares them; the delete and default branches leave it unused.
		final Intent intent = new Intent();
		intent.setClass(jobsList, OtherActivity.class);
		intent.putExtra("activityID", getActivityID());
		Log.d(TAG, "id "+getActivityID());
		Log.d(TAG, "current state = "+getStatus());
		switch (item.getItemId())
		{
			case R.id.activityCancelStartItem :
			{
				intent.putExtra("activityMode", OtherActivityFormMode.CANCEL);
				// Every form launch uses request code 3, so JobsList receives starts, finishes,
				// edits and cancels through the same result path.
				jobsList.startActivityForResult(intent, 3);
				return true;
			}
			case R.id.activityDeleteItem :
			{
				final OtherActivityController controller = new OtherActivityController();
				// okToDelete decides; on refusal its collected messages are shown instead of the
				// confirmation.
				if(controller.okToDelete(getActivityTableBean()))
				{
					// Parked on the list before the dialog opens because deleteListener runs
					// later, when the user confirms, and reads the bean from there.
					jobsList.currentActivityBean = getActivityTableBean();
					Dialogs.newOkCancelDialog(jobsList,
									R.string.deleteActivity,
									R.string.areYouSure,
									jobsList.deleteListener).show();
				}
				else
				{
					Dialogs.showMessageWithOK(jobsList, controller.getMessagesAsString(), jobsList.getString(R.string.cannotDelete), false);
				}
				return true;
			}
			case R.id.activityEditItem :
			{
				intent.putExtra("activityMode", OtherActivityFormMode.EDIT);
				jobsList.startActivityForResult(intent, 3);
				return true;
			}

			case R.id.activityFinishItem :
			{
				intent.putExtra("activityMode", OtherActivityFormMode.FINISH);
				jobsList.startActivityForResult(intent, 3);
				return true;
			}
			case R.id.activityStartItem :
			{
				intent.putExtra("activityMode", OtherActivityFormMode.START);
				jobsList.startActivityForResult(intent, 3);
				return true;
			}

			default :
			{
				return false;
			}
		}
	}
	
	@Override
	public View getView(View convertView, final LayoutInflater inflater)
	{
		// A recycled row is reused only if it carries an activity holder tag, so rows built for
		// other kinds of bean in the same list are replaced rather than filled with the wrong
		// layout.
		if(convertView == null
		|| convertView.getTag(R.id.activityViewTag) == null)
		{
			convertView = inflater.inflate(R.layout.otheractivitylistitem, null);
			final ActivityViewHolder viewHolder = new ActivityViewHolder(convertView);
			convertView.setTag(R.id.activityViewTag, viewHolder);
		}
		return convertView;
	}
	
	@Override
	public ViewHolder getViewHolder(final View view)
	{
		return (ViewHolder) view.getTag(R.id.activityViewTag);
	}
	
	@Override
	public void prepareView(ViewHolder viewHolder, final Resources resources)
	{
		Log.d(TAG, "preparing activity view");
		// The holder must be one made by getView for an activity row, or this cast fails.
		ActivityViewHolder v = (ActivityViewHolder)viewHolder;

		v.selected.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);

		v.activityType.setText(getActivityTypeName());
		v.activityDateRangeStart.setText(getFormattedStartDate());
		v.activityDateRangeEnd.setText(getFormattedEndDate(true));
		// Both notes views are set on every call, since a reused row may carry either visibility
		// from its earlier use.
		v.activityNotes4.setVisibility(View.VISIBLE);
		v.activityNotes1.setVisibility(View.GONE);
		v.activityNotes4.setText(getNotes());
		
		// Both branches set both backgrounds because rows are recycled and an earlier in-progress
		// highlight would otherwise persist.
		if (isInProgress())
		{
			Log.d(TAG, "setting in progress background");
			v.activityTopLine.setBackgroundDrawable(resources.getDrawable(R.drawable.current_activity));
			v.activityItem.setBackgroundDrawable(resources.getDrawable(R.drawable.current_activity));
		}
		else
		{
			v.activityTopLine.setBackgroundDrawable(resources.getDrawable(R.color.jobs_list_light_grey));
			v.activityItem.setBackgroundDrawable(resources.getDrawable(R.color.transparent));
		}
	}
	
	/**
	 * Looks up the row's child views once at inflation so prepareView can fill them on each redraw
	 * without searching the view tree.
	 */
	public  static class ActivityViewHolder implements ViewHolder
	{
		View activityView;
		View selected;
		LinearLayout activityItem;
		LinearLayout activityTopLine;
		TextView activityType;
		TextView activityDateRangeStart;
		TextView activityDateRangeEnd;
		TextView activityNotes4;
		TextView activityNotes1;
		
		public ActivityViewHolder(View convertView)
		{
			activityView = convertView;
			selected = activityView.findViewById(R.id.select);
			activityItem = (LinearLayout)activityView.findViewById(R.id.activityItem);
			activityTopLine = (LinearLayout) activityView.findViewById(R.id.activityTopLine);
			activityType = (TextView)activityView.findViewById(R.id.activityType);
			activityDateRangeStart = (TextView)activityView.findViewById(R.id.activityDateRangeStart);
			activityDateRangeEnd = (TextView)activityView.findViewById(R.id.activityDateRangeEnd);
			activityNotes4 = (TextView)activityView.findViewById(R.id.activityNotes4line);
			activityNotes1 = (TextView)activityView.findViewById(R.id.activityNotes1line);
		}
	}

}
