/*
 * Adapts an ActivityComponentList to a ListView, where each row shows a component's icon, name and
 * package name. Until applyComponentList is called, the adapter reports count 0, null items and -1
 * for any lookup. Row views are inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.android.inputmethod.milerio.actionkey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.milerio.android.activitylist.ActivityComponentInfo;
import com.milerio.android.activitylist.ActivityComponentList;

class ComponentAdapter extends BaseAdapter
{
  private static class ViewHolder
  {
    ImageView ivLogo;
    TextView tvPackageName;
    TextView tvAppName;
  }

  private final Context m_ctx;
  private ActivityComponentList m_list;

  ComponentAdapter(Context ctx)
  {
    this.m_ctx = ctx;
    this.m_list = null;
  }

  /**
   * Reuses convertView when the list offers one. Only newly inflated views receive a ViewHolder,
   * so every view that reaches updateControls already carries one in its tag.
   */
  private View initList(View convertView, ViewGroup parent)
  {
    View view = convertView;

    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(this.m_ctx);
      view = inflater.inflate(R.layout.list_item_choose_app, parent, false);
      ViewHolder viewHlper = new ViewHolder();

      viewHlper.ivLogo = ((ImageView)view.findViewById(R.id.list_item_choose_app_ivLogo));
      viewHlper.tvAppName = ((TextView)view.findViewById(R.id.list_item_choose_app_tvAppName));
      viewHlper.tvPackageName = ((TextView)view.findViewById(R.id.list_item_choose_app_tvPackageName));
      view.setTag(viewHlper);
    }
    return view;
  }

  private void updateControls(View view, ActivityComponentInfo lh)
  {
    ViewHolder vh = (ViewHolder)view.getTag();
    vh.ivLogo.setImageDrawable(lh.getIcon());
    vh.tvAppName.setText(lh.getName());
    vh.tvPackageName.setText(lh.getPackageName());
  }

  /**
   * Replaces the list reference and notifies the ListView, so it redraws with the new count and
   * items.
   */
  void applyComponentList(ActivityComponentList list)
  {
    this.m_list = list;
    notifyDataSetChanged();
  }

  public int getCount()
  {
    return this.m_list == null ? 0 : this.m_list.size();
  }

  public Object getItem(int position)
  {
    return this.m_list == null ? null : this.m_list.getInfo(position);
  }

  public long getItemId(int position)
  {
    // The position serves as the id, so ids do not follow a component across applyComponentList
    // calls.
    return position;
  }

  int getPositionOfComponent(String compName)
  {
    return this.m_list == null ? -1 : this.m_list.indexOfKey(compName);
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = initList(convertView, parent);
    ActivityComponentInfo aci = (ActivityComponentInfo)getItem(position);
    updateControls(view, aci);
    return view;
  }
}
