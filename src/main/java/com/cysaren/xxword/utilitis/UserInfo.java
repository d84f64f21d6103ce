/*
 * Holds the user's profile, current book, version numbers and purchase list in one process-wide
 * instance. Most setters update the field and also write it to the "uyuShareFiles" preferences
 * with apply, which saves asynchronously. The avatar is stored as a PNG file instead. The purchase
 * checks read m_bookList and m_CurBookid, and a list holding only 0 counts as no purchase.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cysaren.xxword.application.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class UserInfo{
    /**
     * Created on the first getInstance call and then reused.
     */
    private static UserInfo f_User = null;

    public int m_ID = 0; // 用户id
    public int m_OldID = 0;
    public int m_verResource = 0;//资源版本号
    public int m_verData = 0; // 数据版本号
    public Bitmap m_imgHead = null; //头像图片
    public int m_loginType = 0;//登陆类型
    public String m_nickname = "";//用户昵称
    public String m_WXstate;
    public int m_sex = 0; // 性别
    public int m_CurBookid = 0;//当前选中的书本ID
    public String m_BookName = "请选择您的课本";//书本名
    public String m_GradeSem = "您尚未选择课本";//年级 - 学期字符串
    public boolean m_openAudio = true;
    /**
     * Ids of purchased books; both getifpay methods treat a list holding only 0 as no purchase.
     */
    public ArrayList<Integer> m_bookList = new ArrayList<Integer>();
    public String m_CurTradeNo;//当前交易号
    public int Logintimes=0;//登陆的次数

    private UserInfo()
    {

    }

    public static UserInfo getInstance()
    {
        if (f_User == null)
        {
            f_User = new UserInfo();
        }
        return f_User;
    }

    /**
     * A null or empty name is ignored, so this method never blanks the stored nickname.
     */
    public void setNickName(Context ctx, String nickname)
    {
        if (TextUtils.isEmpty(nickname))
        {
            return;
        }
        this.m_nickname = nickname;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("NickName", nickname);
        editor.apply();
    }

    /**
     * Id 0 is ignored and leaves the current book and its stored values unchanged; name and
     * gradeAndsem are stored without checks.
     */
    public void setCurBook(Context ctx, int id, String name, String gradeAndsem)
    {
        if (id == 0)
        {
            return;
        }
        this.m_CurBookid = id;
        this.m_BookName = name;
        this.m_GradeSem = gradeAndsem;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("CurBook", id);
        editor.putString("BookName", name);
        editor.putString("GradeSem", gradeAndsem);
        editor.apply();
    }

    /**
     * Id 0 is ignored, so the stored user id is never overwritten with 0 by this method.
     */
    public void setID(Context ctx, int id)
    {
        if (id == 0)
        {
            return;
        }
        this.m_ID = id;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("UserID", id);
        editor.apply();
    }

    /**
     * Unlike setID, any value, including 0, is saved.
     */
    public void setresVer(Context ctx, int ver)
    {
        this.m_verResource = ver;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("ResourceVer", ver);
        editor.apply();
    }

    public void setdataVer(Context ctx, int serVer)
    {
        this.m_verData = serVer;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("DataVer", serVer);
        editor.apply();
    }

    public void setimgHead(Bitmap map)
    {
        if (map == null)
        {
            return;
        }
        // The field holds the circular copy, not map. That copy is written as headimg.png under
        // MainApp.filesPath. Write errors are only logged, and the field keeps the new image.
        this.m_imgHead = MathTools.circleBitmap(map);
        try
        {
            String filepath = MainApp.filesPath+"/headimg.png";
            File file = new File(filepath);
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                this.m_imgHead.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally
            {
                out.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setOpenAudio(Context ctx, boolean Open)
    {
        this.m_openAudio = Open;
        SharedPreferences shp = ctx.getSharedPreferences("uyuShareFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putBoolean("OpenAudio", Open);
        editor.apply();
    }

    /**
     * True only when the list holds real purchases and includes the current book. For example,
     * [3,7] with book 7 gives true, and [0] gives false whatever the book.
     */
    public boolean getifpayBook()
    {
        if (m_bookList.size() == 0)
        {
            return false;
        }
        if (m_bookList.size() == 1 && m_bookList.get(0) == 0)
        {
            return false;
        }
        return m_bookList.contains(m_CurBookid);
    }

    /**
     * Makes the same empty and [0] checks as getifpayBook but ignores the current book; any other
     * list counts as a paying user.
     */
    public boolean getifpayUser()
    {
        if (m_bookList.size() == 0)
        {
            return false;
        }
        if (m_bookList.size() == 1 && m_bookList.get(0) == 0)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void finalize() //回收时释放头像位图
    {
        if (this.m_imgHead != null)
        {
            this.m_imgHead.recycle();
        }
    }
}
