/*
 * Builds each row of the billing product list from a ProductRecord and picks one of two row
 * layouts by the record's type ordinal: ordinal 1 shows a store purchase record, ordinal 2 a
 * license record, and any other ordinal leaves the row untouched. A row is inflated once and then
 * recycled, with its child views cached in a ListItemViewHolder stored as the view's tag. A
 * recycled row may have shown the other kind of record, so each branch resets the texts, colors,
 * visibility, background and enabled state it uses. applyTextColor colors the four plain text
 * fields, and the status and link fields are colored separately.
 */
package com.milerio.android.vending.billing.activity;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.vending.billing.LicenseInfo;
import com.milerio.android.vending.billing.ProductRecord;
import com.milerio.android.vending.billing.PurchaseRecord;

import java.text.DateFormat;

class IabItemAdapter extends ArrayAdapter<ProductRecord> {

	/**
	 * The layout id is handed to ArrayAdapter, but getView inflates the row itself. The item list
	 * starts empty.
	 */
	IabItemAdapter(Context context) {
		super(context, R.layout.commons_activity_iab_list_item);
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		View myView = item;
		// A new row is inflated and its child views looked up once. A recycled row reuses the
		// holder from its tag, so findViewById runs only when a row is first created.
		if (myView == null) {
			myView = LayoutInflater.from(getContext()).inflate(R.layout.commons_activity_iab_list_item, parent, false);

			// setPadding takes pixels, so this spacing is not scaled by screen density.
			myView.setPadding(10, 10, 10, 10);

			ListItemViewHolder viewHolder = new ListItemViewHolder();
			viewHolder.nameView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_txtTitle);
			viewHolder.priceView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_txtDescription);
			viewHolder.statusView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_txtPrice);
			viewHolder.iconView = (ImageView) myView.findViewById(R.id.commons_billing_iabitem_iconPrice);
			viewHolder.detailView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_txtItemType);
			viewHolder.typeView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_tvPurchased);
			viewHolder.actionView = (TextView) myView.findViewById(R.id.commons_billing_iabitem_tvLinkMilerio);
			// Without this movement method, the HTML link set into actionView in the license
			// branch would render but not respond to taps.
			viewHolder.actionView.setMovementMethod(LinkMovementMethod.getInstance());

			myView.setTag(viewHolder);
		}
		Context context = getContext();
		ProductRecord productRecord = getItem(position);
		// A null item returns the row as it was inflated or last bound.
		if (productRecord != null) {
			LicenseInfo moasInfo = null;
			PurchaseRecord skuDetails = null;
			String typeString = "";
			switch (productRecord.getType().ordinal()) {
			case 1:
				skuDetails = productRecord.getPurchase();
				if (skuDetails != null) {
					ListItemViewHolder viewHolder = (ListItemViewHolder) myView.getTag();
					String title = skuDetails.getTitle();
					if (title != null) {
						// Only the part before the first '(' is kept, and nothing is trimmed. For
						// example, "Pro pack (App)" shows as "Pro pack " with its trailing space,
						// and a title without '(' is shown whole.
						int bi = title.indexOf('(');
						if (bi >= 0) {
							title = title.substring(0, bi);
						}
					}
					// As bound from the ids above, priceView shows the description and statusView
					// shows the price.
					viewHolder.nameView.setText(title);
					viewHolder.priceView.setText(skuDetails.getDescription());
					viewHolder.statusView.setText(skuDetails.getPrice());

					String purchasedString;
					// Kind ordinal 0 uses the in-app strings and ordinal 1 the subscription
					// strings, and the purchased label is upper-cased with the default locale. Any
					// other kind clears both labels.
					switch (skuDetails.getKind().ordinal()) {
					case 0:
						typeString = context.getString(R.string.commons_billing_iab_purchase_type_inapp);
						purchasedString = context.getString(R.string.commons_billing_iab_purchase_type_inapp_purchased).toUpperCase();
						break;
					case 1:
						typeString = context.getString(R.string.commons_billing_iab_purchase_type_subscription);
						purchasedString = context.getString(R.string.commons_billing_iab_purchase_type_subscription_subscribed).toUpperCase();
						break;
					default:
						typeString = "";
						purchasedString = "";
						break;
					}
					viewHolder.detailView.setText(typeString);
					viewHolder.typeView.setText(purchasedString);
					// Hidden here because a recycled row may still show the link made visible in
					// the license branch.
					viewHolder.actionView.setVisibility(View.GONE);

					boolean isAcknowledged = skuDetails.isAcknowledged();
					int textColor = 0;
					// An acknowledged purchase gets the tinted check icon, the primary background
					// and text color, and a visible purchased label in the check-mark color.
					// Otherwise the icon and label are hidden and the secondary colors apply.
					if (isAcknowledged) {
						viewHolder.iconView.setVisibility(View.VISIBLE);
						viewHolder.iconView.setImageResource(R.drawable.btn_check_buttonless_on);
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color);
						viewHolder.iconView.setColorFilter(textColor);
						myView.setBackgroundResource(R.color.commons_inapp_billing_primary_textBackground_color);
						viewHolder.typeView.setVisibility(View.VISIBLE);
						viewHolder.typeView.setTextColor(textColor);
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color);
						applyTextColor(viewHolder, textColor);
					} else {
						viewHolder.iconView.setVisibility(View.GONE);
						myView.setBackgroundResource(R.color.commons_inapp_billing_secondary_textBackground_color);
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_secondary_text_color);
						applyTextColor(viewHolder, textColor);
						viewHolder.typeView.setVisibility(View.GONE);
					}
					myView.setEnabled(!isAcknowledged);
				}
				break;
			case 2:
				moasInfo = productRecord.getLicense();
				if (moasInfo != null) {
					Context ctx = getContext();
					ListItemViewHolder viewHolder = (ListItemViewHolder) myView.getTag();
					String title = context.getString(R.string.commons_billing_iab_moas_purchase_title);
					// Expiration is a millisecond timestamp, as DateFormat.format and the
					// subtraction from currentTimeMillis below both need. The date text uses the
					// default locale's date style.
					long expiryTime = moasInfo.getExpiration();
					// the shown date lies 15 days before the expiry time
					String expiryTimeStr = DateFormat.getDateInstance().format(expiryTime - 1296000000L);
					viewHolder.nameView.setText(title);
					viewHolder.priceView.setText(context.getString(R.string.commons_billing_iab_moas_purchase_description));
					// Cleared so that a recycled row does not keep a purchase price in this field.
					viewHolder.statusView.setText("");
					String check = "---";
					// Source ordinals 3, 1 and 2 pick the manual, license-file and activation-file
					// strings. Any other source keeps the "---" placeholder.
					switch (moasInfo.getSource().ordinal()) {
					case 3:
						check = context.getString(R.string.commons_billing_iab_moas_purchase_type_manual);
						break;
					case 1:
						check = context.getString(R.string.commons_billing_iab_moas_purchase_type_licensefile);
						break;
					case 2:
						check = context.getString(R.string.commons_billing_iab_moas_purchase_type_activationfile);
						break;
					default:
						break;
					}
					viewHolder.detailView.setText(check);
					// check is reused for the status label. Ordinals without a case, including 0,
					// show "--".
					switch (moasInfo.getStatus().ordinal()) {
					case 3:
						check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_invalid);
						break;
					case 1:
						check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_cannotbechecked);
						break;
					case 5:
						check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_expired, expiryTimeStr);
						break;
					case 2:
						check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_validating);
						break;
					case 4:
						// Remaining days are rounded up. With 36 hours left, ediv is 1 and emod is
						// 12 hours, so 2 days are shown; exactly 48 hours gives 2 with no
						// rounding.
						long esecs = expiryTime - System.currentTimeMillis();
						long ediv = esecs / DateUtils.DAY_IN_MILLIS;
						long emod = esecs % DateUtils.DAY_IN_MILLIS;
						long expiresDays = emod != 0 ? ediv + 1 : ediv;
						check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_nearly_expired, expiresDays);
						break;
					case 6:
						// The limit comes from the other LicenseInfo class, which is named in full
						// because the imported LicenseInfo is a different type. An expiry at or
						// past the limit is shown as unlimited instead of as a date.
						if (expiryTime >= com.milerio.android.license.LicenseInfo.MAX_EXPIRY_TIME) {
							check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_valid_unlimited);
						} else {
							check = ctx.getString(R.string.commons_billing_iab_moas_purchase_state_valid, expiryTimeStr);
						}
						break;
					default:
						check = "--";
						break;
					}
					viewHolder.typeView.setText(check);
					// The link text is set for every license row, but it is shown only for the
					// states chosen below.
					viewHolder.actionView.setText(Html.fromHtml((String) ctx.getText(R.string.commons_billing_iab_moas_purchase_state_link_milerio)));
					boolean visible;
					// Only status ordinals 5 and 4 reveal the link; above, these are labelled with
					// the expired and nearly-expired strings.
					switch (moasInfo.getStatus().ordinal()) {
					case 5:
					case 4:
						visible = true;
						break;
					default:
						visible = false;
					}
					viewHolder.actionView.setVisibility(visible ? View.VISIBLE : View.GONE);
					int textColor;
					// Ordinals 5, 3 and 1 use the error color, 4 and 2 the warning color, 6 the
					// check-mark color, and any other ordinal the primary text color. The same
					// value colors both the link and the status label.
					switch (moasInfo.getStatus().ordinal()) {
					case 5:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
						break;
					case 3:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
						break;
					case 4:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_warning);
						break;
					case 2:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_warning);
						break;
					case 6:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color);
						break;
					case 1:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
						break;
					default:
						textColor = context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color);
						break;
					}
					viewHolder.actionView.setTextColor(textColor);
					viewHolder.actionView.setLinkTextColor(textColor);
					// Unlike the purchase branch, the status label stays visible when the license
					// is not valid, so states such as expired or invalid remain readable.
					boolean isAcknowledged = moasInfo.isValid();
					if (isAcknowledged) {
						viewHolder.iconView.setVisibility(View.VISIBLE);
						viewHolder.iconView.setImageResource(R.drawable.btn_check_buttonless_on);
						viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color));
						myView.setBackgroundResource(R.color.commons_inapp_billing_primary_textBackground_color);
						viewHolder.typeView.setVisibility(View.VISIBLE);
						viewHolder.typeView.setTextColor(textColor);
						applyTextColor(viewHolder, context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color));
					} else {
						viewHolder.iconView.setVisibility(View.GONE);
						myView.setBackgroundResource(R.color.commons_inapp_billing_secondary_textBackground_color);
						viewHolder.typeView.setTextColor(textColor);
						applyTextColor(viewHolder, context.getResources().getColor(R.color.commons_inapp_billing_secondary_text_color));
						viewHolder.typeView.setVisibility(View.VISIBLE);
					}
					// Valid licenses are disabled and other license rows enabled, the same rule as
					// for acknowledged purchase rows.
					myView.setEnabled(!isAcknowledged);
				}
				break;
			default:
				break;
			}
		}
		return myView;
	}

	/**
	 * typeView and actionView are left out because their colors depend on the row's state and are
	 * set by the caller.
	 */
	private void applyTextColor(ListItemViewHolder viewHolder, int textColor) {
		viewHolder.nameView.setTextColor(textColor);
		viewHolder.priceView.setTextColor(textColor);
		viewHolder.detailView.setTextColor(textColor);
		viewHolder.statusView.setTextColor(textColor);
	}
}
