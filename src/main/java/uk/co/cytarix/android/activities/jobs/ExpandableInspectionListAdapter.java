/*
 * Builds the grouped inspection list shown by the CustomerSignOff activity. Outstanding
 * inspections are skipped, and the rest are split into a completed section followed by a not-done
 * section. Each section opens with a title group, followed by one group per inspection. An
 * inspection group's children are its details, sorted by category and then line order; not-done
 * inspections get no children. The constructor fills the group list and the group-to-children map
 * once, and after that the adapter callbacks only read them: they index groups by position and
 * look up children by the group object. Each group or child class draws its own row and reuses a
 * recycled view only when the view's tag holds that class's holder.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectCodeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectReasonNotDoneTableBean;
import uk.co.cytarix.utils.GUIUtils.ExpandableListChild;
import uk.co.cytarix.utils.GUIUtils.ExpandableListGroup;

public class ExpandableInspectionListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ExpandableInspectionListAdapter.class.getSimpleName();
    /**
     * Section title groups report type 0, inspection groups report 1 (done) or 2 (not done), and
     * every detail row reports INSPECTION_DETAIL as its child type.
     */
    private static final int GROUP_HEADER = 0;
    private static final int INSPECTION_DETAIL = 0;
    private static final int DONE_INSPECTIONS = 1;
    private static final int NOT_DONE_INSPECTIONS = 2;

    /**
     * Loaded once during class initialisation, so the application context must already exist when
     * this adapter class is first used; every inspection header row shares the two expander
     * drawables.
     */
    private static Resources res = ApplicationContext.getContext().getResources();
    private static Drawable minimised = res.getDrawable(R.drawable.expander_ic_minimized);
    private static Drawable maximised = res.getDrawable(R.drawable.expander_ic_maximized);

    /**
     * Created in initialise before any inspection details are sorted.
     */
    private Comparator<InspectionDetailsTableBean> detailComparator;
    private CustomerSignOff context;
    private ArrayList<ExpandableListGroup> groups = new ArrayList<ExpandableListGroup>();
    /**
     * Every group added to groups also gets an entry here, possibly an empty list. This lets
     * getChild, getChildrenCount and getChildView look up any valid group position without a null
     * check.
     */
    private HashMap<ExpandableListGroup, ArrayList<InspectionListChild>> children = new HashMap<ExpandableListGroup, ArrayList<InspectionListChild>>();
    private ArrayList<InspectionsTableBean> inspections;

    public ExpandableInspectionListAdapter(CustomerSignOff context, ArrayList<InspectionsTableBean> inspections) {
        this.context = context;
        this.inspections = inspections;
        initialise();
    }

    private String createCompareValue(int cat, int att) {
        return String.format("%1$09d", cat) + ':' + String.format("%1$09d", att);
    }

    private void initialise() {
        detailComparator = new Comparator<InspectionDetailsTableBean>() {

            @Override
            public int compare(InspectionDetailsTableBean lhs, InspectionDetailsTableBean rhs) {
                String lhString = createCompareValue(lhs.getSortCategoryOrder(), lhs.getSortLineOrder());
                String rhString = createCompareValue(rhs.getSortCategoryOrder(), rhs.getSortLineOrder());
                return lhString.compareTo(rhString);
            }
        };

        // Inspections are sorted into two buckets here; the order they arrive in is kept within
        // each bucket.
        ArrayList<InspectionsTableBean> completedInspections = new ArrayList<InspectionsTableBean>();
        ArrayList<InspectionsTableBean> notDoneInspections = new ArrayList<InspectionsTableBean>();

        for (InspectionsTableBean inspection : inspections) {
            // Outstanding is tested first, so an inspection that is outstanding never reaches
            // either bucket. Anything neither outstanding nor not-done counts as completed.
            if (inspection.isOutstanding()) {
                continue;
            } else if (inspection.isNotDone()) {
                notDoneInspections.add(inspection);
            } else {
                completedInspections.add(inspection);
            }
        }
        // The completed section is built first, so its groups come before the not-done groups in
        // the list.
        initialiseWithInspections(completedInspections, InspectionStatus.COMPLETED);
        initialiseWithInspections(notDoneInspections, InspectionStatus.NOT_DONE);
    }

    private void initialiseWithInspections(ArrayList<InspectionsTableBean> inspections, InspectionStatus status) {
        // An empty bucket produces nothing, not even a section title, so a list with only not-done
        // inspections starts directly with the not-done title.
        if (inspections.size() == 0) {
            return;
        }
        Log.d(TAG, "Initialising inspections");
        String title = " - " + status.getLiteral();
        // Set headings for items
        // Set up the parent
        InspectionGroupHeader hdr = new InspectionGroupHeader(context.getString(R.string.inspections) + title, GROUP_HEADER, false, 0);
        groups.add(hdr);
        children.put(hdr, new ArrayList<InspectionListChild>());
        for (InspectionsTableBean inspection : inspections) {
            ArrayList<InspectionListChild> detailChildren = new ArrayList<InspectionListChild>();
            // Sorts the bean's own detail list in place. getChildView relies on this order to
            // decide where category headings appear.
            Collections.sort(inspection.details, detailComparator);
            // Set up the inspection header
            InspectionHeader inspect = new InspectionHeader(inspection);
            groups.add(inspect);
            // Inspections in the not-done section keep the empty list created above, so those
            // groups have no expandable children.
            if (status != InspectionStatus.NOT_DONE) {
                Log.d(TAG, "Getting children for inspection " + inspection.getInspectID() + " - " + inspection.getInspectionStatus().name());
                for (InspectionDetailsTableBean detail : inspection.details) {
                    // Set up each detail
                    InspectionListChild inspectDetail = new InspectionListChild(detail);
                    detailChildren.add(inspectDetail);
                }
            }
            children.put(inspect, detailChildren);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the group by position, then its children through the map.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Children and groups use their list positions as IDs.
        return childPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groups.get(groupPosition).getGroupType();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupTypeCount()
     */
    @Override
    public int getGroupTypeCount() {
        // Counts the distinct type codes among the current groups, for example 2 when only
        // completed inspections exist (codes 0 and 1).
        HashSet<Integer> count = new HashSet<Integer>();
        for (ExpandableListGroup grp : groups) {
            count.add(grp.getGroupType());
        }
        return count.size();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return groups.get(groupPosition).isChildSelectable();
    }

    public boolean hasData() {
        // The first group, when any exists, is a section title built as not empty. So this is true
        // whenever at least one completed or not-done inspection was passed in.
        return !groups.isEmpty() && !groups.get(0).isEmpty();
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG, "Getting child view group pos = " + groupPosition + " child pos = " + childPosition);
        InspectionListChild currentChild = children.get(groups.get(groupPosition)).get(childPosition);
        InspectionDetailsTableBean detail = currentChild.getInspectionDetail();
        // A category heading appears on the first child and on any child whose category name
        // differs from the one before it. With categories A, A, B, headings show on positions 0
        // and 2 only.
        InspectionDetailsTableBean previous = childPosition > 0 ? children.get(groups.get(groupPosition)).get(childPosition - 1).getInspectionDetail() : null;
        currentChild.setShowCat(previous == null || !detail.getAttributeCatName().equals(previous.getAttributeCatName()));
        // The flag is stored on the child object and set just before each render, so the row
        // always reflects the current neighbour.
        return currentChild.getChildView(context, convertView, childPosition, isLastChild);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rendering is delegated to the group object, whose class decides the layout.
        ExpandableListGroup grp = groups.get(groupPosition);
        return grp.getGroupView(context, isExpanded, convertView);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseExpandableListAdapter#onGroupCollapsed(int)
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        Log.i(TAG, "collapsed group :" + groupPosition);
        super.onGroupCollapsed(groupPosition);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseExpandableListAdapter#onGroupExpanded(int)
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        Log.i(TAG, "expanded group :" + groupPosition);
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Caches the title view of a section title row in the view tag.
     */
    static class GroupViewHolder {
        TextView title;

        public GroupViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.inspectionTitle);
        }

    }

    /**
     * Caches the views of one inspection detail row.
     */
    private static class InspectionDetailHolder {
        TextView category;
        TextView attribute;
        TextView value;
        TextView notes;
        View bottomLine;

        public InspectionDetailHolder(View view) {
            category = (TextView) view.findViewById(R.id.categoryName);
            attribute = (TextView) view.findViewById(R.id.attribName);
            value = (TextView) view.findViewById(R.id.attribValue);
            notes = (TextView) view.findViewById(R.id.notes);
            bottomLine = view.findViewById(R.id.bottomLine);
        }

    }

    /**
     * Caches the views of one inspection header row.
     */
    private static class InspectionHolder {
        TextView inspectionNo;
        TextView type;
        TextView recommendation;
        TextView reasonNotDone;
        TextView serialNo;
        ImageView warning;
        ImageView indicator;

        public InspectionHolder(View view) {
            inspectionNo = (TextView) view.findViewById(R.id.inspectId);
            type = (TextView) view.findViewById(R.id.type);
            recommendation = (TextView) view.findViewById(R.id.recommendation);
            reasonNotDone = (TextView) view.findViewById(R.id.reasonnotdone);
            serialNo = (TextView) view.findViewById(R.id.serialno);
            warning = (ImageView) view.findViewById(R.id.warning);
            indicator = (ImageView) view.findViewById(R.id.indicator);
        }
    }

    /**
     * A group row for one inspection. Its group type is 2 when the inspection status is NOT_DONE
     * and 1 for every other status.
     */
    private static class InspectionHeader implements ExpandableListGroup {
        private InspectionsTableBean inspection;
        private int groupType;

        public InspectionHeader(InspectionsTableBean inspection) {
            this.inspection = inspection;
            switch (inspection.getInspectionStatus()) {
                case NOT_DONE:
                    groupType = ExpandableInspectionListAdapter.NOT_DONE_INSPECTIONS;
                    break;
                default:
                    groupType = ExpandableInspectionListAdapter.DONE_INSPECTIONS;
            }
        }

        @Override
        public int getGroupType() {
            return groupType;
        }

        @Override
        public boolean isEmpty() {
            return !inspection.isNotDone();
        }

        @Override
        public View getGroupView(Activity context, boolean isExpanded, View convertView) {
            View view = convertView;
            // A recycled view is reused only when it already holds an InspectionHolder, because
            // section title rows may be handed back here as convertView.
            if (view == null || !(view.getTag() instanceof InspectionHolder)) {
                view = context.getLayoutInflater().inflate(R.layout.inspection_header, null);
                view.setTag(new InspectionHolder(view));
            }
            InspectionHolder holder = (InspectionHolder) view.getTag();
            String idString;
            int id = inspection.getInspectID();
            // A negative inspection ID is shown as the TBC string, not a number.
            if (id < 0) {
                idString = context.getString(R.string.tbc);
            } else {
                idString = Integer.toString(id);
            }
            String type = inspection.template.getInspectTemplate();
            JobInfoTableBean jobInfo = JobInfoTableBean.getInstance(inspection.getJobID());
            // Cleared first so that a reused row never keeps a serial number from another
            // inspection; it stays empty when no equipment applies.
            holder.serialNo.setText(null);
            // On multi-equipment jobs, equipment lines are added only to inspections linked to a
            // job equipment record. Single-equipment jobs use the job's own equipment when there
            // is one.
            if (jobInfo.isMultiEquip()) {
                boolean isEquipInspection = inspection.getJobEquipID() != null;
                JobEquipTableBean jobEquip = isEquipInspection ? JobEquipTableBean.getInstance(inspection.getJobEquipID()) : new JobEquipTableBean();
                EquipTableBean equip = jobEquip.getEquipment();
                if (isEquipInspection) {
                    // StringUtils.join with several elements and no separator concatenates them,
                    // treating nulls as empty. So this gives "ID", a newline, then the equipment
                    // name, and the serial text likewise starts with a newline.
                    idString = StringUtils.join(idString, '\n', equip.getEquip());
                    type = StringUtils.join(type, '\n', ObjectUtils.defaultIfNull(equip.getMakeModel(), new MakeModelTableBean()).getMakeModel());
                    holder.serialNo.setText(StringUtils.join('\n', equip.getSerialNo()));
                }
            } else if (jobInfo.hasEquipment()) {
                EquipTableBean equip = jobInfo.getEquipment();
                idString = StringUtils.join(idString, '\n', equip.getEquip());
                // When the equipment has no make/model, or its name is null, a blank
                // MakeModelTableBean supplies the value instead.
                type = StringUtils.join(type, '\n', ObjectUtils.defaultIfNull(ObjectUtils.defaultIfNull(equip.getMakeModel(), new MakeModelTableBean()).getMakeModel(), new MakeModelTableBean().getMakeModel()));
                holder.serialNo.setText(StringUtils.join('\n', StringUtils.defaultString(equip.getSerialNo())));
            }
            holder.inspectionNo.setText(idString);
            holder.type.setText(type);
            // Recommendations count as present only when the text is non-null and non-empty.
            boolean hasRecommendations = StringUtils.isNotEmpty(inspection.getRecommendations());
            if (inspection.isNotDone()) {
                holder.warning.setVisibility(View.INVISIBLE);
            } else {
                // A pass with no recommendations shows no warning. A pass with recommendations
                // shows the warning icon, and a fail always shows the error indicator.
                holder.warning.setVisibility(inspection.isPass() && !hasRecommendations ? View.INVISIBLE : View.VISIBLE);
                holder.warning.setImageDrawable(inspection.isPass() ? res.getDrawable(R.drawable.warningicon) : res.getDrawable(R.drawable.indicator_input_error));
            }
            if (inspection.isNotDone()) {
                // The reason name is looked up by the inspection's reason-not-done ID and shown
                // only for not-done inspections.
                String reason = InspectReasonNotDoneTableBean.getInstance(inspection.getReasonNotDoneID()).getName();
                holder.reasonNotDone.setText(reason);
                holder.reasonNotDone.setVisibility(View.VISIBLE);
            } else {
                holder.reasonNotDone.setVisibility(View.GONE);
            }
            // Recommendations appear inside the header itself, and only while the group is
            // expanded.
            holder.recommendation.setVisibility(isExpanded && hasRecommendations ? View.VISIBLE : View.GONE);
            holder.recommendation.setText(inspection.getRecommendations());
            if (inspection.isNotDone()) {
                holder.indicator.setVisibility(View.INVISIBLE);
            } else if (!hasRecommendations && inspection.details.size() <= 0) {
                holder.indicator.setVisibility(View.INVISIBLE);
            } else {
                holder.indicator.setImageDrawable(isExpanded ? ExpandableInspectionListAdapter.maximised : ExpandableInspectionListAdapter.minimised);
                holder.indicator.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable() {
            return false;
        }

    }

    /**
     * A section title group. The position field is kept from the constructor, and the group type
     * comes from the last argument.
     */
    private static class InspectionGroupHeader implements ExpandableListGroup {
        private String header;
        private int position;
        private boolean isEmpty;
        private int groupType;

        public InspectionGroupHeader(String header, int childPosition, boolean isEmpty, int groupType) {
            this.header = header;
            position = childPosition;
            this.isEmpty = isEmpty;
            this.groupType = groupType;
        }

        @Override
        public int getGroupType() {
            return groupType;
        }

        @Override
        public boolean isEmpty() {
            return isEmpty;
        }

        @Override
        public View getGroupView(Activity context, boolean isExpanded, View convertView) {
            View view = convertView;
            // A recycled view is reused only when its tag is a GroupViewHolder, since inspection
            // header rows share the same pool.
            if (view == null || !(view.getTag() instanceof ExpandableInspectionListAdapter.GroupViewHolder)) {
                view = context.getLayoutInflater().inflate(R.layout.inspection_page_header, null);
                view.setTag(new GroupViewHolder(view));
            }
            GroupViewHolder grp = (GroupViewHolder) view.getTag();
            // An empty title group hides its text but still returns a row.
            if (isEmpty) {
                grp.title.setVisibility(View.GONE);
            } else {
                grp.title.setVisibility(View.VISIBLE);
                grp.title.setText(header);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable() {
            return false;
        }
    }

    /**
     * A detail row for one inspection detail. showCat is set by the adapter before each render.
     */
    private static class InspectionListChild implements ExpandableListChild {
        private boolean showCat = false;
        private InspectionDetailsTableBean detail;

        public InspectionListChild(InspectionDetailsTableBean detail) {
            this.detail = detail;
        }

        public void setShowCat(boolean value) {
            showCat = value;
        }

        public InspectionDetailsTableBean getInspectionDetail() {
            return detail;
        }

        @Override
        public int getChildType() {
            return ExpandableInspectionListAdapter.INSPECTION_DETAIL;
        }

        @Override
        public View getChildView(Activity context,
                                 View convertView,
                                 int childPosition,
                                 boolean isLastChild) {
            View view = convertView;
            // A recycled view is reused only when it already carries an InspectionDetailHolder.
            if (view == null || !(view.getTag() instanceof ExpandableInspectionListAdapter.InspectionDetailHolder)) {
                view = context.getLayoutInflater().inflate(R.layout.inspection_detail, null);
                view.setTag(new ExpandableInspectionListAdapter.InspectionDetailHolder(view));
            }
            ExpandableInspectionListAdapter.InspectionDetailHolder holder = (ExpandableInspectionListAdapter.InspectionDetailHolder) view.getTag();
            if (showCat) {
                holder.category.setVisibility(View.VISIBLE);
                holder.category.setText(detail.getAttributeCatName());
            } else {
                holder.category.setVisibility(View.GONE);
            }
            holder.attribute.setText(detail.getAttributeName());
            // Shows the code abbreviation, falling back to a blank InspectCodeTableBean's
            // abbreviation when the detail has no code.
            holder.value.setText(ObjectUtils.defaultIfNull(detail.getInspectCode(), new InspectCodeTableBean()).getInspectCodeAbbr());
            // Failed details are drawn in red, passed ones in black.
            holder.value.setTextColor(detail.isPass() ? res.getColor(R.color.black) : res.getColor(R.color.red));
            boolean hasNotes = StringUtils.isNotEmpty(detail.getNotes());
            // Notes are hidden when null or empty and only set when present.
            holder.notes.setVisibility(hasNotes ? View.VISIBLE : View.GONE);
            if (hasNotes) {
                holder.notes.setText(detail.getNotes());
            }
            // The last child gets the darker grey line, marking where the inspection's detail
            // block ends.
            holder.bottomLine.setBackgroundColor(isLastChild ? res.getColor(R.color.grey_mid) : res.getColor(R.color.grey_light));
            return view;
        }

    }
}
