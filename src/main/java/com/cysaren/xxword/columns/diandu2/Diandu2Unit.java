/*
 * Lists the current book's units that support this reading mode and marks each one's access level.
 * When the view is created, it makes sure the book's unit directory exists. It then either shows
 * the units in MainApp.cachedSettings.pages or, if that list is null or empty, shows a waiting
 * popup and queries all units with request code 100. The reply replaces the cached pages, and
 * showUnits filters them, numbers them and sets their display name and userType before handing
 * them to the list adapter. bindUnitBadge turns userType into a lock overlay and a visibility for
 * the tvFree label.
 */
package com.cysaren.xxword.columns.diandu2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.focus.AppHelper;

public class Diandu2Unit extends BaseFragment {

	public String unitDir;

	public ListView unitList;

	public Diandu2Unit() {
		super();
	}

	/**
	 * A userType of 0 or below blends the locked icon into the unit icon; 1 to 99 also shows
	 * tvFree, while 100 and above show the plain icon without it.
	 */
	public static void bindUnitBadge(Diandu2Unit uf, Bitmap icon, int user_type, ImageView badge, LinearLayout panel) {
		Resources res = uf.getResources();
		int sizeIcon = res.getDimensionPixelSize(R.dimen.App_size_dp60);
		if (user_type <= 0) {
			Bitmap press = AppHelper.createIconBitmap(uf.activity, R.drawable.ic_locked, sizeIcon, sizeIcon, false);
			AppHelper.createIconBitmap(uf.activity, R.drawable.ic_square, sizeIcon, sizeIcon, false);
			icon = AppHelper.blendLogoFaded(icon, press);
		}
		badge.setImageBitmap(icon);

		TextView overlay = panel.findViewById(R.id.tvFree);
		if (overlay != null) {
			if ((user_type > 0) && (user_type < 100)) {
				overlay.setVisibility(View.VISIBLE);
			} else {
				overlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageName = "Diandu2Unit";
		return inflater.inflate(R.layout.fragment_diandu2unit,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.setTitleTexts(MainApp.cachedSettings.bookName, "课文点读");
		unitList = rootView.findViewById(R.id.lvUnitlist);
		unitDir = MainApp.filesPath + "/book" +
				MainApp.cachedSettings.bookId + "/unit/";
		File up = new File(unitDir);
		if (!up.exists())
		{
			if (!up.mkdirs())
				return;
		}
		// Null or empty cached pages both trigger a fresh query.
		if (MainApp.cachedSettings.pages == null || MainApp.cachedSettings.pages.size() <= 0) {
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
				int mode = 100;
				// Request code 100 must match the check in onServerResponse.
				NetworkTask requester = new NetworkTask(activity);
				requester.queryAllUnits(String.valueOf(mode));
			}
		} else {
			showUnits();
		}
	}

	public final void showUnits() {
		// set index, fullName and userType of each unit
		if (MainApp.cachedSettings.pages.size() > 0) {
			ArrayList<BookInfo.UnitInfo> units = new ArrayList<>();
			for (int unitIndex = 0; unitIndex < MainApp.cachedSettings.pages.size(); unitIndex++) {
				BookInfo.UnitInfo mui = MainApp.cachedSettings.pages.get(unitIndex);
				// _index is the position in the list being scanned, so on the first pass kept
				// units keep their unfiltered positions. Once pages holds only the filtered units,
				// a later call renumbers them; for example, kept units 1 and 3 become 0 and 1.
				mui._index = unitIndex;
				int is_diandu2 = mui.is_diandu2;
				if (is_diandu2 > 0) {
					// The title is appended only when it differs from the name, so name Unit 1
					// with title Animals gives Unit 1 Animals.
					if (!mui.unittitle.equals(mui.unitname))
						mui.fullName = mui.unitname + " " + mui.unittitle;
					else
						mui.fullName = mui.unitname;

					// check user's entitlement
					if (MainApp.adDisabled)
						mui.userType = 102;
					else if (MainApp.cachedSettings.expired)
						mui.userType = 101;
					else {
						// With no override, is_diandu2 1 gives userType 1 (shown with tvFree) and
						// 2 gives 0 (shown locked); the 102 and 101 overrides show neither.
						mui.userType = 2 - is_diandu2;
					}

					units.add(mui);
				}
			}

			// Replaces the global page list with only the qualifying units, which the adapter and
			// later calls then see.
			MainApp.cachedSettings.pages = units;
			UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), units);
			unitList.setAdapter(adapter);
			UnitItemClickListener itemClick = new UnitItemClickListener(this, 5);
			unitList.setOnItemClickListener(itemClick);
		} else {
			Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onServerResponse(int requestCode, String responseCode, JSONArray data, String msg) {
		// A null payload leaves pages unchanged, but the popup is still dismissed.
		if (requestCode == 100) {
			if (data != null) {
				// process response data
				Gson gson = new Gson();
				ArrayList<BookInfo.UnitInfo> rv = gson.fromJson(data.toString(),
						new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
						}.getType());
				MainApp.cachedSettings.pages = rv;

				showUnits();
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

		// If the view is destroyed before the reply, the popup closes here. Nulling the field
		// keeps onServerResponse from dismissing it again.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
			loadingPopup = null;
		}
	}
}
