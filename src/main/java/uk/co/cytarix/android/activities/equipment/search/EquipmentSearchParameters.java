package uk.co.cytarix.android.activities.equipment.search;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;

/**
 * Bean to hold equipment search parameters
 */
public class EquipmentSearchParameters implements Serializable {
    /**
     * Limit applied to a new search. 0 is used for no limit.
     */
    public static final int DEFAULT_RECORD_LIMIT = 50;

    private static final long serialVersionUID = 1L;

    public MakeModelTableBean makeModel = new MakeModelTableBean();

    public Integer siteId = 0, jobId = 0, recordLimit = DEFAULT_RECORD_LIMIT;

    public boolean useWildcard = true;

    // job date
    public LocalDate jobDate;

    /**
     * Note these can be null, instead of empty but if used to build query need to ensure they are surrounded by
     * leading/trailing %
     */
    public String serialNo, equipNo, custEquipNo;

    /**
     * True when make, model, the three texts and the site are all empty. Null texts join as empty
     * and siteId 0 counts as no site, e.g. all null with siteId 0 gives "", so true.
     */
    public boolean queryWarning() {
        // also pass in site selection into this check
        return StringUtils.isEmpty(StringUtils.join(new String[] {makeModel.getMake(), makeModel.getModel(),
                serialNo, equipNo, custEquipNo, siteId == 0 ? StringUtils.EMPTY : siteId.toString()}));
    }

    /**
     * form field completed?
     */
    public boolean queryWarningScreenValues() {
        return StringUtils.isEmpty(StringUtils.join(new String[] {makeModel.getMake(), makeModel.getModel(),
                serialNo, equipNo, custEquipNo}));
    }

    /**
     * Was the number of results equal to the record limit specified?
     */
    public boolean wasSearchLimited(int resultSize) {
        // recordLimit is unboxed. A count equal to the limit may mean more rows exist.
        return resultSize == recordLimit;
    }
}
