/*
 * Shows one tab of an agent's friend list. onCreateView reads the tab index from the fragment
 * arguments and the logged-in uid from the "login" preferences, then binds an adapter to an empty
 * list and posts a request. On a "200" response, Gson turns the JSON data array into beans. Each
 * bean is flattened into a string map with keys such as friendName and imageUrl, and the adapter
 * is refreshed. The list shared with the adapter is cleared and refilled in place rather than
 * replaced, so the adapter keeps seeing the same object. A loading view is shown before the
 * request and hidden in onFinished.
 */
package com.zhy.sample.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.sample.R;
import com.zhy.sample.adapter.AgentFriendAdapter;
import com.zhy.sample.bean.AgentFriendBean;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AgentFriendTabFragment extends Fragment {

    private ListView listView;
    private List<Map<String, String>> friendList;
    private AgentFriendAdapter adapter;
    /**
     * Logged-in user id, or an empty string if none is stored; it is sent as the "id" body
     * parameter.
     */
    String uid ;
    /**
     * Zero-based tab position from the "index" argument; it is sent to the server as state
     * index+1.
     */
    private int tabIndex;

    private LoadingDialog loadingDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle; if it has no "index" key, getInt
        // yields 0 and the first tab is loaded.
        tabIndex = getArguments().getInt("index");//对应fragment的页面
        View view = inflater.inflate(R.layout.fragment_agent_tab, container, false);

        listView = (ListView) view.findViewById(R.id.agent_fragment_listview);
        loadingDialog = (LoadingDialog) view.findViewById(R.id.agent_fragment_loading);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        setupAdapter();
        return view;
    }

    private void setupAdapter(){

        // The adapter holds this same list object, so the later clear and add calls on it change
        // what the adapter displays.
        friendList = new LinkedList<>();
        adapter = new AgentFriendAdapter(getContext(), friendList);
        listView.setAdapter(adapter);

        requestFriends();
    }

    private void requestFriends(){
        RequestParams params = new RequestParams("https://app-server.example/app.php/index/list_agent");
        //统一参数
        params.addHeader("head", "android");
        params.addBodyParameter("id", uid);
        // The server state is one-based: tab 0 sends "1" and tab 1 sends "2".
        params.addBodyParameter("state", (tabIndex + 1) + "");
        Log.i("TAG", "index" + tabIndex);
        // Shown here and hidden only in onFinished, which xUtils calls after success, error or
        // cancellation alike.
        loadingDialog.setVisibility(View.VISIBLE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String code = JsonUtils.extractCode(result);
                // Only code "200" updates the list. Any other code leaves the previous rows in
                // place and shows no message.
                if ("200".equals(code)){

                    Log.i("TAG", JsonUtils.extractData(result));
                    String data = JsonUtils.extractData(result);
                    Gson gson = new Gson();

                    // The anonymous TypeToken carries the generic type, so Gson builds
                    // AgentFriendBean elements rather than generic maps.
                    List<AgentFriendBean> dataList = gson.fromJson(data, new TypeToken<List<AgentFriendBean>>(){}.getType());

                    friendList.clear();
                    for (AgentFriendBean bean : dataList){
                        Map<String, String> map = new HashMap<>();
                        map.put("friendName", bean.getName());
                        // Example: age 28 and industry IT give "28·IT".
                        map.put("friendInfo", bean.getAge() + "·" + bean.getIndustry());
                        map.put("imageUrl", bean.getUser_img().matches("https?://.*") ? bean.getUser_img() : "http://" + bean.getUser_img());
                        // Every row of this tab carries the same one-based state value that was
                        // sent in the request.
                        map.put("payedState", (tabIndex + 1) + "");
                        map.put("payNumber", bean.getNumber());
                        friendList.add(map);
                    }

                    // The adapter is notified only when at least one row was added.
                    if (friendList.size() > 0)
                        adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG", "失败" + ex.getMessage());
                // x.app() supplies the application context, so the toast does not depend on the
                // fragment's own context.
                Toast.makeText(x.app(), "网络请求失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                Log.i("TAG", "取消" + cex.getMessage());
                Toast.makeText(x.app(), "网络请求取消！", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {

                Log.i("TAG", "网络请求结束");
                loadingDialog.setVisibility(View.GONE);
            }
        });
    }
}
