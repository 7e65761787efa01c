/*
 * Empty base event with no fields; the job document event extends it.
 */
package uk.co.cytarix.android.documents;

public class DocumentListRetrievedEvent
{
}
