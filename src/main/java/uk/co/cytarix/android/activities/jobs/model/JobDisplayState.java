/*
 * Maps a job's display state to the drawables used for its list row and header. Each constant
 * holds a drawable resource id, and both getters resolve it through the application context on
 * every call.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum JobDisplayState
{
	NORMAL(R.drawable.jobs_list_normal),
	ONSITE(R.drawable.jobs_list_onsite),
	OVERDUE(R.drawable.jobs_list_overdue),
	IMMINENT(R.drawable.jobs_list_imminent);

	private final int background;
	
	private JobDisplayState(int back)
	{
		this.background = back;
	}
	
	public Drawable getBackground()
	{
		// The resource is looked up again on each call, so ApplicationContext must already hold a
		// context.
		Resources r = ApplicationContext.getContext().getResources();
		return r.getDrawable(background);
	}
	
	public Drawable getHeaderBackground()
	{
		Resources r = ApplicationContext.getContext().getResources();
		// Only NORMAL swaps to a plain light-grey header. Every other state reuses its row
		// drawable.
		if (this == NORMAL)
			return r.getDrawable(R.color.jobs_list_light_grey);
		else
			return r.getDrawable(background);
			
	}
}
