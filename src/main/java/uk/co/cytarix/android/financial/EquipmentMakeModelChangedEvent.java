package uk.co.cytarix.android.financial;

import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;

/**
 * Fires when one of the links to a piece of equipment changes, a link can be the to the equipment
 * type, make, model etc. etc. The calculator handling it reprices any unallocated job equipment attached
 * to the equipment. 
 * 
 *
 */
public class EquipmentMakeModelChangedEvent extends AbstractPriceEvent implements PriceEvent<EquipTableBean>
{
	private EquipTableBean equip ;
	
	/**
	 * The equipment whose type, make or model link changed. All its outstanding job equipment is
	 * repriced from it.
	 */
	public EquipmentMakeModelChangedEvent(EquipTableBean equip)
	{
		this.equip = equip ;
	}

	@Override
	public EquipTableBean getContext() {
		return equip ;
	}

}
