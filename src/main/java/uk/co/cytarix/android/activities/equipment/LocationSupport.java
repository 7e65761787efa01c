/*
 * Drives the location spinner on an equipment form: it lists the site's stored locations with a
 * blank entry and an add/edit prompt, writes the user's choice onto the equipment bean and marks
 * the activity's form as changed. The adapter reloads through its filter, which reads the site's
 * locations from the database, adds the bean's current location if it is not stored, and then
 * rebuilds the list around the sentinel entries. Picking the prompt opens a text dialog that
 * either reuses a matching location or inserts a new one. The selection listener is detached while
 * the code sets the spinner itself and is reattached from a posted Runnable, so that only user
 * choices reach it. onResume must run before any selection, because the listener dereferences
 * target.
 */
package uk.co.cytarix.android.activities.equipment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelMutableActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationsTableBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class LocationSupport
{
    private static final String TAG = LocationSupport.class.getSimpleName();
    /**
     * Sentinel entries that report isLocation() false, so the adapter's rebuild drops them and
     * adds them back in fixed places. Both prompts use Integer.MAX_VALUE, and addBlankAndNewToList
     * puts only one of them into the list at a time.
     */
    private static final DummySiteLocation NEW_LOCATION_PROMPT = new DummySiteLocation(Integer.MAX_VALUE,
                                                                                       ApplicationContext.getContext().getString(R.string.addNew));
    private static final DummySiteLocation EDIT_LOCATION_PROMPT = new DummySiteLocation(Integer.MAX_VALUE,
                                                                                        ApplicationContext.getContext().getString(R.string.editNew));
    /**
     * Blank entry, placed at position 0 by every rebuild; choosing it clears the equipment's
     * location.
     */
    private static final DummySiteLocation EMPTY_LOCATION_PROMPT = new DummySiteLocation(Integer.MIN_VALUE,
                                                                                         "");
    private LocationAdapter locationAdapter;
    private AdapterView.OnItemSelectedListener locationListener;
    private Spinner locationSpinner;
    private View locationRow;
    /**
     * Site whose locations are listed and under which typed locations are inserted.
     */
    private int siteId = 0;
    /**
     * Equipment bean being edited; it stays null until onResume, and the listener reads it.
     */
    private EquipTableBean target = null;

    private MiderelMutableActivity ctx;

    /**
     * The activity's layout must already be set, because setup looks up the location row and
     * spinner by id.
     */
    public LocationSupport(MiderelMutableActivity context, int siteId)
    {
        ctx = context;
        this.siteId = siteId;
        setup();
    }

    private void setup()
    {
        locationRow = ctx.findViewById(R.id.locationRow);
        locationSpinner = (Spinner) ctx.findViewById(R.id.locationspinner);
        locationListener = new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int pos,
                                       long id)
            {
                SiteLocationsTableBean location = (SiteLocationsTableBean) parent.getItemAtPosition(pos);
                // Choosing the blank entry replaces the location with an empty bean, and the form
                // is flagged only if the old location had text, so choosing blank over an already
                // empty location is not counted as an edit.
                if (EMPTY_LOCATION_PROMPT.equals(location))
                {
                    boolean originalLocEmpty = ((target.getLocation() == null) || target.getLocation().isEmpty());
                    target.setLocation(new SiteLocationsTableBean());
                    Log.d(TAG, "Setting form changed for empty location");
                    if (!originalLocEmpty)
                        ctx.setFormChanged(true);
                }
                else if ((NEW_LOCATION_PROMPT.equals(location)) || (EDIT_LOCATION_PROMPT.equals(
                        location)))
                {
                    // First real entry that is not persisted, if any; it is prefilled into the
                    // dialog and removed on OK, so the typed name replaces it rather than sitting
                    // beside it.
                    final SiteLocationsTableBean previousNew = locationAdapter.getNewLocation();
                    AlertDialog.Builder alert = MiderelAlertDialogBuilder.getBuilder(ctx);
                    alert.setTitle(ctx.getString(R.string.equipmentLocation));
                    alert.setMessage(ctx.getString(R.string.newLocPrompt));
                    final EditText input = new EditText(ctx);
                    // Caps the typed name at 50 characters.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(input);
                    if (previousNew != null)
                        input.setText(previousNew.getLocation());
                    alert.setPositiveButton(R.string.OK,
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton)
                                                {
                                                    String locationName = StringUtils.stripToEmpty(input.getText().toString());
                                                    // A name equal to either prompt label, ignoring
                                                    // case, is refused: the dialog closes and the
                                                    // spinner returns to the equipment's location, so a
                                                    // prompt label cannot become a real location.
                                                    if ((locationName.equalsIgnoreCase(EDIT_LOCATION_PROMPT.getLocation())) || (locationName.equalsIgnoreCase(
                                                            NEW_LOCATION_PROMPT.getLocation())))
                                                    {
                                                        dialog.dismiss();
                                                        locationSpinner.setSelection(locationAdapter.getCurrent(target.getLocation().getLocation()));
                                                        return;
                                                    }
                                                    locationAdapter.remove(previousNew);
                                                    // A blank or whitespace-only name clears the
                                                    // location, the same as choosing the blank entry.
                                                    if (!StringUtils.isNotBlank(locationName))
                                                        target.setLocation(new SiteLocationsTableBean());
                                                    else
                                                    {
                                                        // find compares names ignoring case, so typing
                                                        // "store" when "Store" exists reuses the stored bean
                                                        // instead of inserting a second one.
                                                        SiteLocationsTableBean selected =
                                                                locationAdapter.find(locationName);
                                                        if (selected == null)
                                                        {
                                                            // A new name is written to the database at once
                                                            // under siteId, before the form itself is saved, and
                                                            // it is added to the list.
                                                            SiteLocationsTableBean loc = new SiteLocationsTableBean(siteId,
                                                                                                                    locationName);
                                                            loc.insertBeanToDatabase();
                                                            target.setLocation(loc);
                                                            locationAdapter.add(loc);
                                                        }
                                                        else
                                                        {
                                                            target.setLocation(selected);
                                                        }
                                                    }
                                                    // The rebuild re-sorts the list and re-adds the
                                                    // sentinels, so positions shift and the new
                                                    // selection has to be looked up by name.
                                                    locationAdapter.notifyDataSetChanged();
                                                    locationSpinner.setSelection(locationAdapter.getCurrent(target.getLocation()
                                                                                                                  .getLocation()));
                                                    Log.d(TAG, "Setting form changed for selected location");
                                                    // The form is flagged even when the user confirms
                                                    // the location that was already set.
                                                    ctx.setFormChanged(true);
                                                }
                                            });
                    alert.setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton)
                                                {
                                                    // Without this the spinner would keep showing the
                                                    // prompt; it returns to the equipment's location, or
                                                    // to position 0 if that name is not listed.
                                                    dialog.dismiss();
                                                    locationSpinner.setSelection(locationAdapter.getCurrent(target.getLocation()
                                                                                                                  .getLocation()));
                                                }
                                            });
                    alert.show();
                }
                else
                {
                    // A real location was picked, so it is stored on the bean as it is.
                    target.setLocation(location);
                    Log.d(TAG, "Setting form changed for location");
                    ctx.setFormChanged(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Toast.makeText(ctx, "Nothing getting triggered", Toast.LENGTH_LONG).show();
            }
        };

        locationAdapter = new LocationAdapter(ctx, siteId);
        locationSpinner.setAdapter(locationAdapter);
        // The empty constraint loads only the site's stored locations, with no extra current
        // location.
        locationAdapter.getFilter().filter(LocationAdapter.DEFAULT);
        // Attaching the listener in a posted Runnable keeps the selection that the spinner reports
        // while it first lays out from being taken as a user choice.
        locationSpinner.post(new Runnable()
        {
            @Override
            public void run()
            {
                locationSpinner.setOnItemSelectedListener(locationListener);
            }
        });
    }

    /**
     * Detaches the listener so that selection changes while paused do not edit target; nothing is
     * done when the row is hidden.
     */
    public void onPause()
    {

        if (View.GONE == locationRow.getVisibility())
            return;
        locationSpinner.setOnItemSelectedListener(null);

    }

    /**
     * Binds the equipment bean to edit. The row is hidden, and nothing more is done, when the bean
     * has no make and model. When readOnly is true the listener is left detached, so the spinner
     * shows the location but changes are not written back.
     */
    public void onResume(final EquipTableBean context,
                         final boolean readOnly)
    {
        target = context;
        locationRow.setVisibility(target.getMakeModel() == null ? View.GONE : View.VISIBLE);
        if (View.GONE == locationRow.getVisibility())
            return;
        // The bean's location object must be non-null here; its name becomes the filter
        // constraint, so a name the site has not stored still gets an entry.
        final String location = target.getLocation().getLocation();
        locationAdapter.getFilter().filter(location, new Filter.FilterListener()
        {
            @Override
            public void onFilterComplete(int count)
            {
                // The listener is detached while the spinner is set by code and reattached by a
                // posted Runnable. For example, if the location is "Roof" and "Roof" is not stored
                // for the site, the filter adds it, the rebuild sorts it in, and getCurrent
                // returns its position without the listener firing.
                locationSpinner.setOnItemSelectedListener(null);
                Log.d(TAG, "Setting spinner to " + location);
                locationSpinner.setSelection(locationAdapter.getCurrent(location));
                locationSpinner.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        locationSpinner.setOnItemSelectedListener(readOnly ? null : locationListener);
                    }
                });
            }
        });
    }

    /**
     * Copies the spinner's selected entry onto equip, whatever entry it is, the blank one
     * included. At position -1, when nothing is selected, the existing location is kept.
     */
    public void saveState(LocationContext equip)
    {

        final SiteLocationsTableBean selected = locationSpinner.getSelectedItemPosition() == -1 ? null : (SiteLocationsTableBean) locationAdapter.getItem(locationSpinner.getSelectedItemPosition());
        final String loc;
        if (selected != null)
        {
            loc = "pos = " + locationSpinner.getSelectedItemPosition() + ", " + selected.toString();
        }
        else
        {
            loc = null;
        }
        Log.d(TAG, "Setting equip location with " + (loc == null ? "null" : loc));
        if (selected != null)
            equip.setLocation(selected);
        else
            Log.i(TAG, "Invalid Location Spinner Item Selection.  Not overriding existing location");
    }

    public void setEnabled(final boolean enabled)
    {
        locationSpinner.setEnabled(enabled);
    }


    /**
     * Bean for the blank and prompt entries; isLocation() false makes find, getNewLocation and
     * notifyDataSetChanged treat it as a non-location.
     */
    static class DummySiteLocation extends SiteLocationsTableBean
    {
        private static final long serialVersionUID = 1L;

        public DummySiteLocation(Integer custId, String location)
        {
            super(custId, location);
        }

        @Override
        public boolean isLocation()
        {
            return false;
        }
    }

    /**
     * items is the same list that the ArrayAdapter holds, so changing items changes what the
     * spinner shows. Automatic notification is off, so changes appear only after
     * notifyDataSetChanged, which also rebuilds the sentinels.
     */
    public static class LocationAdapter extends ArrayAdapter<SiteLocationsTableBean>
    {
        private final List<SiteLocationsTableBean> items;
        /**
         * Empty filter constraint for a reload that adds no current location.
         */
        public static final CharSequence DEFAULT = "";
        private int siteId;

        private LocationAdapter(Context context,
                               int resource,
                               List<SiteLocationsTableBean> objects,
                               int site)
        {
            super(context, resource, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Stops add and remove from refreshing the view before notifyDataSetChanged has
            // rebuilt the sentinels.
            setNotifyOnChange(false);
            items = objects;
            siteId = site;
        }

        /**
         * Returns the first real location whose name matches, ignoring case, or null; sentinel
         * entries are skipped.
         */
        public SiteLocationsTableBean find(String location)
        {
            for (SiteLocationsTableBean bean : items)
            {
                if (bean.isLocation() && bean.getLocation().equalsIgnoreCase(location))
                    return bean;
            }
            return null;
        }

        public LocationAdapter(Context context, int siteId)
        {
            this(context,
                 android.R.layout.simple_spinner_item,
                 new ArrayList<SiteLocationsTableBean>(),
                 siteId);

        }

        /**
         * Keeps only real locations, sorts them in SiteLocationsTableBean's natural order, then
         * puts the blank entry first and one prompt last: the edit prompt if any kept entry
         * isNew(), otherwise the new prompt. For example, [Store, blank, new prompt, Attic] with
         * nothing new becomes [blank, sorted Attic and Store, new prompt].
         */
        @Override
        public void notifyDataSetChanged()
        {
            ArrayList<SiteLocationsTableBean> temp = new ArrayList<SiteLocationsTableBean>();
            boolean newAdded = false;
            for (SiteLocationsTableBean loc : items)
            {
                if (loc.isLocation())
                {
                    temp.add(loc);
                    if (loc.isNew())
                        newAdded = true;
                }

            }
            items.clear();
            items.addAll(temp);
            Collections.sort(items);
            addBlankAndNewToList(newAdded);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent)
        {
            return fillView(position,
                            convertView,
                            android.R.layout.simple_spinner_item,
                            parent);
        }

        @Override
        public View getDropDownView(int position,
                                    View convertView,
                                    ViewGroup parent)
        {
            // The dropdown uses its own layout; fillView casts the inflated root to TextView, so
            // both layouts must have a TextView at their root.
            return fillView(position, convertView, R.layout.checked_text_view, parent);
        }

        private View fillView(int position,
                              View convertView,
                              int layoutId,
                              ViewGroup parent)
        {
            View v = convertView;
            // Reuses the recycled view when there is one and inflates only when there is none.
            if (v == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(layoutId, parent, false);
            }
            SiteLocationsTableBean location = getItem(position);
            ((TextView) v).setText(location == null ? "" : location.getLocation());
            return v;
        }

        /**
         * Finds the first exact, case-sensitive name match, with null treated as "". It returns 0
         * when nothing matches, which after a rebuild is the blank entry. Every item's name must
         * be non-null.
         */
        public int getCurrent(String location)
        {
            for (int i = 0; i < getCount(); i++)
            {
                if (getItem(i).getLocation().equals(StringUtils.defaultString(location)))
                {
                    Log.d(TAG, "Current position set to " + i);
                    return i;
                }
            }
            Log.d(TAG, "Current position set to  0");
            return 0;
        }

        /**
         * The first real location not yet persisted, or null.
         */
        public SiteLocationsTableBean getNewLocation()
        {
            for (SiteLocationsTableBean loc : items)
            {
                if (!loc.isPersisted() && loc.isLocation())
                    return loc;
            }
            return null;
        }

        private void addBlankAndNewToList(boolean newAdded)
        {
            // The blank entry goes to the front and the prompt to the end, after sorting, so
            // neither is sorted in among the locations.
            items.add(0, EMPTY_LOCATION_PROMPT);
            items.add(newAdded ? EDIT_LOCATION_PROMPT : NEW_LOCATION_PROMPT);
            Log.d(TAG, "After adding blank and new - size = " + items.size());

        }

        /**
         * A new Filter is made on each call. performFiltering queries the database on the Filter's
         * worker thread, and publishResults swaps the list on the UI thread. The constraint is
         * read as the name of the current location, not as a search term.
         */
        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence currentLocation)
                {
                    ArrayList<SiteLocationsTableBean> results = new ArrayList<SiteLocationsTableBean>();
                    results.addAll(SiteLocationsTableBean.getLocationsForSite(siteId));
                    if (StringUtils.isNotEmpty(currentLocation))
                    {
                        SiteLocationsTableBean current = new SiteLocationsTableBean(siteId,
                                                                                    (String) currentLocation);
                        // Whether it is already present depends on SiteLocationsTableBean.equals;
                        // it is added only if no stored location equals it.
                        if (!results.contains(current))
                        {
                            results.add(current);
                        }
                    }
                    FilterResults result = new FilterResults();


                    result.values = results;
                    result.count = results.size();
                    Log.d(TAG, "Filtered set size = " + result.count);
                    return result;

                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Replaces the list wholesale, so an unsaved location that the reload does not
                    // return is dropped.
                    items.clear();
                    items.addAll((ArrayList<SiteLocationsTableBean>) results.values);
                    notifyDataSetChanged();

                }
            };
        }
    }
}
