/*
 * Adapts one page of saved accounts to a grid, showing each account's name. The constructor copies
 * at most PAGE_SIZE entries from the full list, starting at page times PAGE_SIZE. The adapter
 * therefore holds only that slice, and adding to or removing from the source list later does not
 * change it.
 */
package com.zenlanor.gamecenter.sdk.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybet.platform.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class AccountGridViewAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 5;
    private Context mContext;
    private List<AccountInfo> mUserInfoList;

    public AccountGridViewAdapter(Context context, List<AccountInfo> list,
                                  int page) {
        this.mContext = context;
        this.mUserInfoList = new ArrayList<AccountInfo>();
        // Example: page 2 with 12 accounts gives index 10 and end 15, so entries 10 and 11 are
        // copied. A page past the end yields an empty adapter.
        int index = page * PAGE_SIZE;
        int end = PAGE_SIZE + index;

        // Copy only the accounts that belong to the requested page
        while ((index < list.size()) && (index < end)) {
            this.mUserInfoList.add(list.get(index));
            ++index;
        }
    }

    public List<AccountInfo> getData() {
        return this.mUserInfoList;
    }

    public int getCount() {
        return this.mUserInfoList.size();
    }

    public Object getItem(int position) {
        return this.mUserInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled row is reused as is and only a new row is inflated. The name view is looked
        // up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.cybet_history_account_item_2, null);
        }
        textView = (TextView) convertView.findViewById(R.id.account_name_tv);
        textView.setText(this.mUserInfoList.get(position).mAccountName);

        return convertView;
    }
}
