package uk.co.cytarix.android.activities.jobs.displaybeans;

import java.io.Serializable;

/**
 * Base interface for display beans. These are used as backers for ListView items rendered to the screen.
 */
public interface DisplayBean extends Serializable
{

}
