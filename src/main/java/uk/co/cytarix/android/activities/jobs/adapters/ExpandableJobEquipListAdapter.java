/*
 * Builds and renders an expandable list of job equipment for an Android ExpandableListView.
 * initialise sorts the supplied beans with a comparator keyed on the chosen grouping and the
 * stored sort preference, then buckets them into title-keyed group headers, each with its own list
 * of child rows. The view and count methods read those two structures by position. A set of
 * matched search ids highlights rows and, through getFirstPositionAndSetGroups and
 * autoExpandDefaultGroup, decides which groups open and which child is selected. A set of remote
 * store items adds a warning icon to rows whose parts appear in it. initialise must run before
 * autoExpandDefaultGroup or modifyRowStatus, because both read the equipment list it sets.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.EquipListConstants;
import uk.co.cytarix.android.activities.jobs.EquipListFilterController;
import uk.co.cytarix.android.activities.jobs.JobEquipListState;
import uk.co.cytarix.android.activities.jobs.parts.RemoteStoreItem;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.ExpandableListChild;
import uk.co.cytarix.utils.GUIUtils.ExpandableListGroup;

public class ExpandableJobEquipListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ExpandableJobEquipListAdapter.class.getSimpleName();
    /**
     * These values are resolved once, when the class loads, so ApplicationContext must already
     * hold a context by then. NO_VALUE is the sort key used when a service type or location is
     * missing.
     */
    private static final String NO_VALUE = ApplicationContext.getContext().getString(R.string.noneSpecified);
    private static Resources res = ApplicationContext.getContext().getResources();
    /**
     * These row backgrounds are shared by every child row. searchMatchColour marks rows whose job
     * equipment id is in matchedSearchIds, and normalColour marks all others.
     */
    private static Drawable searchMatchColour = res.getDrawable(R.drawable.jobs_list_onsite);
    private static Drawable normalColour = res.getDrawable(R.drawable.jobs_list_normal);
    /**
     * GROUP_HEADER also serves as the index of the first group when passed to expandGroup.
     */
    private static final int GROUP_HEADER = 0;
    private static final int EQUIPMENT_ITEM = 1;
    /**
     * This comparator is rebuilt on each initialise. It reads sortCriteria and groupLevel when it
     * runs, so it sorts by whatever those fields hold at the time of the call.
     */
    private Comparator<JobEquipTableBean> detailComparator;
    /**
     * This is the list given to initialise, sorted in place. The cast there means callers must
     * pass an ArrayList. Its size decides whether the list is shown at all.
     */
    private ArrayList<JobEquipTableBean> equipment;
    protected LayoutInflater inflater;
    private Activity context;
    /**
     * Holds the job equipment ids found by the current search, stored with key and value equal.
     * That way Hashtable.contains, which tests values, works as a membership check.
     */
    private Hashtable<Integer, Integer> matchedSearchIds;
    /**
     * Set by initialise. groupLevel picks the group key and header title, while sortCriteria
     * decides the order inside a group.
     */
    private JobEquipGroupingType groupLevel;
    private JobEquipListSortCriteria sortCriteria;
    private long firstPackedPosition;
    /**
     * Holds the indexes of groups with at least one matched child. getFirstPositionAndSetGroups
     * appends to it, and initialise replaces it with an empty list.
     */
    private ArrayList<Integer> matchedGroups = new ArrayList<Integer>();

    /*/
     * Internally used to create individual groups and sub groups of data
     */
    private ArrayList<ExpandableListGroup> groups = new ArrayList<ExpandableListGroup>();
    /**
     * Maps each header to its rows in sorted order. EquipmentGroupHeader's equals and hashCode use
     * only the title, so rows with equal titles share one entry.
     */
    private HashMap<ExpandableListGroup, ArrayList<EquipmentListChild>> children = new HashMap<ExpandableListGroup, ArrayList<EquipmentListChild>>();

    /**
     * textViewResourceId is not read. The activity supplies the inflater and is also used to style
     * rows and to post work to the UI thread.
     */
    public ExpandableJobEquipListAdapter(Activity context, int textViewResourceId) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.matchedSearchIds = new Hashtable<Integer, Integer>();
        this.context = context;
    }

    /**
     * Rebuilds the whole model: it reads the sort preference, sorts the equipment, then groups it.
     * Each call replaces groups, children and matchedGroups with new collections and ends with
     * notifyDataSetInvalidated.
     */
    public void initialise(List<JobEquipTableBean> jobEquipment, JobEquipGroupingType grouping) {
        // The preference holds an ordinal, and a value with no matching constant makes getCriteria
        // throw.
        sortCriteria = JobEquipListSortCriteria.getCriteria(Preferences.getJobEquiplistSortSequence());

        matchedGroups = new ArrayList<Integer>();
        groups = new ArrayList<ExpandableListGroup>();
        children = new HashMap<ExpandableListGroup, ArrayList<EquipmentListChild>>();
        this.equipment = (ArrayList<JobEquipTableBean>) jobEquipment;

        //Group type
        this.groupLevel = grouping;


        //Sort the equipment according to the selected grouping
        //TODO: Don't like this at all. Can be switched if grouping is selected so different comparators should
        //be one way to go or some kind of strategy pattern.
        detailComparator = new Comparator<JobEquipTableBean>() {
            // Compares two beans by a key made of a group part, then "/", then the upper-cased
            // sort field, so rows order first by group and then by sort value. For example,
            // category Boilers with equipment number ab12 gives "Boilers/AB12", which sorts before
            // "Boilers/AC01".
            @Override
            public int compare(JobEquipTableBean lhs, JobEquipTableBean rhs) {
                EquipTableBean lhsEquip = lhs.getEquipment();
                EquipTableBean rhsEquip = rhs.getEquipment();
                String lhString = "";
                String rhString = "";

                String lhsEquipSort = "";
                String rhsEquipSort = "";
                // With NONE the suffix is just "/", so rows with equal group parts keep their
                // input order, because Collections.sort is stable.
                switch (sortCriteria) {
                    case USER_REF_2:
                        lhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(lhsEquip.getUserRef2Equip(), ""), Locale.ENGLISH);
                        rhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(rhsEquip.getUserRef2Equip(), ""), Locale.ENGLISH);
                        break;
                    case EQUIPMENT_NO:
                        lhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(lhsEquip.getEquip(), ""), Locale.ENGLISH);
                        rhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(rhsEquip.getEquip(), ""), Locale.ENGLISH);
                        break;
                    case SITE_EQUIPMENT_NO:
                        lhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(lhsEquip.getSiteEquipID(), ""), Locale.ENGLISH);
                        rhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(rhsEquip.getSiteEquipID(), ""), Locale.ENGLISH);
                        break;
                    case USER_REF_1:
                        lhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(lhsEquip.getUserRef1Equip(), ""), Locale.ENGLISH);
                        rhsEquipSort = "/" + StringUtils.upperCase(StringUtils.defaultString(rhsEquip.getUserRef1Equip(), ""), Locale.ENGLISH);
                        break;
                    case NONE:
                        lhsEquipSort = "/";
                        rhsEquipSort = "/";
                        break;
                }
                // NONE grouping has no case here, so the group part stays empty and the key is the
                // sort suffix alone.
                switch (groupLevel) {
                    case EQUIPMENT_CATEGORY:
                        lhString = lhsEquip.getMakeModel().getEquipCat();
                        rhString = rhsEquip.getMakeModel().getEquipCat();
                        break;
                    case EQUIPMENT_CATEGORY_TYPE:
                        lhString = lhsEquip.getMakeModel().getEquipCat() + "/" + lhsEquip.getMakeModel().getEquipType();
                        rhString = rhsEquip.getMakeModel().getEquipCat() + "/" + rhsEquip.getMakeModel().getEquipType();
                        break;
                    case SVC_TYPE:
                        // A bean with no service type sorts under NO_VALUE instead of throwing on
                        // getName.
                        if (lhs.getServiceType() == null) {
                            lhString = NO_VALUE;
                        } else {
                            lhString = lhs.getServiceType().getName();
                        }
                        if (rhs.getServiceType() == null) {
                            rhString = NO_VALUE;
                        } else {
                            rhString = rhs.getServiceType().getName();
                        }
                        break;
                    case LOCATION:
                        if (lhsEquip.getLocation().getLocation() == null) {
                            lhString = NO_VALUE;
                        } else {
                            lhString = lhsEquip.getLocation().getLocation();
                        }
                        if (rhsEquip.getLocation().getLocation() == null) {
                            rhString = NO_VALUE;
                        } else {
                            rhString = rhsEquip.getLocation().getLocation();
                        }
                        break;
                    case SUPPLY_TYPE:
                        // New sales sort as SUPPLIED, and the others as EXISTING unless they are
                        // replacements. The header constructor derives its SUPPLY_TYPE title the
                        // same way.
                        if (lhs.isNewSale()) {
                            lhString = EquipListFilterController.SupplyType.SUPPLIED.toString();
                        } else if (!lhs.isReplacement()) {
                            lhString = EquipListFilterController.SupplyType.EXISTING.toString();
                        } else {
                            lhString = EquipListFilterController.SupplyType.REPLACEMENTS.toString();
                        }
                        if (rhs.isNewSale()) {
                            rhString = EquipListFilterController.SupplyType.SUPPLIED.toString();
                        } else if (!rhs.isReplacement()) {
                            rhString = EquipListFilterController.SupplyType.EXISTING.toString();
                        } else {
                            rhString = EquipListFilterController.SupplyType.REPLACEMENTS.toString();
                        }
                        break;
                }
                lhString = lhString + lhsEquipSort;
                rhString = rhString + rhsEquipSort;
                // Plain String.compareTo, so letter case matters in the group part but not in the
                // upper-cased suffix.
                return lhString.compareTo(rhString);
            }
        };

        // After sorting, each group's children come in key order, and groups come in the order
        // their first member is met.
        Collections.sort(equipment, detailComparator);

        //Create the groups and sort into their parent groups
        Log.d(TAG, "Initialising equipment");
        // summaries holds one header per distinct title, in order of first appearance, and becomes
        // the groups list.
        ArrayList<EquipmentGroupHeader> summaries = new ArrayList<EquipmentGroupHeader>();
        for (JobEquipTableBean equipBean : equipment) {
            //Build a summary of the Equipment detail to compare with other summaries
            EquipmentGroupHeader summary = new EquipmentGroupHeader(equipBean, this.groupLevel);
            // contains compares titles only. On a match, the loop finds the header already stored
            // and adds this bean's count and child to it, since the new header was only a probe.
            if (summaries.contains(summary)) {
                //If the summary is already in the list iterate over manually
                for (EquipmentGroupHeader s : summaries) {
                    if (summary.equals(s)) {
                        s.incrementCount(equipBean);
                        children.get(s).add(new EquipmentListChild(equipBean));
                    }
                }
            } else {
                //add to the summary collection and completely populate the hashmaps....
                summary.incrementCount(equipBean);
                // A new title: the probe becomes the stored header with a count of one and a fresh
                // child list.
                summaries.add(summary);
                ArrayList<EquipmentListChild> childSet = new ArrayList<ExpandableJobEquipListAdapter.EquipmentListChild>();
                childSet.add(new EquipmentListChild(equipBean));
                children.put(summary, childSet);
            }
        }
        groups.addAll(summaries);
        // Invalidated rather than just changed, because the set of groups can be entirely
        // different.
        this.notifyDataSetInvalidated();
    }

    /**
     * Replaces the matched ids. A null array leaves the set empty, which removes all highlights.
     * Nothing is redrawn here, so the new set shows only when rows are next bound.
     */
    public void setMatchedSearchIds(int[] matches) {
        this.matchedSearchIds.clear();
        if (matches == null) {
            return;
        }
        for (int i : matches) {
            this.matchedSearchIds.put(i, i);
        }
    }

    public void clearMatchedSearchIds() {
        this.matchedSearchIds.clear();
    }

    /**
     * Returns the live list rather than a copy, so callers see later appends.
     */
    public ArrayList<Integer> getMatchedGroups() {
        return matchedGroups;
    }

    /**
     * Refreshes one edited item. It swaps in a freshly loaded bean with the same id in equipment,
     * reloads the equipment on the matching child's bean, and rebinds selectedRowView. A null view
     * returns before anything changes.
     */
    public void modifyRowStatus(JobEquipTableBean jobEquipBean, View selectedRowView) {
        Log.d(TAG, "Modify Row Status - selected = ");
        if (selectedRowView == null) {
            return;
        }
        // Only the first bean with that id is replaced.
        for (JobEquipTableBean listBean : equipment) {
            if (listBean.getJobEquipID() == jobEquipBean.getJobEquipID()) {
                equipment.set(equipment.indexOf(listBean), JobEquipTableBean.getInstance(jobEquipBean.getJobEquipID()));
                break;
            }
        }

        // g and c track the group and child index of the match. The inner break leaves only that
        // group, so every group is still scanned.
        for (int g = 0; g < groups.size(); g++) {
            int c = 0;
            for (EquipmentListChild child : children.get(groups.get(g))) {
                if (jobEquipBean.getJobEquipID() == child.detail.getJobEquipID()) {
                    Log.v(TAG, "Child found g = " + g + ", c = " + c);
                    child.detail.reloadEquipment();
                    // Rebinds the given row view directly, so the change shows on it at once.
                    child.getChildView(context, selectedRowView, (int) android.widget.ExpandableListView.getPackedPositionForChild(g, c), false);
                    break;
                }
                c++;
            }
        }


        this.notifyDataSetInvalidated();
    }

    /**
     * Walks groups in order and finds, in each group, the first child that counts as matched, then
     * appends that group's index to matchedGroups. It returns the packed position of the first
     * such child overall, or null when nothing matched. For example, with no match in group 0 and
     * the third child of group 1 matching, it returns getPackedPositionForChild(1, 2) and appends
     * 1.
     */
    public Long getFirstPositionAndSetGroups() {
        Long result = null;

        // The new-sale flag is read once and cleared at once, so it affects only this call.
        boolean newSale = ApplicationContext.getContext().isNewSale();
        if (newSale) {
            ApplicationContext.getContext().setNewSale(false);
        }

        for (int g = 0; g < this.groups.size(); g++) {
            int c = 0;
            ExpandableListGroup group = this.groups.get(g);
            String groupName = "";
            // Every group built by initialise is an EquipmentGroupHeader. The check leaves
            // groupName empty for anything else.
            if (group instanceof EquipmentGroupHeader) {
                EquipmentGroupHeader header = (EquipmentGroupHeader) group;
                groupName = header.title;
            }
            for (EquipmentListChild child : this.children.get(group)) {
                boolean matched = matchedSearchIds.contains(child.detail.getJobEquipID());

                //After a new sale the first child of the supplied group counts as a match
                if (!matched
                        && (!newSale || !groupName.equals(EquipListFilterController.SupplyType.SUPPLIED.toString()))) {
                    // A child counts when its id matched or, after a new sale, when it lies in the
                    // SUPPLIED group, which makes the first supplied child the target. Children
                    // that don't count only advance c.
                    c++;
                    continue;
                }
                //We are matched on this child, collect the first unpacked position
                if (result == null) {
                    //Set the result to the first packed position we match on
                    result = ExpandableListView.getPackedPositionForChild(g, c);
                }

                // The break that follows means each group is appended at most once per call, and
                // later children in that group are not checked.
                matchedGroups.add(g);
                //We have matched on this child so stop searching.
                break;
            }
        }

        return result;
    }

    /**
     * Resets expansions after a load or a sync, running on the UI thread because it touches views.
     * The list's parent must be a LinearLayout; it is hidden when there is no equipment and shown
     * otherwise.
     */
    public void autoExpandDefaultGroup(final boolean triggeredBySync, final ExpandableListView list, final JobEquipListState state) {
        Log.d(TAG, "Changing group expansions");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.invalidateViews();

                list.requestLayout();
                LinearLayout listHolder = (LinearLayout) list.getParent();
                if (equipment.size() == 0) {
                    listHolder.setVisibility(View.INVISIBLE);
                    return;
                }
                listHolder.setVisibility(View.VISIBLE);

                if (!triggeredBySync) {
                    //If we are coming from an activity refresh, it must be expand all or collapse all. If we are refreshing by sync
                    //we must leave expansions as they were.
                    if (state.currentGrouping == JobEquipGroupingType.NONE) { //None or expand everything needs better names
                        // With NONE grouping every row has the empty title, so group 0 holds all
                        // rows.
                        list.expandGroup(GROUP_HEADER);
                    } else {
                        // Other groupings start fully collapsed, and only the matched groups below
                        // reopen.
                        for (int i = 0; i < getGroupCount(); i++) {
                            list.collapseGroup(i);
                        }
                    }
                }
                /* Always expand the first group if we only have 1 */
                if (list.getCount() == 1) {
                    // getCount counts visible rows, so a count of 1 here means a single group.
                    list.expandGroup(GROUP_HEADER);
                }

                //Search for children that match the required search term and expand their groups.
                Long packedPosition = getFirstPositionAndSetGroups();
                // Expansion runs after the collapse loop, so matched groups stay open even on a
                // non-sync refresh.
                for (int group : getMatchedGroups()) {
                    list.expandGroup(group);
                }
                // setSelectedChild is passed true, so the child's group is expanded if needed
                // before selection.
                if (packedPosition != null) {
                    //We have a first matched position so try to select it.
                    list.setSelectedChild(ExpandableListView.getPackedPositionGroup(packedPosition),
                            ExpandableListView.getPackedPositionChild(packedPosition), true);
                }
            }
        });
    }

    /**
     * Store items that trigger the part warning icon. Each row checks its parts against this set.
     */
    private Set<RemoteStoreItem> storeData = new HashSet<>();

    /**
     * Keeps the given set itself rather than a copy, and notifyDataSetChanged rebinds rows so
     * their icons update.
     */
    public void setRemoteStoreData(Set<RemoteStoreItem> storeData) {
        this.storeData = storeData;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Walks every child and marks only the bean equal to selected; every other child bean has its
     * flag cleared.
     */
    public void refresh(JobEquipTableBean selected) {
        for (int x = 0; x < groups.size(); x++) {
            for (int y = 0; y < getChildrenCount(x); y++) {
                JobEquipTableBean bean = getChild(x, y);
                bean.setSelected(bean.equals(selected));
            }
        }
        notifyDataSetInvalidated();
    }

    /**
     * Finds the header at the group position, then its child list, and returns that child's bean
     * rather than the row object.
     */
    @Override
    public JobEquipTableBean getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition).getEquipmentDetail();
    }

    /**
     * The id is the child's position within its group, not a value taken from the bean.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.v(TAG, "Getting child view : group = " + groupPosition + " child pos = " + childPosition + " is last child = " + isLastChild);
        // Delegates binding to the child object, which holds its bean and the parts loaded for it.
        EquipmentListChild child = children.get(groups.get(groupPosition)).get(childPosition);
        return child.getChildView(context, convertView, childPosition, isLastChild);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The cast holds because every group comes from the summaries built in initialise.
        EquipmentGroupHeader group = (EquipmentGroupHeader) groups.get(groupPosition);
        View view = group.getGroupView(context, isExpanded, convertView);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return groups.get(groupPosition).isChildSelectable();
    }


    /**
     * Enum used to store the sort literals
     */
    public static enum JobEquipListSortCriteria {

        /**
         * Constant order matters. The sort preference stores an ordinal that getCriteria reads
         * back, and getSortLiterals lists labels in this same order, so array position equals
         * ordinal. Labels are resolved when the enum first loads. The two user reference labels
         * take captions from settings and fall back to the resource strings when those are null.
         */
        EQUIPMENT_NO(ApplicationContext.getContext().getResources().getString(R.string.equipNo)), SITE_EQUIPMENT_NO(ApplicationContext
                .getContext().getResources().getString(R.string.siteEquipNo)),
        USER_REF_1(StringUtils.defaultString(SettingsTableManager.getStringValue("EquipUserRef1Caption"), ApplicationContext.getContext().getResources().getString(R.string.userRef1))),
        USER_REF_2(StringUtils.defaultString(SettingsTableManager.getStringValue("EquipUserRef2Caption"), ApplicationContext.getContext().getResources().getString(R.string.userRef2))),
        NONE(ApplicationContext.getContext().getResources().getString(R.string.noSort));

        public String sortKey;

        private JobEquipListSortCriteria(String key) {
            this.sortKey = key;
        }

        /**
         * Returns a string array of sort literal values for the spinner population activity
         *
         * @return the sort literals in enum order
         */
        public static String[] getSortLiterals() {
            // Builds the labels in declaration order; for example, index 2 holds the USER_REF_1
            // label.
            ArrayList<String> keys = new ArrayList<String>();
            for (JobEquipListSortCriteria sort : JobEquipListSortCriteria.values()) {
                keys.add(sort.sortKey);
            }
            return keys.toArray(new String[keys.size()]);
        }

        /**
         * Returns the appropriate enum based on a preference value
         *
         * @param value - the ordinal to retrieve the enum for
         * @return the enum based on the ordinal value supplied
         */
        public static JobEquipListSortCriteria getCriteria(int value) {
            // Returns the constant whose ordinal equals value; for example, 1 gives
            // SITE_EQUIPMENT_NO. Any value outside 0 to 4 throws.
            for (JobEquipListSortCriteria sort : JobEquipListSortCriteria.values()) {
                if (sort.ordinal() == value) {
                    return sort;
                }
            }
            throw new MiderelRuntimeException("Invalid sort criteria for Equip List");
        }
    }

    /**
     * Enum to describe grouping within the Activity
     *
     */
    public static enum JobEquipGroupingType {
        //TODO:The use of this whether hardcoded into a constant, or in a resource does
        //Make internationalisation a problem using these String literals.
        EQUIPMENT_CATEGORY("Category", true), EQUIPMENT_CATEGORY_TYPE("Category / Type", true), SVC_TYPE("Service Type", false), LOCATION("Location", true), SUPPLY_TYPE("Supply Type", true), NONE(EquipListConstants.NO_LIST_GROUPING, true);

        /**
         * groupLiteral is both the label shown to the user and the lookup key for getGroupingType,
         * so literals must stay distinct. includeForNonSvcJob is false only for SVC_TYPE, which
         * hides that option for non-service jobs.
         */
        public String groupLiteral;
        private boolean includeForNonSvcJob;

        private JobEquipGroupingType(String literal, boolean includeForNonSvc) {
            this.groupLiteral = literal;
            this.includeForNonSvcJob = includeForNonSvc;
        }

        /**
         * Method to return a list of grouping literals for population.
         *
         * @return a list of grouping enum values as Strings
         */
        public static String[] getGroupingLiterals(boolean serviceJob) {
            // Keeps enum order. With serviceJob false the result holds five literals; with true it
            // holds all six.
            JobEquipGroupingType[] values = JobEquipGroupingType.values();
            ArrayList<String> types = new ArrayList<String>();
            for (JobEquipGroupingType type : values) {
                if (!serviceJob) {
                    if (type.includeForNonSvcJob) {
                        types.add(type.groupLiteral);
                    }
                } else {
                    types.add(type.groupLiteral);
                }
            }
            return types.toArray(new String[types.size()]);
        }

        /**
         * Method to return the enum value related to the string value passed in.
         *
         * @param s the string value for the {@link JobEquipGroupingType}
         * @return the matching grouping type
         */
        public static JobEquipGroupingType getGroupingType(String s) {
            // Needs an exact, case-sensitive match on the literal. A string that matches nothing
            // throws rather than falling back to NONE.
            for (JobEquipGroupingType type : JobEquipGroupingType.values()) {
                if (type.groupLiteral.equals(s)) {
                    return type;
                }
            }
            throw new MiderelRuntimeException("Invalid grouping type for Equip List");
        }
    }

    /**
     * One group row: a title derived from the grouping level, plus done and total counts. Equality
     * and hash use only the title, not the counts, so a header already used as a HashMap key stays
     * findable after incrementCount.
     */
    private static class EquipmentGroupHeader implements ExpandableListGroup {

        private String title = "";
        private int notDoneCount = 0;
        private int doneCount = 0;
        final String display = "%1$d (%2$d%%)";

        /*/
         * Create a summary header titled by the grouping level
         */
        public EquipmentGroupHeader(JobEquipTableBean jobEquip, JobEquipGroupingType groupLevel) {
            // Beans in the same group must produce equal titles. NONE and any other unlisted level
            // fall to the default and share the empty title. A missing service type gives an empty
            // title, and a blank location gives the noLocation text.
            EquipTableBean equip = jobEquip.getEquipment();
            switch (groupLevel) {
                case EQUIPMENT_CATEGORY:
                    this.title = equip.getEquipCat();
                    break;
                case EQUIPMENT_CATEGORY_TYPE:
                    this.title = equip.getEquipCat() + "/" + equip.getEquipType();
                    break;
                case SVC_TYPE:
                    this.title = StringUtils.defaultString(ObjectUtils.defaultIfNull(jobEquip.getServiceType(), new SvcTypeTableBean()).getName());
                    break;
                case LOCATION:
                    this.title = StringUtils.defaultIfBlank(equip.getLocation().getLocation(), ApplicationContext.getContext().getString(R.string.noLocation));
                    break;
                case SUPPLY_TYPE:
                    String label;
                    if (jobEquip.isNewSale()) {
                        label = EquipListFilterController.SupplyType.SUPPLIED.toString();
                    } else if (!jobEquip.isReplacement()) {
                        label = EquipListFilterController.SupplyType.EXISTING.toString();
                    } else {
                        label = EquipListFilterController.SupplyType.REPLACEMENTS.toString();
                    }
                    this.title = label;
                    break;
                default:
                    this.title = "";
            }
        }

        @Override
        public int getGroupType() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getGroupView(Activity context, boolean isExpanded,
                                 View convertView) {
            View view = convertView;
            // A recycled view is reused only if it carries a GroupViewHolder; otherwise the header
            // layout is inflated and tagged.
            if (view == null || !(view.getTag() instanceof GroupViewHolder)) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.equipment_group_header, null);
                view.setTag(new GroupViewHolder(view));
            }

            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            holder.title.setText(this.title);
            holder.done.setText(getDone());

            return view;
        }

        @Override
        public boolean isChildSelectable() {
            return true;
        }

        /**
         * Beans where isOS is true count as not done, and all others count as done.
         */
        public void incrementCount(JobEquipTableBean bean) {
            if (bean.isOS()) {
                notDoneCount++;
            } else {
                doneCount++;
            }
        }

        public String getTitle() {
            return title;
        }

        /**
         * Formats done over total; for example, 3 done and 2 not done gives "3 / 5".
         */
        public String getDone() {
            return doneCount + " / " + (notDoneCount + doneCount);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }

            EquipmentGroupHeader rhs = (EquipmentGroupHeader) obj;
            return new EqualsBuilder()
                    .append(this.getTitle(), rhs.getTitle())
                    .isEquals();
        }

        /**
         * Consistent with equals, since both read only the title.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(19, 47)
                    .append(this.getTitle())
                    .toHashCode();
        }
    }


    /**
     * An inner class, so it uses the adapter's inflater, matchedSearchIds and storeData. Its parts
     * are loaded only in the constructor, so they are re-read only when initialise builds new
     * children.
     */
    public class EquipmentListChild implements ExpandableListChild {
        private JobEquipTableBean detail;
        private EquipTableBean equip;
        private ArrayList<JobEquipPartTableBean> parts;
        private boolean showCat = false;

        /**
         * Create a new {@link EquipmentListChild} based on the detail bean
         *
         * @param detail the equipment detail bean {@link JobEquipTableBean}.
         */
        public EquipmentListChild(JobEquipTableBean detail) {
            this.detail = detail;
            this.equip = detail.getEquipment();
            this.parts = JobEquipPartTableBean.getEquipmentParts(detail.getJobEquipID());
        }

        public void setShowCat(boolean value) {
            this.showCat = value;
        }

        public JobEquipTableBean getEquipmentDetail() {
            return detail;
        }

        @Override
        public int getChildType() {
            return 1;
        }

        /**
         * Binds every field of the row on each call. Visibility is set in both branches because a
         * recycled row keeps whatever the previous bean left on it.
         */
        @Override
        public View getChildView(Activity context, View convertView,
                                 int childPosition, boolean isLastChild) {
            View row = convertView;
            /*
             * The convert view may be passed to us if it it being reused by android or has been created
             * if it is null then we need to create the view and set the tag for it.
             */
            if (row == null) {
                // A new row is inflated and tagged only when none is offered. A recycled row
                // without a holder gets one just below.
                row = inflater.inflate(R.layout.jobequipmentitem, null);
                row.setTag(new JobEquipViewHolder(row));
            }

            JobEquipViewHolder holder = (JobEquipViewHolder) row.getTag();

            if (holder == null) {
                holder = new JobEquipViewHolder(row);
                row.setTag(holder);
            }

            // The inner layout colour shows the equipment condition: salmon when out of action,
            // yellow when it needs work, white otherwise. The outer row drawable shows the search
            // match.
            if (detail.getEquipment().getCondition() == EquipTableBean.EquipCondition.OUT_OF_ACTION) {
                holder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.salmon));
            } else if (detail.getEquipment().getCondition() == EquipTableBean.EquipCondition.NEEDS_WORK) {
                holder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
            } else {
                holder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            }

            if (matchedSearchIds.contains(detail.getJobEquipID())) {
                row.setBackgroundDrawable(searchMatchColour);
            } else {
                row.setBackgroundDrawable(normalColour);
            }

            holder.makeModel.setText(equip.getMakeModel().getMakeModel());

            boolean partWarning = false;
            // Part warnings are checked only when isOS is false. Each part builds a store key from
            // stock header, stock state and store id, using store id -1 when the part has none.
            // The first key found in storeData sets the warning and ends the loop.
            if (!detail.isOS()) {

                for (JobEquipPartTableBean part : parts) { //TODO: FIX THIS MASS!!!
                    //Query for store data.
                    RemoteStoreItem storeItem = new RemoteStoreItem();
                    storeItem.stockHeaderID = part.getStockLine().getStockHeaderID().longValue();
                    storeItem.stockState = part.getStockLine().getStockState().getId();
                    storeItem.storeID = ObjectUtils.defaultIfNull(part.getStoreID(), -1).longValue();
                    partWarning = storeData.contains(storeItem);
                    if (partWarning) {
                        //We have a part warning break.
                        break;
                    }
                }
            }

            // Drawable id 0 means no icon, so each bind either adds the warning drawable or
            // removes it.
            holder.makeModel.setCompoundDrawablesWithIntrinsicBounds(partWarning ? R.drawable.ic_warning_amber_18dp : 0, 0, 0, 0);
            holder.status.setText(detail.getValueForStatusLiteral());
            holder.cts.setText(equip.getMakeModel().getEquipCts());
            // The service type name is shown only when a service type id is set.
            holder.svcType.setText(detail.getSvcTypeID() == null ? "" : detail.getServiceType().getName());

            if (StringUtils.isBlank(equip.getSerialNo())) {
                holder.serialNum.setText("");
            } else {
                holder.serialNum.setText(context.getString(R.string.sNo, equip.getSerialNo()));
            }

            holder.equip.setText(context.getString(R.string.ourNo, equip.getEquip()));

            // The customer and location row hides only when both the site id and the location are
            // blank. Within that row, the customer number hides on its own.
            if (StringUtils.isBlank(equip.getSiteEquipID()) && StringUtils.isBlank(equip.getLocation().getLocation())) {
                holder.custLocationRow.setVisibility(View.GONE);
            } else {
                holder.custLocationRow.setVisibility(View.VISIBLE);

                if (StringUtils.isBlank(detail.getEquipment().getSiteEquipID())) {
                    holder.custNum.setVisibility(View.GONE);
                } else {
                    holder.custNum.setVisibility(View.VISIBLE);
                    holder.custNum.setText(context.getString(R.string.custNo, detail.getEquipment().getSiteEquipID()));
                }

                holder.location.setText(StringUtils.isBlank(equip.getLocation().getLocation()) ? "" : equip.getLocation().getLocation());
            }

            // The retired message is built first because the reason check below compares against
            // it.
            String retiredMsg;
            if (detail.getReplacement() != null) {
                retiredMsg = context.getString(R.string.equipmentRetiredReplaced, detail.getReplacement().getEquipment().getEquip());
            } else {
                retiredMsg = context.getString(R.string.equipmentRetired);
            }

            // The reason row is reset to hidden on each bind and shows only for NOT_DONE items. It
            // stays hidden when retired equipment's reason is just the retired message, which the
            // retired row already shows.
            holder.reasonRow.setVisibility(View.GONE);
            if (JobEquipStatus.NOT_DONE.equals(detail.getStatus())) {
                if (!detail.isEquipRetired() || !retiredMsg.equals(detail.getReasonNotDone())) {
                    holder.reasonRow.setVisibility(View.VISIBLE);
                    holder.reasonNotDone.setText(detail.getReasonNotDone());
                }
            }

            // Looks up, on each bind, a bean on this job that this equipment replaced. A new sale
            // takes precedence over retirement, and the replacement text is reached only when that
            // lookup is non-null.
            JobEquipTableBean replacementFor = JobEquipTableBean.getReplacedInstance(detail.getJobID(), detail.getEquipID());
            if (detail.isEquipRetired() || replacementFor != null || detail.isNewSale()) {
                holder.retiredRow.setVisibility(View.VISIBLE);

                if (detail.isNewSale()) {
                    holder.retiredMsg.setText(context.getString(R.string.newSale));
                } else {
                    if (detail.isEquipRetired()) {
                        holder.retiredMsg.setText(retiredMsg);
                    } else {
                        holder.retiredMsg.setText(context.getString(R.string.equipmentReplacementForRetired,
                                replacementFor.getEquipment().getEquip()));
                    }
                }
            } else {
                holder.retiredRow.setVisibility(View.GONE);
            }
            // Shows the selection mark from the bean flag that refresh sets.
            holder.selected.setVisibility(detail.isSelected() ? View.VISIBLE
                    : View.INVISIBLE);


            // The further work text and notes are set even when their rows are hidden.
            if (detail.isFurtherWorkRequired()) {
                holder.furtherWorkRow.setVisibility(View.VISIBLE);
            } else {
                holder.furtherWorkRow.setVisibility(View.GONE);
            }
            holder.furtherWork.setText(detail.getFurtherWorkDescription());

            if (StringUtils.isBlank(detail.getNotes())) {
                holder.notesRow.setVisibility(View.GONE);
            } else {
                holder.notesRow.setVisibility(View.VISIBLE);
            }
            holder.notes.setText(detail.getNotes());

            return row;
        }
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById; one is created per
     * inflated row.
     */
    private class JobEquipViewHolder {
        View parentLayout;
        TextView makeModel;
        TextView status;
        TextView cts;
        TextView svcType;
        TextView serialNum;
        TextView equip;
        TableRow custLocationRow;
        TextView custNum;
        TextView location;
        TableRow reasonRow;
        TextView reasonNotDone;
        TableRow retiredRow;
        TextView retiredMsg;
        TableRow furtherWorkRow;
        TextView furtherWork;
        TableRow notesRow;
        TextView notes;
        View selected;

        public JobEquipViewHolder(View row) {
            this.parentLayout = row.findViewById(R.id.jobEquipmentItem);
            this.makeModel = (TextView) row.findViewById(R.id.makeModel);
            this.status = (TextView) row.findViewById(R.id.status);
            this.cts = (TextView) row.findViewById(R.id.CTS);
            this.svcType = (TextView) row.findViewById(R.id.svcType);
            this.serialNum = (TextView) row.findViewById(R.id.serialNum);
            this.equip = (TextView) row.findViewById(R.id.equip);
            this.custLocationRow = (TableRow) row.findViewById(R.id.custLocationRow);
            this.custNum = (TextView) row.findViewById(R.id.custNum);
            this.location = (TextView) row.findViewById(R.id.location);
            this.reasonRow = (TableRow) row.findViewById(R.id.reasonRow);
            this.reasonNotDone = (TextView) row.findViewById(R.id.reasonNotDone);
            this.retiredRow = (TableRow) row.findViewById(R.id.retiredRow);
            this.retiredMsg = (TextView) row.findViewById(R.id.retiredMsg);
            this.furtherWorkRow = (TableRow) row.findViewById(R.id.furtherworkRow);
            this.furtherWork = (TextView) row.findViewById(R.id.furtherwork);
            this.notesRow = (TableRow) row.findViewById(R.id.notesRow);
            this.notes = (TextView) row.findViewById(R.id.notes);
            this.selected = row.findViewById(R.id.select);
        }
    }

    /**
     * Static because it needs nothing from the adapter. It is tagged on header rows so
     * getGroupView can tell them apart from child rows.
     */
    static class GroupViewHolder {
        public TextView title;
        public TextView done;

        public GroupViewHolder(View row) {
            this.title = (TextView) row.findViewById(R.id.groupTitle);
            this.done = (TextView) row.findViewById(R.id.done);
        }
    }

}
