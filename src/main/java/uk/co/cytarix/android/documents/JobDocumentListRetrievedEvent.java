/*
 * Event holding job document result beans; getItems returns the list field itself, so callers add
 * to it directly.
 */
package uk.co.cytarix.android.documents;

import java.util.ArrayList;
import java.util.List;

public class JobDocumentListRetrievedEvent extends DocumentListRetrievedEvent
{
    private ArrayList<JobGetDocumentsResultBean> items = new ArrayList<>();

    public JobDocumentListRetrievedEvent()
    {
    }

    public List<JobGetDocumentsResultBean> getItems()
    {
        return items;
    }
}
