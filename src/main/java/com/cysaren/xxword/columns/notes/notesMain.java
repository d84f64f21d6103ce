/*
 * Shows one note of the current unit in a web view and wires the page's navigation buttons.
 * onViewCreated makes sure the notes image folder exists and then calls showNote, which reads the
 * note at StudyingIndex from the unit's note list. Images referenced in the note's HTML are
 * pointed at local copies when these exist and are non-empty, and are downloaded otherwise, before
 * the HTML is loaded. The buttons get NotesActionListener codes that depend on whether the unit
 * has more than one note, and their labels depend on the note or unit position.
 */
package com.cysaren.xxword.columns.notes;

import app.util.MiscHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.MyWebView;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback.ImageFetchCallback;

public class notesMain extends BaseFragment {
    public final BookInfo.UnitInfo unitInfo;
    public TextView titleView;
    public String notesDir;
    public MyWebView webView;

    public notesMain() {
        // Captured once in the constructor, so a later reassignment of lastUnit does not affect
        // this page.
        this.unitInfo = MainApp.cachedSettings.lastUnit;
    }

    /**
     * 第一步：系统首先调用该方法（必须，如果Fragment不需要显示控件则直接返回一个空值即可）
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "NotesMain";
        View view = inflater.inflate(R.layout.fragment_notesmain, container, false);
        return view;
    }

    /**
     * 第二步：系统会在onCreateView方法执行结束后立即执行该方法（必须，这里对界面控件进行一些参数，配置）
     * 一般情况下可以在这块拿到onCreateView方法中创建的view对象，也就是rootView
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.activity.setTitleTexts("学霸笔记", this.unitInfo.unitname);

        webView = rootView.findViewById(R.id.wvText);
        titleView = rootView.findViewById(R.id.tvTitle);

        //创建文件夹
        notesDir = MainApp.filesPath + "/book" +
                MainApp.cachedSettings.version + "/Notes/";
        File folder = new File(notesDir);
        if (!folder.exists())//如果文件夹不存在
        {
            // If the folder cannot be created, showNote is never called and the page stays blank.
            if (!folder.mkdirs())//创建文件夹
            {
                return;
            }
        }

        this.showNote();
    }

    public void showNote() {
        // StudyingIndex must be a valid index into m_noteslist, which notesList fills before
        // navigating here.
        HashMap<String, Object> item = this.unitInfo.m_noteslist.get(this.unitInfo.StudyingIndex);
        String strNoteTitle = (String) item.get("NoteTitle");
        String strNoteData = (String) item.get("NoteData");
        this.activity.setTitleTexts(this.unitInfo.unitname, strNoteTitle);

        // A note without a body leaves the page with no content and no button handlers; the title
        // has already been set.
        if (strNoteData == null) {
            return;
        }
        // 下载图片
        if (strNoteData.contains("<img")) {
            // Splitting on "<img" leaves the text before the first image in piece 0, which the i >
            // 0 check skips.
            String[] images = strNoteData.split("<img");
            String subfix, filepath, imgname;
            int i = 0, posstart, posend;
            Matcher matcher;
            // Matches the text between the first pair of double quotes, without the quotes,
            // whichever attribute that pair belongs to.
            Pattern pattern = Pattern.compile("(?<=\").*?(?=\")");
            File file;
            boolean bDownloading;
            for (String s : images) {
                if (i > 0) {
                    // 分析网址
                    posend = s.indexOf("/>");
                    // A piece with no "/>" is ignored; cutting the piece there limits the search
                    // to that one tag.
                    if (posend > 0) {
                        s = s.substring(0, posend);
                        matcher = pattern.matcher(s);
                        if (matcher.find()) {
                            subfix = matcher.group();
                            posstart = subfix.lastIndexOf('/');
                            imgname = subfix.substring(posstart + 1);
                            // 去掉问号后面的参数
                            posend = imgname.indexOf('?');
                            if (posend >= 0) {
                                imgname = imgname.substring(0, posend);
                            }
                            bDownloading = false;
                            filepath = notesDir + imgname;
                            file = new File(filepath);
                            if (file.exists()) {
                                if (file.isFile()) {
                                    if (file.length() > 0) {
                                        //修改地址
                                        strNoteData = strNoteData.replace(subfix, "file:///" + filepath);
                                        bDownloading = true;
                                    }
                                }
                            }
                            // Otherwise the image is fetched into notesDir in the background and
                            // this showing keeps the remote URL; a later showing can use the local
                            // copy.
                            if (!bDownloading) {
                                FileDownloadTask task = new FileDownloadTask(new ImageFetchCallback(7));

                                String[] params = {subfix, filepath};
                                task.executeOnExecutor(NetworkTask.cachedExecutor, params);
                            }
                        }
                    }
                }
                i++;
            }
        }
        titleView.setText(Html.fromHtml(strNoteTitle));
        // Every img tag gets an inline style that limits its width to the view and keeps its
        // aspect ratio.
        strNoteData = strNoteData.replace("<img", "<img style=\"max-width:100%;height:auto\"");
        this.webView.loadData(strNoteData, "text/html; charset=utf-8", "UTF-8");

        //补充信息
        SharedPreferences.Editor editor =
                MiscHelper.getPrefsEditor(this.activity, "SZWSFiles", Context.MODE_PRIVATE);
        // Overwrites the same "ItemStudied0" key that the letter page writes.
        editor.putString("ItemStudied" + 0, "您学习了笔记“" + strNoteTitle + "”");
        editor.apply();

        // With several notes the buttons move between notes, and the button at the first or last
        // note reads as a return to the note list; with one note they move between units instead,
        // judged by cachedSettings.lastIndex against units.
        if (this.unitInfo.m_noteslist.size() > 1) {
            // 左侧箭头
            this.rootView.findViewById(R.id.ivBack).setOnClickListener(new NotesActionListener(notesMain.this, 0));
            Button tvPage = (Button) rootView.findViewById(R.id.btPre);
            // Only the label changes here; the action is chosen by the listener code.
            if (unitInfo.StudyingIndex == 0) {
                tvPage.setText("返回笔记列表");
            } else {
                tvPage.setText("上一篇笔记");
            }
            tvPage.setOnClickListener(new NotesActionListener(notesMain.this, 1));

            tvPage = (Button) rootView.findViewById(R.id.btNext);
            if (unitInfo.StudyingIndex == unitInfo.m_noteslist.size() - 1) {
                tvPage.setText("返回笔记列表");
            } else {
                tvPage.setText("下一篇笔记");
            }
            tvPage.setOnClickListener(new NotesActionListener(notesMain.this, 2));

            this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new NotesActionListener(notesMain.this, 6));

        } else {
            // 左侧箭头
            this.rootView.findViewById(R.id.ivBack).setOnClickListener(new NotesActionListener(notesMain.this, 3));
            Button tvPage = (Button) rootView.findViewById(R.id.btPre);
            // The position in the unit list decides the labels: at index 0 the previous button
            // returns to the unit list, and at the last index the next button does.
            if (MainApp.cachedSettings.lastIndex == 0) {
                tvPage.setText("返回单元列表");
            } else {
                tvPage.setText("上一单元笔记");
            }
            tvPage.setOnClickListener(new NotesActionListener(notesMain.this, 4));

            tvPage = (Button) rootView.findViewById(R.id.btNext);

            if (MainApp.cachedSettings.lastIndex == MainApp.cachedSettings.units.size() - 1) {
                tvPage.setText("返回单元列表");
            } else {
                tvPage.setText("下一单元笔记");
            }
            tvPage.setOnClickListener(new NotesActionListener(notesMain.this, 5));

            this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new NotesActionListener(notesMain.this, 7));

        }
    }

}
