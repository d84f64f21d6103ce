/*
 * Shows the sections of the unit held in MainApp.cachedSettings.lastUnit as a grid; that unit is
 * captured once at construction. When the view is created, it makes sure the book's section
 * directory exists. It then either shows the unit's cached section list or, if that list is null,
 * shows a waiting popup and sends request 112 for the unit's sections. The reply is parsed with
 * Gson into the unit's m_sectionlist, so later visits skip the request. The popup is closed by the
 * reply or by onDestroyView, whichever comes first.
 */
package com.cysaren.xxword.columns.diandu2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.userdata.SectionData;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.util.MiscHelper;

public class Diandu2Section extends BaseFragment {

	public final BookInfo.UnitInfo unitInfo;

	public String sectionDir;

	public AutoRowHeightGridView sectionGrid;

	public Diandu2Section() {
		super();
		unitInfo = MainApp.cachedSettings.lastUnit;
	}

	/**
	 * A non-null empty list shows a long toast instead of the grid; item taps go to a
	 * UnitItemClickListener created with 4.
	 */
	public final void showSections() {
		BookInfo.UnitInfo ci = unitInfo;
		if (ci.m_sectionlist.size() > 0) {
			UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), ci.m_sectionlist);
			sectionGrid.setAdapter(adapter);
			UnitItemClickListener itemClick = new UnitItemClickListener(this, 4);
			sectionGrid.setOnItemClickListener(itemClick);
		} else {
			Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageName = "Diandu2Section";
		return inflater.inflate(R.layout.fragment_diandu2section,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.setTitleTexts("课文点读", unitInfo.unitname);
		sectionGrid = rootView.findViewById(R.id.gvSectionlist);
		sectionDir = MainApp.filesPath + "/book" +
				MainApp.cachedSettings.bookId + "/section/";
		File sp = new File(sectionDir);
		// If the directory can neither be found nor created, the method returns before loading,
		// leaving the grid without an adapter.
		if (!sp.exists())
		{
			if (!sp.mkdirs())
				return;
		}
		// Only null triggers the request; an empty list skips it, and showSections then only shows
		// the toast.
		if (unitInfo.m_sectionlist == null) {
			{
				// init and show the popup window
				loadingPopup = new PopupWindow();
				loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				//设置PopupWindow是否能响应外部点击事件
				loadingPopup.setFocusable(true);
				//设置窗口内容布局Layout ,这里设置了PopupWindow的布局
				View initView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
				loadingPopup.setContentView(initView);
				//设置PopupWindow显示在某控件的什么位置，x,y设置偏移值
				loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

				// call management function
				int mode = 112;
				// Request code 112 must match the check in onServerResponse.
				NetworkTask requester = new NetworkTask(activity);
				// Parameters are the function id 112 and the id of the last selected unit.
				HashMap<String, String> args = MiscHelper.singletonMap("funcid", String.valueOf(mode));
				args.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
				String url = "https://api.backend.example/v3/diandu2/getddsection";
				requester.buildRequest(args);
				requester.taskType = 1;
				requester.url = url;
				requester.executeOnExecutor(NetworkTask.cachedExecutor);
			}
		} else {
			showSections();
		}
	}

	@Override
	public void onServerResponse(int requestCode, String responseCode, JSONArray data, String msg) {
		// Replies with any other request code are ignored.
		if (requestCode == 112) {
			// A null payload leaves m_sectionlist null, so no grid is shown and the next view
			// creation requests again; the popup is still dismissed below.
			if (data != null) {
				// process response data
				Gson gson = new Gson();
				ArrayList<SectionData> rv = gson.fromJson(data.toString(),
						new TypeToken<ArrayList<SectionData>>() {
						}.getType());
				unitInfo.m_sectionlist = rv;

				showSections();
			}
			if (loadingPopup != null) {
				loadingPopup.dismiss();
				loadingPopup = null;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// If the view is destroyed before the reply, the popup closes here. The field is nulled so
		// onServerResponse does not dismiss it again.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
			loadingPopup = null;
		}
	}
}
