/*
 * Base for pages hosted by MainActivity. It inflates a layout chosen through setNavPara, registers
 * itself with the activity once its view exists, and routes three optional destinations through
 * the activity's navController. setNavPara must run before the view is created, because
 * onCreateView inflates the layout id it stores. A destination id of 0 makes the matching go
 * method do nothing.
 */
package com.cysaren.xxword.utilitis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cysaren.xxword.MainActivity;

import java.io.File;

import org.json.JSONArray;

public class BaseFragment extends Fragment {
	public View rootView;
	public MainActivity activity = null;
	public String pageName;
	private int m_id;
	public PopupWindow loadingPopup=null;
	/** Set once the view is destroyed, so late callbacks leave the page alone. */
	public boolean destroyed;

	private int m_selectbookid;
	private int m_gohomeid;
	private int m_gobuyid;

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(MainActivity)getActivity();

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// m_id stays 0 until setNavPara has run, so the layout id must be set before the fragment
		// is added.
		return inflater.inflate(this.m_id, container, false);
	}

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView=getView();
		destroyed = false;
		// Relies on activity set in onCreate; registers this fragment as the activity's current one
		// before it refreshes its menu items.
		activity.viewState=this;
		activity.backPressCount=0;
		activity.refreshBackMenuTitle();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyed = true;
	}

	/**
	 * Stores the page name, the layout to inflate and the three navigation destinations; pass 0
	 * for any destination the page does not offer.
	 */
	public void setNavPara(String name,int id,int selectbookid,int gohomeid,int gobuyid){
		pageName=name;
		m_id=id;
		m_selectbookid=selectbookid;
		m_gohomeid=gohomeid;
		m_gobuyid=gobuyid;
	}
	public void goHome() {
		if (m_gohomeid != 0) {
			activity.navController.navigate(m_gohomeid);
		}
	}
	public void goSelectBook() {
		if (m_selectbookid != 0) {
			activity.navController.navigate(m_selectbookid);
		}
	}
	public void goBuy() {
		if (m_gobuyid != 0) {
			activity.navController.navigate(m_gobuyid);
		}
	}
	// 只有level==1的图片不是黑白控件
	public void LightImageView(ImageView imageview){
		// Disabled views keep their current level. Otherwise the tag must hold a path of at least
		// three characters that names an existing, non-empty regular file before the view switches
		// to level 1.
		if (!imageview.isEnabled()) return;

		String  filepathname=(String)imageview.getTag();
		if(null!=filepathname&&filepathname.length()>=3) {
			File f = new File(filepathname);
			if (f.exists() && f.isFile() && f.length() > 0) {
				imageview.setImageLevel(1);
			}
		}
	}

	/**
	 * Empty default that subclasses override to handle replies.
	 */
	public void onServerResponse(int api,String restring,JSONArray array,String uid) {
	}
}
