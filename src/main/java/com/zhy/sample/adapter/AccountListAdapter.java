/*
 * Binds a list of Account items to ListView rows, each row showing an account's left and center
 * text. getView inflates a row layout only when no recycled view is passed in. It caches the row's
 * two TextViews in an AccountHolder stored as the view's tag, and rebinds both of them on every
 * call.
 */
package com.zhy.sample.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhy.sample.R;
import com.zhy.sample.bean.Account;

import java.util.List;

//账户安全界面的ListView适配器
public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private List<Account> accounts;

    public AccountListAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        AccountHolder holder = null;

        if (view == null) {
            holder = new AccountHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_account_safe, null);
            holder.leftView = (TextView) view.findViewById(R.id.list_item_left);
            holder.centerView = (TextView) view.findViewById(R.id.list_item_center);

            view.setTag(holder);

        } else {
            holder = (AccountHolder) view.getTag();
        }

        holder.leftView.setText(accounts.get(i).getLeft());

        // Only position 1, the second row, gets red center text. Every other row is set back to
        // black, because a recycled view may still carry the red color from an earlier bind.
        if (i == 1) {
            holder.centerView.setTextColor(Color.rgb(255, 0, 0));
            holder.centerView.setText(accounts.get(i).getCenter());
        } else {
            holder.centerView.setTextColor(Color.rgb(0, 0, 0));
            holder.centerView.setText(accounts.get(i).getCenter());
        }

        return view;
    }

    /**
     * Caches the row's two TextViews so that recycled rows skip findViewById lookups.
     */
    private class AccountHolder {
        private TextView leftView;
        private TextView centerView;
    }
}
