/*
 * Builds a contact-and-about dialog once in the constructor and shows it on demand through Show.
 * The constructor fills four titled sections. Two lines end in identifiers that are enlarged and
 * tinted, with a bitmap placed beneath the second. An HTML description follows, then an HTML
 * credits block with inline icons. The credits sit in a TextSwitcher that a Handler re-posts every
 * 2200 ms, so the block keeps sliding up and fading in. Show attaches the dismiss listener that
 * stops that loop.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;

public class ContactDialog {
    private Context m_context;
    private Dialog m_Dialog;
    private View m_View;

    /**
     * These three fields form the repeating scroll: task re-posts itself, so only
     * handler.removeCallbacks(task) ends it.
     */
    private TextSwitcher textSwitcher;
    private Handler handler;
    private Runnable task;
    public ContactDialog(Context context){
        m_context=context;
        m_Dialog=new Dialog(context, R.style.DialogTools);
        m_View = LayoutInflater.from(context).inflate(R.layout.dialog_contactus, null);

        ((TextView)m_View.findViewById(R.id.tvTitle1)).setText("客服支持");
        ((TextView)m_View.findViewById(R.id.tvTitle2)).setText("联系我们");
        ((TextView)m_View.findViewById(R.id.tvTitle3)).setText("产品信息");
        ((TextView)m_View.findViewById(R.id.tvTitle4)).setText("版权声明");


        Spannable  tmp_style1 = new SpannableString("请联系官方客服QQ号：1000000001");
        // The prompt before the ID is 11 characters long, so the span from 11 to 21 covers exactly
        // the 10-digit number. Editing the text means recomputing both offsets, because setSpan
        // throws when the end passes the string length.
        tmp_style1.setSpan(new RelativeSizeSpan(1.5f),11,21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tmp_style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),11,21,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvContent1=(TextView)m_View.findViewById(R.id.tvContent1);
        tvContent1.setText(tmp_style1);

        Spannable  tmp_style2 = new SpannableString("请关注官方微信公众号：demoacc");
        // Same pattern: offsets 11 to 18 cover the seven-character account name after the
        // 11-character prompt.
        tmp_style2.setSpan(new RelativeSizeSpan(1.5f),11,18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tmp_style2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),11,18,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The bitmap comes from a shared map on MainApp.m_Const. Its bounds are set to the
        // App_size_dp72 pixel size because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, uses the bounds already on the drawable.
        Bitmap tmp_bitmap=MainApp.m_Const.bmpList.get("QCODE_WX");
        Drawable drawable1 = new BitmapDrawable(context.getResources(), tmp_bitmap);
        int pixelSize= context.getResources().getDimensionPixelSize(R.dimen.App_size_dp72);
        drawable1.setBounds(0, 0, pixelSize, pixelSize);
        TextView tvContent2=(TextView)m_View.findViewById(R.id.tvContent2);
        tvContent2.setText(tmp_style2);
        tvContent2.setCompoundDrawables(null,null,null, drawable1);


        CharSequence aboutus=
                "<b><p style=\"text-align: center;font-size:20px;\">小学英语点读课堂</p></b>\n"+
                "<p style=\"font-size:16px;\"><b>简介</b></p>\n"+
                "<p style=\"font-size:14px;\">\n"+
                "●“小学英语点读课堂”与全国各套小学教材配套单词表完全同步，直接取代点读机，哪里不会点哪里！！！<br />\n"+
                "●本应用通过动画视频，图解单词、单词带读，游戏过关，单词听写，交互练习等多维度记忆方式，帮助小朋友轻松快乐高效背单词！<br />\n"+
                "●本应用使用先进的语音识别和智能学习技术，基于国外主流的少儿英语学习理论，由经验丰富的重点小学英语老师设计而成。<br />\n"+
                "</p>\n"+
                "<p style=\"font-size:16px;\"><b>特色</b></p>\n"+
                "<p style=\"font-size:14px;\">\n"+
                "1.与小学英语课本完全匹配，能点读，能听录音，能跟读，能识别打分，能背单词，还玩游戏！！！<br />\n"+
                "2.同步提供权威的释义、例句、练习和纯正的英语发音<br />\n"+
                "3.难度分级控制，确保小朋友在练习过程中碰到词都是学过的词<br />\n"+
                "4.图文并茂，趣味拼读，调动眼、耳、口、手多感官记忆<br />\n"+
                "5.使用图片、录音、语音识别、手势语帮助学习记忆<br />\n"+
                "6.单词记忆游戏化，游戏界面精美，趣味十足，记忆效果翻倍<br />\n"+
                "7.寓教于乐，每天20分钟，随时随地，简单高效<br />\n"+
                "</p>\n"+
                "<p style=\"font-size:16px;\"><b>本产品由专业英语学习品牌示例品牌特许授权。版权所有，盗版必究！</b></p>\n"
                ;
        ((TextView)m_View.findViewById(R.id.tvContent3)).setText(Html.fromHtml(aboutus.toString()));

        // Resolves the src names used in the credits markup to bundled drawables at a fixed 36 by
        // 36 pixels; any other name returns null.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                switch(source){
                    case "kaouyu":
                        drawable = context.getResources().getDrawable(R.drawable.ic_app_boy);
                        drawable.setBounds(0, 0, 36, 36);
                        break;
                    case "xlb":
                        drawable = context.getResources().getDrawable(R.drawable.xlb_logo);
                        drawable.setBounds(0, 0, 36, 36);
                        break;
                    case "hechi":
                        drawable = context.getResources().getDrawable(R.drawable.hechi_logo);
                        drawable.setBounds(0, 0, 36, 36);
                        break;
                    default:
                        break;
                }
                return drawable;
            }
        };

        CharSequence brand=
                "<br/><img src='kaouyu'><u> 品牌授权：示例品牌</u><br/><br/>"+
                        "<img src='xlb'><u> 教学设计：示例研究院</u><br/><br/>"+
                        "<img src='hechi'><u> 示例公司版权所有</u><br/>"+
                        "\t\tCopyRight© 2019-2020<br/>"
                ;
        // Parsed once; the same Spanned is reused on every switch, so each cycle animates
        // identical text out and back in.
        CharSequence brandText = Html.fromHtml(brand.toString(), imgGetter, null);

        textSwitcher = (TextSwitcher) m_View.findViewById(R.id.textSwitcher);
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return new TextView(m_context);
            }
        });

        textSwitcher.setText(brandText);
        handler = new Handler();
        // Re-sets the unchanged text every 2200 ms, leaving 200 ms after each 2000 ms animation so
        // one cycle finishes before the next begins.
        task = new Runnable() {
            public void run() {
                textSwitcher.setText(brandText);
                handler.postDelayed(task, 2200);
            }
        };

        // Inside the constructor the view has not been laid out, so getHeight is normally 0.
        // measure(0,0) passes UNSPECIFIED specs to get the text's natural height, which sets the
        // slide distance.
        int height = textSwitcher.getHeight();
        if (height <= 0) {
            textSwitcher.measure(0, 0);
            height = textSwitcher.getMeasuredHeight();
        }

        /** 创建向上淡出滚动的动画 */
        AnimationSet iSet = new AnimationSet(true);
        AnimationSet oSet = new AnimationSet(true);

        Animation alphaInAnimation;
        Animation alphaOutAnimation;
        Animation translateInAnimation;
        Animation translateOutAnimation;

        // Incoming text starts one height below and rises into place while fading in. Outgoing
        // text rises from its place to one height above while fading out. For example, a 60-pixel
        // height moves both by 60 pixels over 2000 ms.
        alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
        translateInAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE,
                height, TranslateAnimation.ABSOLUTE, 0.0f);
        iSet.addAnimation(alphaInAnimation);
        iSet.addAnimation(translateInAnimation);
        iSet.setDuration(2000);

        alphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        translateOutAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, -height);
        oSet.addAnimation(alphaOutAnimation);
        oSet.addAnimation(translateOutAnimation);
        oSet.setDuration(2000);

        textSwitcher.setInAnimation(iSet);
        textSwitcher.setOutAnimation(oSet);
        // The loop starts here, before Show is called, and keeps re-posting until the dismiss
        // listener set in Show removes it.
        handler.postDelayed(task, 0);

        Button btClose=(Button)m_View.findViewById(R.id.btClose);
        btClose.setText("关闭");
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against dismissing a dialog that is not showing.
                if (m_Dialog == null || (!m_Dialog.isShowing())) return;
                m_Dialog.dismiss();
            }
        });
    }

    public void Show() {
        // Returns without showing anything when the dialog has no window.
        if(null==m_Dialog||null==m_Dialog.getWindow()) return;

        m_Dialog.getWindow().setContentView(m_View);
        // Sizes the window to 88% of MainApp.counter by 88% of MainApp.reserved; for example, 1000
        // by 2000 gives 880 by 1760, and the casts truncate any fraction.
        m_Dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), (int)(MainApp.reserved*0.88));
        m_Dialog.setCancelable(true);
        // Stops the scrolling loop on any dismissal, whether by the close button or by back, which
        // setCancelable(true) allows.
        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(task);
            }
        });

        m_Dialog.show();
    }
}
