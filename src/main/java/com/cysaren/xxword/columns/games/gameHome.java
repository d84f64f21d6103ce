/*
 * Shows two game entries, and their click listeners are attached only once game parameters are
 * present in MainApp.cachedSettings. When paramsLoaded is false, a request tagged with funcid 121
 * is sent through NetworkTask. The response handler stores six integers, sets the flag and
 * attaches HomeClickListener modes 0 and 1. When the flag is already true, the listeners are
 * attached at once. Until then, tapping an entry does nothing.
 */
package com.cysaren.xxword.columns.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.game.ui.HomeClickListener;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 游戏主页面
 * 包含连连看和拼字游戏两个选项
 * 游戏参数从服务器获取
 */
public class gameHome extends BaseFragment {

    // 游戏选项布局
    public LinearLayout linkLinkLayout;
    public LinearLayout crossWordLayout;

    /**
     * 创建视图
     * 加载游戏主页布局
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "GameHome";
        return inflater.inflate(R.layout.fragment_gamehome, container, false);
    }

    /**
     * 视图创建完成处理
     * 初始化界面控件，设置游戏选项点击事件
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "单词游戏");

        // 查找布局控件
        linkLinkLayout = rootView.findViewById(R.id.llLinkLink);
        crossWordLayout = rootView.findViewById(R.id.llCrossWord);
        ImageView linkPic = rootView.findViewById(R.id.ivLinkLink);
        ImageView crossPic = rootView.findViewById(R.id.ivCrossword);

        // 请求服务器获取游戏参数
        if (!MainApp.cachedSettings.paramsLoaded) {
            NetworkTask request = new NetworkTask(activity);
            // 121 is the same number onServerResponse compares reqID against, so the two must stay
            // in step.
            String funcid = String.valueOf(121);
            HashMap<String, String> params = new HashMap<>();
            params.put("funcid", funcid);
            request.buildRequest(params);
            request.taskType = 1;
            request.url = "https://app.wordgame.example/v3/game/gamepara";
            request.executeOnExecutor(NetworkTask.cachedExecutor);
        } else {
            // 设置游戏选项点击监听器
            linkLinkLayout.setOnClickListener(new HomeClickListener(this,0));
            crossWordLayout.setOnClickListener(new HomeClickListener(this,1));
        }

        // 设置游戏图标
        linkPic.setImageResource(R.drawable.pic_link);
        crossPic.setImageResource(R.drawable.pic_cross);
    }

    /**
     * JSON结果回调
     * 处理服务器返回的游戏参数
     *
     * @param reqID 请求ID
     * @param rspID 响应ID
     * @param jmsg JSON数组数据
     * @param msg 消息字符串
     */
    @Override
    public final void onServerResponse(int reqID, String rspID, JSONArray jmsg, String msg) {
        if (reqID == 121) {
            if (jmsg != null && jmsg.length() > 0) {
                // Positions 0 to 5 of the first inner array fill the six settings in order, and
                // optInt supplies the default when a position is missing or not numeric. For
                // example, [30, 90] gives 30 and 90 for the link game and defaults 120, 95, 70 and
                // 98 for the rest.
                JSONArray json = jmsg.optJSONArray(0);

                // 解析游戏参数
                MainApp.cachedSettings.linkTimeLimit = json.optInt(0, 60);
                MainApp.cachedSettings.linkPassScore = json.optInt(1, 95);
                MainApp.cachedSettings.crossTimeLimit = json.optInt(2, 120);
                MainApp.cachedSettings.crossPassScore = json.optInt(3, 95);
                MainApp.cachedSettings.linkBonus = json.optInt(4, 70);
                MainApp.cachedSettings.crossBonus = json.optInt(5, 98);
                // The flag is set only after a non-empty response is parsed. A null or empty reply
                // leaves it false, so the next time the view is created the request is sent again.
                MainApp.cachedSettings.paramsLoaded = true;

                // 设置游戏选项点击监听器
                linkLinkLayout.setOnClickListener(new HomeClickListener(this,0));
                crossWordLayout.setOnClickListener(new HomeClickListener(this,1));
            }
        }
    }
}
