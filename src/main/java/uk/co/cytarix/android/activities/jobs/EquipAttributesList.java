/*
 * Shows the attributes of one piece of equipment for a job, either as stored or as the editable
 * per-job values, in a list that mixes category heading rows with attribute rows and can be
 * filtered by a category spinner. onStart reads the job, equipment and read-only flags from the
 * intent, builds the SQL filter for the category lookup and works out the final read-only state.
 * onResume loads the categories in the background and may set the spinner selection; each
 * selection change goes through onItemSelected to refreshAttributeList, whose
 * RetrieveAttributesTask rebuilds and sorts the adapter. Edits and additions run in other
 * activities started for a result, and onActivityResult either patches one row or reloads the
 * list. currentlyShowingCategoryId, sessionBean, equip and readOnly are shared by all these paths.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.EquipAttributesListDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.comparators.EquipAttributesComparator;
import uk.co.cytarix.android.tablebeans.equipment.AbstractEquipAttributesTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipAttributesTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeCatTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBeanArrayAdapter;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Acts as a tab that the parent ValidatingTabHost can ask before switching, and listens to its own
 * category spinner.
 */
public class EquipAttributesList extends MiderelListActivity implements ValidatingTabHost.ValidatableTab,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = EquipAttributesList.class.getSimpleName();

    /**
     * Intent extra key whose boolean sets jobDetailModeReadOnly; if the extra is missing, the
     * screen defaults to read-only job detail mode.
     */
    public static final String LIST_MODE_READ_ONLY = "listDisplayMode";

    /**
     * Filled with jobId then sessionId, so it keeps only info rows for this job and session; e.g.
     * job 12, session 3 gives " AND E.JobID = 12 AND E.SessionID = 3 ".
     */
    private static final String EQUIP_INFO_CLAUSE = " AND E.JobID = %s AND E.SessionID = %s ";
    /**
     * Multi-equipment jobs keep info rows that belong to no session, so only jobId is filled in.
     */
    private static final String MULTI_EQUIP_INFO_CLAUSE = " AND E.JobID = %s AND E.SessionID IS NULL ";
    /**
     * Takes the table name, the equipment id and an extra clause, which is either empty or one of
     * the two above, so the spinner lists only categories that this equipment has rows in.
     */
    private static final String CATEGORY_WHERE = "AttribCatID in (Select A.AttribCatID from Attributes A inner join %s E on  E.AttributeID = A.AttributeID and E.EquipID = %s  %s)";

    // Request code for intents
    private static final int EDIT_REQUEST = 1;
    /**
     * Request codes that onActivityResult uses to tell an edit result from an add result.
     */
    private static final int ADD_ATTRIBUTES = 2;

    // jobId of the attributes to display
    protected int jobId;

    // The session of work
    protected int sessionId;

    // Is the list in read only mode?
    protected boolean readOnly;

    // Is the job detail in read only mode?
    protected boolean jobDetailModeReadOnly;

    // The equip of the attribute values to show
    private EquipTableBean equip;

    private TextView title;

    private Toolbar toolbar;

    protected JobDisplayBean jobDisplayBean;

    private Spinner categorySpinner;
    private SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean> categoryAdapter;
    /**
     * Set in onResume when the equipment has too many attributes to show at once; it then stops
     * the "all" entry being added to the spinner.
     */
    private boolean suppressAllCategory = false;
    /**
     * Shared query settings for the category load; onStart fills in where, columns and orderBy
     * before onResume runs the load.
     */
    private AbstractDatabaseBean.LoadParameters<AttributeCatTableBean> categoryParms =
            new AbstractDatabaseBean.LoadParameters<AttributeCatTableBean>(AttributeCatTableBean.class);

    /**
     * Holds information about the currently loaded session
     */
    private SessionsTableBean sessionBean;

    /**
     * Holds information about the currently visible attribute category
     */
    protected Integer currentlyShowingCategoryId;

    /**
     * When the attribute count for the current mode goes above this, the spinner gets no "all"
     * entry, so the user must pick a single category.
     */
    private static final long SENSIBLE_NUMBER_OF_ATTRIBUTES = 100;

    /**
     * One comparator sorts both heading rows and attribute rows, so headings and attributes end up
     * ordered together after every change.
     */
    private static final EquipAttributesComparator comparator = new EquipAttributesComparator();

    /**
     * A static holder class, used to improve scroll performance.
     * in the adapter
     *
     */
    static class EquipAttributeHolder  {
        /**
         * Cached row views, so getView does not call findViewById again each time a recycled row
         * is reused.
         */
        TextView attribName;
        TextView attribValue;

        /**
         * Looks up the name and value views once when an attribute row is first inflated.
         */
        public EquipAttributeHolder(View row) {
            attribName = (TextView)row.findViewById(R.id.attribName);
            attribValue = (TextView)row.findViewById(R.id.attribValue);
        }
    }
    /**
     * Holder for heading rows; it is stored under a different tag key from attribute rows so the
     * two kinds of row can be told apart when reused.
     */
    static class CategoryHolder {
        TextView categoryName;

        public CategoryHolder(View row) {
            categoryName = (TextView)row.findViewById(R.id.categoryName);
        }
    }

    /**
     * Drives the list with two row shapes: heading rows built from a category name, and attribute
     * rows built from an attribute bean.
     */
    public static class EquipAttributesListAdapter extends ArrayAdapter<EquipAttributesListDisplayBean> {
        private LayoutInflater inflater;
        private boolean readOnlyMode;

        /**
         * viewOnly comes from jobDetailModeReadOnly, not from the combined readOnly flag, so only
         * view-only job detail disables every row.
         */
        public EquipAttributesListAdapter(Context myContext, int resourceId,  List<EquipAttributesListDisplayBean> theAttributes, boolean viewOnly) {
            super(myContext, resourceId, theAttributes);
            inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            readOnlyMode = viewOnly;
        }

        // Type of view we are using...
        private final static int VIEW_TYPE_CATEGORY = 0;
        /**
         * The values returned by getItemViewType, which getView switches on.
         */
        private final static int VIEW_TYPE_ATTRIBUTE = 1;

        private final static int VIEW_TYPE_MAX_COUNT = 2;

        /**
         * A row's type follows from the bean it shows: a heading row or an attribute row.
         */
        @Override
        public int getItemViewType(int position) {
            final EquipAttributesListDisplayBean itemBean = getItem(position);
            return (itemBean.isCategoryEntry()) ? VIEW_TYPE_CATEGORY : VIEW_TYPE_ATTRIBUTE;
        }

        /**
         * Heading rows can never be clicked, and in view-only mode no row can be clicked at all.
         */
        @Override
        public boolean isEnabled(int position) {
            final EquipAttributesListDisplayBean itemBean = getItem(position);
            return !itemBean.isCategoryEntry() && !readOnlyMode;
        }

        /**
         * convertView may have been built for the other kind of row, so each branch checks its own
         * tag key and inflates a new layout when that key is absent, rather than casting the wrong
         * holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            EquipAttributeHolder attributeHolder = null;
            CategoryHolder catHolder = null;

            View child = convertView;
            switch (type) {
                case VIEW_TYPE_CATEGORY:
                    if ((child == null) || (child.getTag(R.id.attribCatTag) == null)) {
                        child = inflater.inflate(R.layout.equipattributelistcategory,null);
                        catHolder = new CategoryHolder(child);
                        child.setTag(R.id.attribCatTag, catHolder);
                    }
                    else {
                        catHolder = (CategoryHolder) child.getTag(R.id.attribCatTag);
                    }
                    break;
                case VIEW_TYPE_ATTRIBUTE:
                    if ((child == null) || (child.getTag(R.id.attributeListTag) == null)) {
                        child = inflater.inflate(R.layout.equipattributelistitem, null);
                        attributeHolder = new EquipAttributeHolder(child);
                        child.setTag(R.id.attributeListTag, attributeHolder);
                    }
                    else {
                        attributeHolder = (EquipAttributeHolder) child.getTag(R.id.attributeListTag);
                    }
                    break;
            }

            // Exactly one holder was set above, matching the row kind, so the branch below uses
            // only that holder.
            final EquipAttributesListDisplayBean myListBean= getItem(position);
            if (myListBean.isCategoryEntry()) {
                // The heading text is the category name the row was created from in
                // RetrieveAttributesTask.after.
                catHolder.categoryName.setText(myListBean.getSortCategoryName());
            }
            else {
                // Attribute rows show the attribute's name and its value formatted for display.
                AbstractEquipAttributesTableBean myAttribute = myListBean.getEquipAttribBean();

                attributeHolder.attribName.setText(myAttribute.getAttributeBean().getAttribute());
                attributeHolder.attribValue.setText(myAttribute.getDisplayValue());
            }
            return child;
        }
    }

    /**
     * The cut down attributes list shown at any one time
     */
    ArrayList<EquipAttributesListDisplayBean> equipAttributes;

    /**
     * List adapter
     */
    protected EquipAttributesListAdapter myListAdapter;

    /**
     * A background task used to refresh the existing attributes list
     */
    RetrieveAttributesTask getAttributesTask;

    /**
     * Loads one category, or all categories, on a background thread, then rebuilds the adapter in
     * after(); a catId of 0 means all categories and also turns on heading rows.
     */
    private class RetrieveAttributesTask extends BetterAsyncTask<String, Void, ArrayList<AbstractEquipAttributesTableBean>> {

        private SessionsTableBean session;
        private boolean jobDetailReadMode;
        private Integer catId;

        private static final String TAG = "RetrieveAttributesTask";

        /**
         * The int category is boxed into catId; the catId == 0 checks later unbox it back to an
         * int.
         */
        public RetrieveAttributesTask(Context context, SessionsTableBean sessionBean, boolean jobDetailMode, int cat) {
            super(context);
            session = sessionBean;
            jobDetailReadMode = jobDetailMode;
            catId = cat;
        }

        /**
         * Picks one of four sources: stored attributes or session info attributes, each either for
         * all categories or for catId only. The equipment's result is copied into a fresh list
         * that after() receives.
         */
        @Override
        protected ArrayList<AbstractEquipAttributesTableBean> doCheckedInBackground(Context context, String... empty)
                throws Exception {
            ArrayList<AbstractEquipAttributesTableBean> result = new ArrayList<AbstractEquipAttributesTableBean>();
            if (jobDetailReadMode) {
                Log.d(TAG,"Read only mode");
                if (catId == 0) {
                    for (AbstractEquipAttributesTableBean bean : equip.getAllAttributes()) {
                        result.add(bean);
                    }
                }
                else {
                    for (AbstractEquipAttributesTableBean bean : equip.getAllAttributes(catId)) {
                        result.add(bean);
                    }
                }
            } else {
                Log.d(TAG,"Editable mode");
                if (catId == 0) {
                    for (AbstractEquipAttributesTableBean bean : equip.getAllInfoAttributes(session)) {
                        result.add(bean);
                    }
                }
                else {
                    for (AbstractEquipAttributesTableBean bean : equip.getAllInfoAttributes(session, catId)) {
                        result.add(bean);
                    }
                }
            }
            return result;
        }

        /**
         * Clears the adapter, adds one row per attribute and collects the category names. It then
         * adds one heading per distinct name and sorts. For example, attributes in categories A, A
         * and B give three attribute rows and two headings, five rows in all. If the result is
         * null, the list is left empty.
         */
        @Override
        protected void after(Context context, ArrayList<AbstractEquipAttributesTableBean> result) {
            myListAdapter.clear();
            Hashtable<String,String> categoryNames = new Hashtable<String,String>();
            Log.d(TAG, "completed now in after processing");
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    myListAdapter.add(new EquipAttributesListDisplayBean(result.get(i)));
                    saveCategoryName(categoryNames, result.get(i));
                }
            }
            // The Hashtable is keyed by name, so duplicates collapse; its enumeration order is
            // arbitrary, which is why the sort below is needed.
            final Enumeration<String> looper = categoryNames.keys();
            while (looper.hasMoreElements()) {
                myListAdapter.add(new EquipAttributesListDisplayBean(looper.nextElement()));
            }
            myListAdapter.sort(comparator);
            myListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void handleError(Context context, Exception e) {
            // A load failure is reported, and the list keeps whatever after() last put in it.
            getExceptionReporter().reportException(e);
        }

        //When refreshing the whole category list, new categories in the EquipAttributes bean need to be remembered
        private void saveCategoryName(Hashtable<String,String> names, AbstractEquipAttributesTableBean bean) {
            // A filtered view gets no headings, because every row shown is already in the chosen
            // category.
            if (catId != 0) {
                //When a particular category is specified, ie under the categories spinner, don't display
                //category headings in the list
                return;
            }
            // Name is stored as both key and value; only the keys are read back in after().
            names.put(bean.getAttributeCategoryName(), bean.getAttributeCategoryName());
        }
    };

    /**
     * Creates the EquipAttributesList activity and sets up its views
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.equipattributeslist);

        toolbar = (Toolbar) findViewById(R.id.titletoolbar);
        setSupportActionBar(toolbar);
        title = (TextView) findViewById(R.id.screentitle);
        categorySpinner = (Spinner)findViewById(R.id.category);

        // Tints the spinner's background drawable black with SRC_ATOP, so the drawable's shape is
        // kept but its colour is changed.
        categorySpinner.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get Intent info, so we know which job we're working with
        jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");

        // Are we in read only mode?
        jobDetailModeReadOnly = getIntent().getBooleanExtra(LIST_MODE_READ_ONLY, true);

        // This extra is only one input to readOnly; it is OR-ed with the other conditions further
        // down.
        readOnly = getIntent().getBooleanExtra("readOnly", false);
        equip = (EquipTableBean)getIntent().getSerializableExtra("Equip");

        // Both the "job" and "Equip" extras are required: if either is missing, the dereferences
        // here and below throw a NullPointerException.
        jobId = jobDisplayBean.getJobID();
        sessionId = jobDisplayBean.getSessionID();

        title.setText(getString(R.string.equipAttributesListTitle, equip.getEquip()));

        String infoClauseToUse;
        // A multi-equipment job keeps its info rows without a session, so the session-less clause
        // is chosen.
        if (JobTableBean.getInstance(jobId).isJobMultiEquip()) {
            infoClauseToUse = String.format(MULTI_EQUIP_INFO_CLAUSE, jobId);
        }
        else {
            infoClauseToUse = String.format(EQUIP_INFO_CLAUSE, jobId, sessionId);
        }

        final String equipInfoClause;
        // View-only job detail reads the stored attributes table with no job or session filter,
        // matching the getAllAttributes path in the task.
        if (jobDetailModeReadOnly) {
            equipInfoClause = "";
        }
        else {
            equipInfoClause = infoClauseToUse;
        }

        final String tableToUse;
        if (jobDetailModeReadOnly) {
            tableToUse = EquipAttributesTableBean.TABLE;
        }
        else {
            tableToUse = EquipAttributesInfoTableBean.TABLE;
        }

        // For example, the stored table, equipment 7 and no extra clause give "... inner join
        // <table> E on E.AttributeID = A.AttributeID and E.EquipID = 7 )".
        categoryParms.where = String.format(CATEGORY_WHERE, tableToUse, equip.getEquipId(), equipInfoClause);
        categoryParms.columns = AttributeCatTableBean.COLUMNS;
        categoryParms.orderBy = "AttribCat";

        // Get the existing session bean
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);

        // Set the read only status
        readOnly = (readOnly || jobDetailModeReadOnly || sessionBean.isComplete() || !SettingsTableManager.canModifyEquipAttribs());

        // Register the long click popup menu (only if not in read only mode)
        if (!readOnly) {
            // Long-click editing is only wired up when the screen is editable, that is when no
            // read-only extra is set, the job is not view-only, the session is not complete and
            // settings allow changes.
            getListView().setLongClickable(true);
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so a normal item click does not also
                    // fire.
                    showPopupMenu(position);

                    return true;
                }
            });
        }

        Log.d(TAG,"Working with Equipment:" + equip);

        // Closed spinner and dropdown use different layouts.
        final int dropDownLayout = android.R.layout.simple_spinner_dropdown_item;
        final int spinnerLayout = R.layout.spinnerlayout;
        categoryAdapter = new SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean>(this, spinnerLayout, dropDownLayout);
        // An entry with no value shows the "all" text; that is how the blank category added in
        // onResume appears.
        categoryAdapter.setTextForNull(R.string.all);

        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        // Create the list adapter if it does not yet exist
        if (myListAdapter == null) {

            // Initialise the control
            equipAttributes = new ArrayList<EquipAttributesListDisplayBean>();
            // The adapter is created only once, so a restart through onStart keeps the existing
            // rows. The list and adapter share equipAttributes as their backing list.
            myListAdapter = new EquipAttributesListAdapter(this, R.layout.equipattributelistitem, equipAttributes, jobDetailModeReadOnly);
            setListAdapter(myListAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Determine if we should show all, or not?
        suppressAllCategory = (getCountOfAllAttributes() > SENSIBLE_NUMBER_OF_ATTRIBUTES);

        // Do we need to reload the attribute category list?
        if (categoryAdapter.getCount() == 0) {
            // The categories are queried only while the adapter is still empty, which is normally
            // the first resume; later resumes only restore the selection in the else branch.
            final AbstractDatabaseBean.LoadDatabaseBeans<AttributeCatTableBean> categories = new AbstractDatabaseBean.LoadDatabaseBeans<AttributeCatTableBean>(
                this,
                AttributeCatTableBean.class,
                categoryAdapter,
                new TaskCompleteListener() {

                    @Override
                    public void onTaskComplete() {
                        // The blank AttributeCatTableBean is the "all" entry; it is left out once
                        // the attribute count is above SENSIBLE_NUMBER_OF_ATTRIBUTES.
                        if (!suppressAllCategory) {
                            // Put in the "all" for no selection
                            categoryAdapter.add(new AttributeCatTableBean());
                        }
                        // The selection is only set when there are more than two entries;
                        // otherwise the spinner keeps whatever selection it already has.
                        if (categoryAdapter.getCount() > 2) {
                            // Show the "all" or the selected combo
                            if (currentlyShowingCategoryId == null) {
                                // No category has been chosen yet, so the first entry is selected,
                                // which is "all" unless that entry was suppressed.
                                categorySpinner.setSelection(0);
                            }
                            else {
                                // Restores the category shown before, for example after coming
                                // back from an edit, by mapping its id to its spinner position.
                                categorySpinner.setSelection(categoryAdapter.getCurrent(ObjectUtils.defaultIfNull(currentlyShowingCategoryId, 0)));
                            }
                        }
                    }
                });

            categories.disableDialog();
            categories.execute(categoryParms);
        }
        else if (categoryAdapter.getCount() > 2) {
            // Show the "all" or the selected combo
            if (currentlyShowingCategoryId == null) {
                categorySpinner.setSelection(0);
            }
            else {
                categorySpinner.setSelection(categoryAdapter.getCurrent(ObjectUtils.defaultIfNull(currentlyShowingCategoryId, 0)));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only attribute rows in editable mode open the editor; clicks on heading rows are
        // ignored.
        if (!readOnly && myListAdapter.getItem(position).isAttributeEntry()) {
            editItem(position);
        }
    }

    /**
     * Builds and shows the pop up menu
     *
     * @param position
     *            The list position of the attribute the menu is for
     */
    private void showPopupMenu(final int position) {

        // Get the bean from the list adapter if its not a category
        if (myListAdapter.getItem(position).isAttributeEntry()) {

            final EquipAttributesListDisplayBean displayBean = myListAdapter.getItem(position);
            // The cast relies on the rows being info beans, which is what the editable load path
            // returns; the popup is only reachable when readOnly is false, and that in turn means
            // jobDetailModeReadOnly is false.
            final EquipAttributesInfoTableBean infoAttribute = (EquipAttributesInfoTableBean)displayBean.getEquipAttribBean();

            MiderelAlertDialogBuilder.getBuilder(EquipAttributesList.this)
                .setTitle(infoAttribute.getAttributeName())
                .setItems(R.array.equipAttributeContextList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // readOnly is checked again when the choice is made, not just when the
                        // menu is built.
                        if (!readOnly)
                        {
                            // The indices follow the order of the entries in
                            // R.array.equipAttributeContextList: 0 edit, 1 reset, 2 delete.
                            switch (which) {
                            case 0: // edit
                                editItem(position);
                                break;
                            case 1: // reset
                                // Update the attribute entry's value
                                final EquipAttributesInfoTableBean infoBean = (EquipAttributesInfoTableBean)myListAdapter.getItem(position).getEquipAttribBean();
                                // A reset clears both text and value and saves the change, but the
                                // row stays in the list.
                                infoBean.setText(null);
                                infoBean.setValue(null);

                                infoBean.update();
                                listChange();
                                break;
                            case 2: // delete
                                final EquipAttributesInfoTableBean infoBean1 = (EquipAttributesInfoTableBean)myListAdapter.getItem(position).getEquipAttribBean();

                                // A delete removes the row from storage and from the adapter;
                                // position is the index captured when the menu was opened.
                                infoBean1.deleteAttribute();
                                myListAdapter.remove(myListAdapter.getItem(position));
                                listChange();
                                break;
                            }
                        }
                    }
                }).create().show();
        }
    }

    /**
     * Assigns a context menu to the equipment list
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Read-only screens show no context menu.
        if (readOnly) {
            return;
        }
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Heading rows get no context menu; attribute rows use the attribute name as the menu
        // title.
        if (myListAdapter.getItem(info.position).isAttributeEntry()) {

            menu.setHeaderTitle(myListAdapter.getItem(info.position).getEquipAttribBean().getAttributeName());
            inflater.inflate(R.menu.equipattribscontextmenu, menu);
        }
    }

    /**
     * Creates the EquipAttributesList options menu, unless in read only mode.
     * The menu items are defined in equipattribsoptionsmenu.xml
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In read-only mode the menu is left empty, yet returning true still lets it be displayed.
        if (readOnly) {
            return true;
        }

        getMenuInflater().inflate(R.menu.equipattribsoptionsmenu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Only a menu with exactly two items, as inflated above, is adjusted; the empty read-only
        // menu goes straight through.
        if (menu.size() != 2) {
            return true;
        }

        // If adding attributes is not allowed, disable the add button
        if (!SettingsTableManager.canAddEquipAttribs()) {
            // The add item may be absent from the menu, so it is only disabled when it is found.
            MenuItem item = menu.findItem(R.id.attributeAdd);
            if (item != null) {
                item.setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Handles menu click events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.attributeAdd:
            // Adding attributes is handled by EquipAddAttributesList, which gets the job, the
            // equipment and the current category; its result comes back under ADD_ATTRIBUTES.
            Intent intent = new Intent(this, EquipAddAttributesList.class);

            // Add the job information to the intent
            intent.putExtra("job", jobDisplayBean);

            // Add the equipment bean onto the intent - it is used to determine the potential attributes list
            intent.putExtra("Equip", equip);

            // Add the displayed categoryId
            intent.putExtra("displayedCategory", currentlyShowingCategoryId);

            // Now launch the add attributes activity and let it worry about the rest
            startActivityForResult(intent, ADD_ATTRIBUTES);

            return true;
        case R.id.attributesReset:
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                       // Resets every info value for the session, then reloads the category being
                       // shown, where a null category means 0, that is all.
                       equip.resetAttributeInfo(sessionBean);
                       refreshAttributeList(ObjectUtils.defaultIfNull(currentlyShowingCategoryId, 0));
                       return;
                    default:
                       return;
                    }
                }
            };
            // The reset only happens after the user confirms with the positive button; cancelling
            // does nothing.
            Dialogs.newOkCancelDialog(this,
                    R.string.resetAttributes,
                    R.string.areYouSure,
                    listener)
            .show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes the row position with the bean so onActivityResult can replace that exact row. The
     * position is the sorted adapter index, which stays valid as long as the list is not changed
     * while the editor is open.
     */
    private void editItem(int pos) {
        EquipAttributesListDisplayBean displayBean = myListAdapter.getItem(pos);
        EquipAttributesInfoTableBean infoAttribute = (EquipAttributesInfoTableBean)displayBean.getEquipAttribBean();

        Intent i = new Intent(this, EquipAttributeEditControl.class);

        // Add the attribute to edit information to the intent
        i.putExtra("infoAttribute", infoAttribute);

        // Add the position in the array we are updating
        i.putExtra("infoPosition", pos);

        // Add the displayed categoryId
        i.putExtra("displayedCategory", currentlyShowingCategoryId);

        // Now launch the attribute edit activity and let it worry about the rest
        startActivityForResult(i, EDIT_REQUEST);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        final LookupCode code = (LookupCode)parent.getItemAtPosition(pos);
        // A null id becomes Integer.MIN_VALUE, which never equals a stored id. Picking "all" while
        // currentlyShowingCategoryId is null therefore always reloads, while picking category 5
        // while 5 is shown does nothing.
        if (ObjectUtils.defaultIfNull(code.getId(), Integer.MIN_VALUE).equals(currentlyShowingCategoryId)) {
            return;
        }

        currentlyShowingCategoryId = code.getId();
        // A null id, the "all" entry, is passed as 0 so the task loads every category.
        refreshAttributeList(ObjectUtils.defaultIfNull(currentlyShowingCategoryId, 0));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        ; // Do nothing - we're never deselected from the combos
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed sub-activities leave the list as it is.
        if (resultCode != RESULT_OK) {
            // Take no action
            Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
            return;
        }

        if (requestCode == EDIT_REQUEST) {
            // Get information from the intent
            int pos = data.getIntExtra("infoPosition", -1);
            EquipAttributesInfoTableBean infoBean = (EquipAttributesInfoTableBean)data.getSerializableExtra("infoAttribute");

            // Rebuild the listadapter using the new information
            final EquipAttributesListDisplayBean newDisplayBean = new EquipAttributesListDisplayBean(infoBean);
            // The old row is swapped for the edited bean by position; the new row goes on the end,
            // and listChange re-sorts it into place.
            myListAdapter.remove(myListAdapter.getItem(pos));
            myListAdapter.add(newDisplayBean);

            listChange();
        }
        else if (requestCode == ADD_ATTRIBUTES) {
            // After an add, the whole list is reloaded for the category the add screen returns,
            // with 0 (all) as the default, because new rows and new headings may have appeared.
            currentlyShowingCategoryId = data.getIntExtra("displayedCategory", 0);

            refreshAttributeList(currentlyShowingCategoryId);
        }
    }

    /**
     * Retrieve the attribute count for the current equipment and depending on the display mode (for view or edit)
     *
     * @return A count of all attributes for the current equipment
     */
    private long getCountOfAllAttributes() {
        // Counts rows from the same source the task will load from: stored attributes when
        // view-only, session info attributes when editable.
        return (jobDetailModeReadOnly ? equip.getCountOfAllAttributes() : equip
                .getCountOfAllInfoAttributes(sessionBean));
    }

    /**
     * notify the listAdapter that the underlying list has changed
     */
    private void listChange(){
        // Sorting before notifying keeps heading rows and attribute rows in comparator order after
        // single-row changes.
        myListAdapter.sort(comparator);
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the attributes for the given job and populates them into the list view.
     *
     * @param categoryId the category to show, 0 for all categories
     */
    public void refreshAttributeList(final int categoryId) {

        // Kick off a background task to load the attributes
        getAttributesTask = new RetrieveAttributesTask(
                this,
                sessionBean,
                jobDetailModeReadOnly,
                categoryId);

        // Create the background wrapper task and execute
        final BackgroundTimeoutTaskWrapper<String, Void, ArrayList<AbstractEquipAttributesTableBean>> tasker =
                new BackgroundTimeoutTaskWrapper<String, Void, ArrayList<AbstractEquipAttributesTableBean>>(
                        this,
                        getAttributesTask,
                        900,
                        false,
                        90 * 1000);

        // The wrapper runs the task; the list is filled only when after() runs.
        tasker.doTask();
    }

    /**
     * Returns the validating tab host of the parent tab activity
     */
    @Override
    public ValidatingTabHost getTabHost() {
        // The parent must be a TabActivity whose tab host is a ValidatingTabHost, otherwise the
        // casts throw.
        return ((ValidatingTabHost)((TabActivity)getParent()).getTabHost());
    }

    @Override
    public void beforeChangeTab(final int index) {
        // This tab checks nothing before a switch, so it always passes the change straight back to
        // the host.
        getTabHost().changeTab(index);
    }

    @Override
    public void onTabChanged() {
        // Not used
    }
}
