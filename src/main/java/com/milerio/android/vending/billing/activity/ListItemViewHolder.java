package com.milerio.android.vending.billing.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the components of a ListView item.
 */
class ListItemViewHolder{

    ImageView  iconView;
    TextView   nameView;
    TextView   priceView;
    TextView   typeView;
    TextView   statusView;
    TextView   detailView;
    TextView   actionView;
}
