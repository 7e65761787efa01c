/*
 * Builds a grouped equipment list for a CustomerSignOff activity from one session's completed
 * job-equipment rows. initialise runs once and sorts each row into done, supplied, replaced or not
 * done. It flattens them into an ordered groups list and a children map keyed by group. Done,
 * supplied and replaced rows collapse into one EquipmentSummary per category and type, whose
 * children are the single rows with their detail handlers. Each not-done row is a group of its own
 * with no children. Every group kind reports its own view type index from groupTypes, so a
 * recycled view reaching a group's getGroupView comes from that group's layout and carries the
 * matching holder in its tag.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * groups, children and groupTypes are filled only by initialise, which the constructor runs once.
 */
public class ExpandableEquipmentListAdapter extends BaseExpandableListAdapter {

    /**
     * Kinds of group view; their int indices are handed out in groupTypes in order of first use,
     * so they need not match the enum ordinals.
     */
    private enum GroupType {
        GROUP_HEADER,
        DONE_SUMMARY,
        LEFT_SUMMARY
    }

    /**
     * Groups in display order; an index here is the group position the list view passes in, and
     * after initialise it holds at least one entry.
     */
    private ArrayList<EquipmentGroup> groups = new ArrayList<>();
    /**
     * Child rows per group, found by equals: initialise gives every group it adds an entry, empty
     * for headers and not-done items, so lookups by group never miss.
     */
    private HashMap<EquipmentGroup, ArrayList<EquipmentChild>> children = new HashMap<>();
    /**
     * Maps each group kind in use to a view type index from 0 to size minus 1; its size is the
     * type count reported to the list view.
     */
    private HashMap<GroupType, Integer> groupTypes = new HashMap<>();

    private CustomerSignOff context;
    private CustomerSignOff.CustSignOffStateData state;
    private SessionsTableBean currentSession;
    private JobTableBean job;

    /**
     * The whole list is built here, so state.session must already be set, because initialise reads
     * its job and session IDs straight away.
     */
    public ExpandableEquipmentListAdapter(CustomerSignOff context, CustomerSignOff.CustSignOffStateData state) {
        this.context = context;
        this.state = state;
        initialise();
    }

    private void initialise() {
        // Completed equipment
        // AND not done
        ArrayList<EquipmentItem> notDoneEquipment = new ArrayList<>();

        // Per section, the summary list holds one entry per category and type, while the map holds
        // the single rows under each summary.
        HashMap<EquipmentSummary, ArrayList<EquipmentChild>> doneEquipment = new HashMap<>();
        HashMap<EquipmentSummary, ArrayList<EquipmentChild>> replacedEquipment = new HashMap<>();
        HashMap<EquipmentSummary, ArrayList<EquipmentChild>> suppliedEquipment = new HashMap<>();
        ArrayList<EquipmentSummary> doneSummaries = new ArrayList<>();
        ArrayList<EquipmentSummary> replacedSummaries = new ArrayList<>();
        ArrayList<EquipmentSummary> suppliedSummaries = new ArrayList<>();

        // The header type always takes index 0, since every path below adds at least one header.
        int groupTypeCount = 0;
        groupTypes.put(GroupType.GROUP_HEADER, groupTypeCount++);

        // Get session and job
        currentSession = state.session;
        job = JobTableBean.getInstance(currentSession.getJobID());

        // Get completed jobequip rows
        for (JobEquipTableBean je : JobEquipTableBean.getCompletedEquipment(job.getJobID().intValue(), currentSession.getSessionId().intValue(), state.consolidate)) {

            EquipTableBean equip = je.getEquipment();
            MakeModelTableBean make = equip.getMakeModel();

            // Order of tests matters: a NOT_DONE row never counts as replaced or supplied, and a
            // retired row with no parts falls through to supplied or done.
            if (JobEquipStatus.NOT_DONE.equals(je.getStatus())) {
                notDoneEquipment.add(new EquipmentItem(je, null));
            } else if (je.isEquipRetired() && je.getParts().size() > 0) {
                addToGroup(new EquipmentSummary(make, SummaryType.RETIRED), je, replacedSummaries, replacedEquipment);
            } else if (je.isNewSale()) {
                addToGroup(new EquipmentSummary(make, SummaryType.SUPPLIED), je, suppliedSummaries, suppliedEquipment);
            } else {
                addToGroup(new EquipmentSummary(make, SummaryType.DONE), je, doneSummaries, doneEquipment);
            }
        }
        // Sections appear in fixed order whatever the row order: completed, supplied, replaced,
        // then not done. For example, done rows A/X, A/X and A/Y plus one not-done row give
        // [completed header, A/X qty 2, A/Y qty 1, not-done header, item], with type indices
        // header 0, summary 1, not-done 2.
        int position = 0;
        if (doneSummaries.size() > 0) {
            // All three summary sections share one DONE_SUMMARY index, so only the first non-empty
            // section registers it.
            groupTypes.put(GroupType.DONE_SUMMARY, groupTypeCount++);
            position = addData(R.string.equipmentCompleted, position, false, doneSummaries, doneEquipment);
        }
        if (suppliedSummaries.size() > 0) {
            if (!groupTypes.containsKey(GroupType.DONE_SUMMARY)) groupTypes.put(GroupType.DONE_SUMMARY, groupTypeCount++);
            position = addData(R.string.equipmentSupplied, position, false, suppliedSummaries, suppliedEquipment);
        }
        if (replacedSummaries.size() > 0) {
            if (!groupTypes.containsKey(GroupType.DONE_SUMMARY)) groupTypes.put(GroupType.DONE_SUMMARY, groupTypeCount++);
            addData(R.string.equipmentReplaced, position, false, replacedSummaries, replacedEquipment);
        }
        if (notDoneEquipment.size() > 0) {
            groupTypes.put(GroupType.LEFT_SUMMARY, groupTypeCount++);
            // Second-line index 1 shows the other ViewSwitcher child from the summary section
            // headers, which pass 0.
            EquipmentGroupHeader hdr = new EquipmentGroupHeader(context.getString(R.string.equipmentNotDone), 1, false);
            groups.add(hdr);
            // Not-done rows stay one per group in query order, unsorted, each with an empty child
            // list so nothing shows beneath them.
            groups.addAll(notDoneEquipment);
            children.put(hdr, new ArrayList<EquipmentChild>());
            for (EquipmentItem ei : notDoneEquipment) {
                children.put(ei, new ArrayList<EquipmentChild>());
            }
        }
        // With no rows at all, a single placeholder header keeps groups non-empty for hasData; its
        // empty flag hides both title and second line.
        if (groups.isEmpty()) {
            EquipmentGroupHeader hdr = new EquipmentGroupHeader(context.getString(R.string.noEquipDealtWith), 0, true);
            groups.add(hdr);
            children.put(hdr, new ArrayList<EquipmentChild>());
        }
    }

    /**
     * Appends one section: a header with an empty child list, then the summaries sorted by
     * compareTo, each mapped to its row list from details. Within one section only category and
     * type differ, so they decide the order. Returns pos plus the rows added; for example, pos 0
     * with 2 summaries gives 3.
     */
    private int addData(int title, int pos, boolean isEmpty, ArrayList<EquipmentSummary> summaries, HashMap<EquipmentSummary, ArrayList<EquipmentChild>> details) {
        Collections.sort(summaries);
        EquipmentGroupHeader hdr = new EquipmentGroupHeader(context.getString(title), 0, isEmpty);
        groups.add(hdr);
        groups.addAll(summaries);
        children.put(hdr, new ArrayList<EquipmentChild>());
        for (EquipmentSummary s : summaries) {
            children.put(s, details.get(s));
        }
        return pos + summaries.size() + 1;
    }

    /**
     * Merges by equals: if an equal summary (same section, category and type) is already listed,
     * its categoryCount rises and the new instance is only used as a lookup key. For example, a
     * second A/X done row turns count 1 into 2. Because categoryCount is outside equals and
     * hashCode, that key still finds the existing row list, and each row gets its own
     * EquipmentItem.
     */
    private void addToGroup(EquipmentSummary summary, JobEquipTableBean je, ArrayList<EquipmentSummary> summaryList, HashMap<EquipmentSummary, ArrayList<EquipmentChild>> equipmentList) {
        if (summaryList.contains(summary)) {
            for (EquipmentSummary s : summaryList) {
                if (summary.equals(s)) s.categoryCount++;
            }
        } else {
            summaryList.add(summary);
        }
        if (!equipmentList.containsKey(summary)) {
            equipmentList.put(summary, new ArrayList<EquipmentChild>());
        }
        // A fresh detail handler per row loads that row's data inside the EquipmentItem
        // constructor, so loading happens once at build time.
        equipmentList.get(summary).add(new EquipmentItem(je, new EquipmentDetailHandler(context, state)));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group object first, then its child list; a header or not-done item has an
        // empty list, so any child position there is out of range.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Delegates to the group, so headers, summaries and not-done items each recycle only views
        // of their own layout.
        return groups.get(groupPosition).getGroupType();
    }

    /**
     * True only for groups with children, which after initialise means summaries: headers and
     * not-done items have empty lists, and each summary holds at least the row that created it.
     */
    public boolean isDoneItem(int groupPosition) {
        EquipmentGroup eg = groups.get(groupPosition);
        if (children.containsKey(eg)) {
            return children.get(eg).size() > 0;
        }
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // Counts the group kinds present, e.g. 2 when only headers and not-done items exist; every
        // getGroupType value is below it because indices run up from 0.
        return groupTypes.keySet().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position itself, so an id is unique only within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EquipmentChild eq = children.get(groups.get(groupPosition)).get(childPosition);
        return eq.getChildView(context, convertView, childPosition, isLastChild);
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
        // The group position itself; groups does not change after construction.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EquipmentGroup eq = groups.get(groupPosition);
        View view = eq.getGroupView(context, isExpanded, convertView);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Headers answer false; summaries and items answer true.
        return groups.get(groupPosition).isChildSelectable();
    }

    /**
     * Contract for every entry in groups: its view type, its layout binding, child selectability
     * and whether it is the empty-list placeholder.
     */
    private interface EquipmentGroup {
        boolean isEmpty();

        int getGroupType();

        View getGroupView(Activity context, boolean isExpanded, View convertView);

        boolean isChildSelectable();
    }


    /**
     * A row shown beneath a summary; in this adapter only EquipmentItem implements it.
     */
    interface EquipmentChild {
        int getChildType();

        View getChildView(Activity context, View convertView, int childPosition, boolean isLastChild);
    }

    public boolean hasData() {
        // Only the placeholder header built when no rows exist reports empty, and it is then the
        // sole group, so checking the first entry is enough.
        return !groups.get(0).isEmpty();
    }

    /**
     * Section title row; position is the ViewSwitcher child index shown under the title, not a
     * place in the list.
     */
    private class EquipmentGroupHeader implements EquipmentGroup {

        private String header;
        private int position;
        private boolean isEmpty;

        public EquipmentGroupHeader(String header, int position, boolean isEmpty) {
            this.header = header;
            this.position = position;
            this.isEmpty = isEmpty;
        }

        @Override
        public int getGroupType() {
            return groupTypes.get(GroupType.GROUP_HEADER);
        }

        @Override
        public boolean isEmpty() {
            return isEmpty;
        }

        @Override
        public View getGroupView(Activity context, boolean iaExpanded, View convertView) {
            // A null convertView means nothing to recycle; the holder goes in the tag so later
            // binds skip findViewById.
            View view = convertView;
            if (view == null) {
                LayoutInflater inf = context.getLayoutInflater();
                view = inf.inflate(R.layout.equipment_separator, null);
                view.setTag(new GroupViewHolder(view));
            }
            GroupViewHolder grp = (GroupViewHolder) view.getTag();
            // Both branches set visibility, since a recycled view may come from the hidden
            // placeholder or from a visible header.
            if (isEmpty) {
                grp.title.setVisibility(View.GONE);
                grp.secondLine.setVisibility(View.GONE);
            } else {
                grp.title.setVisibility(View.VISIBLE);
                grp.title.setText(header);
                grp.secondLine.setVisibility(View.VISIBLE);
                grp.secondLine.setDisplayedChild(position);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable() {
            return false;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).append("HDR", header).append("POS", position).append("IS_EMPTY", isEmpty).toString();
        }
    }

    static class GroupViewHolder {
        TextView title, qty;
        ViewSwitcher secondLine;

        public GroupViewHolder(View row) {
            title = (TextView) row.findViewById(android.R.id.text1);
            qty = (TextView) row.findViewById(android.R.id.text2);
            secondLine = (ViewSwitcher) row.findViewById(R.id.sh_switcher);
        }
    }

    private enum SummaryType {
        DONE, RETIRED, SUPPLIED
    }

    /**
     * One collapsible row per section, category and type; categoryCount starts at 1 for the first
     * row and rises once per merged row, so it matches the size of its child list.
     */
    class EquipmentSummary implements EquipmentGroup, Comparable<EquipmentSummary> {
        private String cat, type;
        private SummaryType summaryType;
        public int categoryCount = 1;

        /**
         * Category and type are read once here, so equality stays fixed while the instance is a
         * HashMap key.
         */
        public EquipmentSummary(MakeModelTableBean model, SummaryType type) {
            cat = model.getEquipCat();
            this.type = model.getEquipType().getEquipType();
            this.summaryType = type;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        public int getGroupType() {
            // Present whenever a summary exists, because initialise registers DONE_SUMMARY before
            // adding the first one.
            return groupTypes.get(GroupType.DONE_SUMMARY);
        }

        public String getEquipCat() {
            return cat;
        }

        public String getEquipType() {
            return type;
        }

        @Override
        public View getGroupView(Activity context, boolean isExpanded, View convertView) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inf = context.getLayoutInflater();
                view = inf.inflate(R.layout.equipment_summary, null);
                view.setTag(new SummaryHolder(view));
            }
            SummaryHolder summ = (SummaryHolder) view.getTag();
            // Shows category and type joined by a slash, with the merged row count beside it.
            summ.category.setText(cat + "/" + type);

            summ.qty.setText(Integer.toString(categoryCount));

            Resources res = context.getResources();
            // Icon and separators follow the expanded state: collapsed shows bottomLineLong,
            // expanded shows bottomLineShort. Both are set on every bind, so a recycled row keeps
            // no stale state.
            Drawable indicator = res.getDrawable(isExpanded ? R.drawable.expander_ic_maximized : R.drawable.expander_ic_minimized);
            summ.category.setCompoundDrawablesWithIntrinsicBounds(indicator, null, null, null);

            summ.separator1.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            summ.separator2.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            return view;

        }

        @Override
        public boolean isChildSelectable() {
            return true;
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
            EquipmentSummary rhs = (EquipmentSummary) obj;
            return new EqualsBuilder().
                    append(summaryType, rhs.summaryType).
                    append(getEquipCat(), rhs.getEquipCat()).
                    append(getEquipType(), rhs.getEquipType()).
                    isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(11, 31).
                    append(summaryType).
                    append(getEquipCat()).
                    append(getEquipType()).
                    toHashCode();
        }

        @Override
        public int compareTo(EquipmentSummary another) {
            return new CompareToBuilder().
                    append(summaryType, another.summaryType).
                    append(getEquipCat(), another.getEquipCat()).
                    append(getEquipType(), another.getEquipType()).
                    toComparison();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).append("CAT", cat).append("TYPE", type).append("QTY", categoryCount).toString();
        }

    }

    static class SummaryHolder {
        TextView category, qty;
        View separator1, separator2;

        public SummaryHolder(View row) {
            category = (TextView) row.findViewById(R.id.category);
            qty = (TextView) row.findViewById(R.id.qty);
            separator1 = row.findViewById(R.id.bottomLineLong);
            separator2 = row.findViewById(R.id.bottomLineShort);
        }
    }

    /**
     * Plays two roles: a not-done group built without a handler, and a child row under a summary
     * whose handler supplies the detail area.
     */
    private class EquipmentItem implements EquipmentGroup, EquipmentChild {
        private EquipTableBean equip;
        private JobEquipTableBean je;
        private EquipmentDetailHandler handler;

        public EquipmentItem(JobEquipTableBean je, EquipmentDetailHandler handler) {
            this.je = je;
            this.equip = je.getEquipment();
            this.handler = handler;
            // Details load eagerly here, once per row, rather than on each bind.
            if (handler != null) handler.loadData(je);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getChildType() {
            return -1;
        }

        public int getGroupType() {
            // Only not-done items are placed in groups, and LEFT_SUMMARY is registered before the
            // first is added.
            return groupTypes.get(GroupType.LEFT_SUMMARY);
        }

        @Override
        public View getGroupView(Activity context, boolean isExpanded, View convertView) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.equipment_not_done_row, null);
                view.setTag(new EquipmentHolder(view));
            }
            EquipmentHolder e = (EquipmentHolder) view.getTag();
            e.ref.setText(equip.getEquip());
            e.makemodel.setText(equip.getMakeModel().getMakeModel());
            e.category.setText(equip.getMakeModel().getEquipCat() + "/" + equip.getMakeModel().getEquipType());
            e.reason.setText(je.getReasonNotDone());
            e.serial.setText(StringUtils.defaultString(equip.getSerialNo()));
            e.location.setText(StringUtils.defaultString(equip.getLocation().getLocation()));
            return view;
        }

        @Override
        public View getChildView(Activity context, View convertView, int childPosition, boolean isLast) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.equipment_done_row, null);
                view.setTag(new EquipmentHolder(view));
            }
            // subheader1 shows only above a section's first child and bottomLine only under its
            // last; both are reset on each bind because the view may be recycled from another
            // position.
            view.findViewById(R.id.subheader1).setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.bottomLine).setVisibility(isLast ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.pricetitle)).setText(context.getString(R.string.price) + " " + SettingsTableManager.getBaseCurrencySymbol());

            EquipmentHolder e = (EquipmentHolder) view.getTag();
            e.ref.setText(equip.getEquip());
            e.makemodel.setText(equip.getMakeModel().getMakeModel());
            e.serial.setText(equip.getSerialNo());
            String location = equip.getLocation().getLocation();
            // The location row hides when the location is null, empty or only whitespace.
            e.locationRow.setVisibility(StringUtils.isNotBlank(location) ? View.VISIBLE : View.GONE);
            e.location.setText(location);

            // Add the details
            handler.addDetails(view, true);
            return view;
        }

        @Override
        public boolean isChildSelectable() {
            return true;
        }

    }

    /**
     * Holder shared by the not-done and done row layouts; each view is looked up once per inflated
     * row and then reused through the tag.
     */
    static class EquipmentHolder {
        TextView ref;
        TextView makemodel;
        TextView category;
        TextView serial;
        TextView location;
        View reasonRow;
        View locationRow;
        TextView reason;
        View details;

        public EquipmentHolder(View row) {
            ref = (TextView) row.findViewById(R.id.ref1);
            makemodel = (TextView) row.findViewById(R.id.makemodel);
            category = (TextView) row.findViewById(R.id.category);
            serial = (TextView) row.findViewById(R.id.serialno);
            location = (TextView) row.findViewById(R.id.location);
            reasonRow = row.findViewById(R.id.reasonRow);
            locationRow = row.findViewById(R.id.lowerdetail);
            reason = (TextView) row.findViewById(R.id.reasonNotDone);
            details = row.findViewById(R.id.jobDetailsItem);
        }
    }

}
