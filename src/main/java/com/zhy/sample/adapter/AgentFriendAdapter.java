package com.zhy.sample.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.sample.R;
import com.zhy.sample.utils.ImageUtils;

import java.util.List;
import java.util.Map;

//代理好友显示页面ListView适配器
public class AgentFriendAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> items;

    public AgentFriendAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AgentFriendHolder holder = null;
        if (view == null) {
            holder = new AgentFriendHolder();
            view = View.inflate(context, R.layout.list_item_agent_friends, null);
            holder.avatar = (ImageView) view.findViewById(R.id.agent_friend_pic);
            holder.nameView = (TextView) view.findViewById(R.id.agent_friend_name);
            holder.infoView = (TextView) view.findViewById(R.id.agent_friend_info);
            holder.payedView = (TextView) view.findViewById(R.id.agent_friend_payed);

            view.setTag(holder);
        } else {
            holder = (AgentFriendHolder) view.getTag();
        }

        holder.nameView.setText(items.get(i).get("friendName"));
        holder.infoView.setText(items.get(i).get("friendInfo"));
        holder.payedView.setText(items.get(i).get("payedState"));

        // 从网络加载头像
        ImageUtils.loadAvatar(holder.avatar, items.get(i).get("imageUrl").matches("https?://.*") ?
                items.get(i).get("imageUrl") : "http://" + items.get(i).get("imageUrl"));

        // Only a payedState of exactly "2" counts as paid; the label then shows payNumber in
        // parentheses, with colored text and an outlined background. Any other value, including
        // null, shows the unpaid label in gray. Background resource 0 clears a background left
        // over from a recycled paid row.
        if ("2".equals(items.get(i).get("payedState"))) {
            holder.payedView.setText("已支付(" + items.get(i).get("payNumber") + ")");
            holder.payedView.setTextColor(Color.parseColor("#3493dc"));
            holder.payedView.setBackgroundResource(R.drawable.hollow_blue_rectangle_shape);
        } else {
            holder.payedView.setText("未支付");
            holder.payedView.setTextColor(context.getResources().getColor(R.color.gray));
            holder.payedView.setBackgroundResource(0);
        }

        return view;
    }


    /**
     * Holds the four views found once per inflated row.
     */
    private final class AgentFriendHolder {
        ImageView avatar;
        TextView nameView;
        TextView infoView;
        TextView payedView;
    }
}
