/*
 * Shows the video list of the cached last unit, loading it from the server unless the shared list
 * already has rows and no refresh is flagged. A load shows a waiting popup, replaces the list and
 * sends a funcid 105 request; onServerResponse, for code 105, turns each reply row into a map,
 * sets needRefresh to false and fills the list view. The list lives on the shared unit object
 * rather than in the fragment, and the popup is dismissed by either the 105 reply or
 * onDestroyView.
 */
package com.cysaren.xxword.columns.video;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.util.MiscHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.ganhuo.LockViewBinder;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class favoriteList extends BaseFragment {
	/**
	 * Taken from cachedSettings.lastUnit when the fragment is built; it holds a reference, so the
	 * rows added here stay on that shared object.
	 */
	public final BookInfo.UnitInfo unitInfo;
	public ListView sectionList;
	public TextView tipsText;
	public favoriteList() {
		unitInfo = MainApp.cachedSettings.lastUnit;
	}

	public final void showSections() {
		// Each "from" key must match a key put into the row maps in onServerResponse, or its view
		// stays unbound.
		SimpleAdapter adapter = new SimpleAdapter(this.activity, unitInfo.m_videolist, R.layout.item_videosection, new String[] { "UserType", "VideoName", "SubName" }, new int[] { R.id.rlSection, R.id.tvSectionName, R.id.tvSubName });
		adapter.setViewBinder(new LockViewBinder(3));
		sectionList.setAdapter(adapter);
		sectionList.setOnItemClickListener(new UnitItemClickListener(this,26));
	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageName = "FavoriteList";
		return inflater.inflate(R.layout.fragment_videolist, container, false);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Setting the field to null lets a late onServerResponse skip the dismiss.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
			loadingPopup = null;
		}
	}


	@Override
	public final void onServerResponse(int i, String Message, JSONArray js, String str) {
		// Other codes are ignored, which leaves the waiting popup showing.
		if (i == 105) {
			// The tips view is shown first and hidden again only if the list ends up with at least
			// one row.
			tipsText.setVisibility(View.VISIBLE);
			if (js != null) {
				// The reply is positional: [book id, page index, total items, page count, row
				// array].
				int bookID = js.optInt(0, 0);
				int pageIndex = js.optInt(1, 20);
				int totalVideoItem = js.optInt(2, 0);
				int pageCount = js.optInt(3, 0);
				JSONArray videoList = js.optJSONArray(4);
				if (videoList != null) {
					// Both counts must be positive, otherwise the rows are skipped even when the
					// array has entries.
					if (totalVideoItem > 0 && pageCount > 0) {
						for (int j = 0;j< videoList.length();j++){
							JSONArray item = videoList.optJSONArray(j);
							int videoID = item.optInt(0, 0);
							String videoName = item.optString(1, "");
							String fileName = item.optString(2, "");
							String fileURL = item.optString(3, "");
							int mediaType = item.optInt(4, 0);
							String script = item.optString(5, "");
							int part = item.optInt(6, 0);
							String subName = item.optString(7, "");
							String addTime = item.optString(8, "");
							// Precedence: 102 when ads are disabled, else 101 when the settings
							// are expired, else 1 for rows before freecount and 0 after; with
							// freecount 3, rows 0 to 2 get 1 and row 3 gets 0.
							int userType = 0;
							if (MainApp.adDisabled) {
								userType = 102;
							} else {
								if (MainApp.cachedSettings.expired) {
									userType = 101;
								} else {
									if (j < this.unitInfo.freecount) {
										userType = 1;
									}
								}
							}
							HashMap<String, Object> map = new HashMap();
							map.put("VideoID", videoID);
							map.put("VideoName", videoName);
							map.put("SubName", subName);
							map.put("FileName", fileName);
							map.put("FileURL", fileURL);
							map.put("MediaType", mediaType);
							map.put("UserType", userType);
							map.put("Script", script);
							map.put("Part", part);
							map.put("AddTime", addTime);
							this.unitInfo.m_videolist.add(map);
						}
						// Cleared whenever both counts were positive, even if no row was added.
						MainApp.cachedSettings.needRefresh = false;
						if (this.unitInfo.m_videolist.size() > 0) {
							tipsText.setVisibility(View.GONE);
							showSections();
						}

					}
				}
			}

			// Runs for every 105 reply, including one with a null array.
			if (loadingPopup != null) {
				loadingPopup.dismiss();
				loadingPopup = null;
			}
		}

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.setTitleTexts(null,unitInfo.unitname);
		sectionList = rootView.findViewById(R.id.lvSectionlist);
		tipsText = rootView.findViewById(R.id.tvTips);
		tipsText.setVisibility(View.GONE);
		if (unitInfo.m_videolist!=null){
			// Reuse path: returns before any popup or request is made.
			if (unitInfo.m_videolist.size()> 0 && !MainApp.cachedSettings.needRefresh ){
				showSections();
				return;
			}
		}
		loadingPopup = new PopupWindow();
		// -2 is WRAP_CONTENT for both sides.
		loadingPopup.setHeight(-2);
		loadingPopup.setWidth(-2);
		loadingPopup.setFocusable(true);
		View contentView = View.inflate(this.getActivity(), R.layout.popwindow_waiting, null);
		loadingPopup.setContentView(contentView);
		loadingPopup.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		if (unitInfo.m_videolist != null) {
			unitInfo.m_videolist.clear();
			unitInfo.m_videolist.trimToSize();
			unitInfo.m_videolist = null;
		}
		unitInfo.m_videolist = new ArrayList();
		// The page counter on the cached last unit is reset to 1 before each load.
		MainApp.cachedSettings.lastUnit.StudyingPage = 1;

		NetworkTask softmgr = new NetworkTask(this.activity);
		// The 105 code that onServerResponse handles is the funcid sent here.
		HashMap<String, String> localMap = MiscHelper.singletonMap("funcid", String.valueOf(105));
		localMap.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
		localMap.put("pageindex", "0");
		localMap.put("pagesize", "0");
		softmgr.buildRequest(localMap);
		softmgr.taskType =1;
		softmgr.url = "https://app.vendor.example/v3/userdata/videobook";
		String[] arrayOfStr = new String[0];
		softmgr.executeOnExecutor(NetworkTask.cachedExecutor, arrayOfStr);
	}

}
