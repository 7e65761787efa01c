package uk.co.cytarix.android.tablebeans;

import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * Superclass for all data beans for dealing directly with SQL views.
 * 
 */
public abstract class ViewBean extends AbstractDatabaseBean {



}
