/*
 * Supplies the list loader with the activity's sorted product list, keeping the activity it was
 * built with so getSortedProducts is called on each load.
 */
package com.milerio.android.vending.billing.activity;

import com.milerio.android.activity.utils.ListLoader;

import java.util.List;

/**
 * Loads the product list shown by {@link IabListActivity_Base}
 */
public class IabListDataAdapter extends ListLoader {

	IabListActivity_Base activity;

	IabListDataAdapter(IabListActivity_Base activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected List loadData() {
		return activity.getSortedProducts();
	}

}
