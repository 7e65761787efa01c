package uk.co.cytarix.android.financial;

/**
 *	Defines the types of Tax system that this classes and its helpers implement. 
 */
public enum TaxSystem {

	/** United Kingdom and Eire Tax system.*/
	UkEire (1),
	/** Eire two-thirds Tax system. */
	EireTwoThirds (2),
	/** United States Tax System. */
	US (3);
	
	/** Id for the Tax system type */
	int id;
	
	/**
	 * Standard constructor
	 */
	private TaxSystem (final int id) {
		this.id = id;
	}
	
	/** Get the Id */
	public int getId () {
		return id;
	}
	
	/**
	 * Create from an id.
	 */
	public static TaxSystem fromId (final int id) {
		// Relies on declaration order: 1 gives UkEire and 3 gives US. Any other id throws
		// ArrayIndexOutOfBoundsException.
		return TaxSystem.values()[id - 1];
		
	}
}
