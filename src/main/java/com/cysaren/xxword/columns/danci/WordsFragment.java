/*
 * Shows the word list for the selected unit of the current book, plays each word's audio and
 * fetches its pictures and sound files. When onViewCreated sees that the activity's loadedUnitId
 * differs from unitId, it shows a loading popup and sends request code 25. onHttpResult then turns
 * the returned rows into WordItem objects in activity.words, reads or queues pictures and queues
 * file downloads. The shared counters, the imageNames and audioNames lists and the two done flags
 * let whichever task finishes last dismiss the popup. WordAdapter draws activity.words, and every
 * navigation handler does nothing while loadingPopup is non-null.
 */
package com.cysaren.xxword.columns.danci;

import app.common.base.util.BaseFragment;
import app.common.base.util.FileDownloadTask;
import app.common.base.util.FileUtils;
import app.common.base.util.HttpRequestTask;
import app.common.base.util.ImageLoadTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class WordsFragment extends BaseFragment {

    /**
     * Word index that the Study, Follow and Dictation buttons write into activity.wordIndex; 0 is
     * the first entry of activity.words.
     */
    public static final int defaultIndex=0;

    /**
     * One list entry built by onHttpResult from one server row. questions holds one map per
     * question with the keys QType, Question, Items, Answer and Media; later short rows append to
     * the most recent word's list.
     */
    public static class WordItem{
        public Bitmap image;                               //图片
        public ArrayList<HashMap<String,Object>> questions;//题目
        public int id=0;                    //编号
        public String word="";              //单词
        public String phonetic="";          //音标
        public String meaning="";           //中文
        /**
         * levelText is set to "已学" when level > 0 and "未学" otherwise, and level is passed to the
         * done icon as its image level.
         */
        public String levelText="未学";     //完成等级文字
        public int level=-1;                //完成等级
        /**
         * wordRate and examRate hold the server integer divided by 10 with one decimal, e.g. 37
         * becomes "3.7" and a missing value of -1 becomes "-0.1"; phraseRate keeps the raw
         * integer.
         */
        public String wordRate="-1";        //单词难度
        public int phraseRate=-1;           //短语难度
        public String examRate="-1";        //考试难度
        public int subjectId=-1;            //科目
        public int unitId=-1;               //单元
        public int type=-1;                 //类别
        public int orderNumber=-1;          //顺序
        public int groupId=-1;              //分组
        public String example="";           //例句 原文
        public String exampleCn="";         //例句 译文
        public String lesson="";            //课文 原文
        public String lessonCn="";          //课文 译文
        public String entryAudios="";       //词条音频文件列表
        public String pronunciationRule=""; //读音规则
        public String wordAudio="";         //单词发音音频名
        public String hotWordAudio="";      //热词发音音频名
        public String lessonAudio="";       //课文发音音频名
        public String textAudio="";         //文本发音音频名
        /**
         * Set to 0 when the word's own row carries a type-1 question and to 1 when an extra type-1
         * row follows, overwriting the 0; answerFlag follows the same rule for type 2.
         */
        public int qTypeFlag=-1;            //题型1标记 0是本行题目 1是附加题目行
        public int answerFlag=-1;           //题型2标记 0是本行题目 1是附加题目行
    }

    /**
     * Reads activity.words directly, so after that list changes notifyDataSetChanged must be
     * called for the rows to be redrawn.
     */
    public class WordAdapter extends BaseAdapter{
        public class ViewHolder{
            public ImageView wordImage;
            public ImageView playIcon;
            public TextView  wordText;
            public TextView meaningText;
            public ImageView doneIcon;
            public TextView  doneText;
        }
        @Override
        public int getCount() {
            return activity.words.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_words,parent,false);
                holder=new ViewHolder();

                holder.playIcon=convertView.findViewById(R.id.ivclickplay);
                holder.wordText=convertView.findViewById(R.id.tvWord);
                holder.meaningText=convertView.findViewById(R.id.tvWordcn);
                holder.doneIcon=convertView.findViewById(R.id.ivDone);
                holder.doneText=convertView.findViewById(R.id.tvDone);
                holder.wordImage=convertView.findViewById(R.id.ivWord);

                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder)convertView.getTag();
            }
            WordItem item = activity.words.get(position);
            // Meaning and phonetic are joined with no separator, e.g. "苹果" and "/ˈæpl/" give
            // "苹果/ˈæpl/".
            String s_meaningcn = item.meaning+item.phonetic;

            holder.wordText.setText(item.word);
            holder.meaningText.setText(s_meaningcn);
            // image stays null until ImageLoadTask delivers it; that callback calls
            // notifyDataSetChanged, which rebinds this row with the picture.
            holder.wordImage.setImageBitmap(item.image);
            holder.doneIcon.setImageLevel(item.level);
            holder.doneText.setText(item.levelText);

            // All rows share one listener instance, which reads the absolute file path to play
            // from the icon's tag.
            holder.playIcon.setOnClickListener(audioClickListener);//监听
            holder.playIcon.setTag(audioDir + item.wordAudio);
            // A recycled row's icon may still carry the level set for another word while it
            // played, so every bind passes it to resetPlayIcon.
            resetPlayIcon(holder.playIcon);
            return convertView;
        }
    }

    public WordAdapter items;
    /**
     * Names of files found in audioDir when the view was created, plus names queued since then; a
     * name already here is never queued again.
     */
    public List<String> audioNames;//音频文件名列表
    public List<String> imageNames;//图片文件名列表
    /**
     * Counts every file queued through downloadFile, including question pictures saved under
     * imageDir. loadedAudio counts completions and drives the progress bar.
     */
    public int totalAudio;         //需要下载的文件总数
    public int loadedAudio;        //已下载的文件数量
    /**
     * Counts only list pictures. The branch for 21–30-column rows counts pictures decoded from
     * disk as both total and loaded; the branch for longer rows counts only pictures fetched by
     * ImageLoadTask.
     */
    public int totalImages;        //需要加载的图片总数
    public int loadedImages;       //已加载的图片数量
    /**
     * The popup is dismissed only when both imagesDone and audioDone are true, by whichever side
     * finishes last.
     */
    public boolean imagesDone;     //图是否已加载完毕
    public boolean audioDone;      //文件是否已下载完毕
    public String imageDir;        //图片文件路径
    public String audioDir;        //音频文件路径
    /**
     * Icon of the row most recently clicked. The player's prepared and completion listeners change
     * its image level.
     */
    public ImageView playingIcon;  //播放中的图标
    public AudioClickListener audioClickListener;  //监听
    public ProgressBar progressBar;    //进度条
    public MediaPlayer mediaPlayer;    //播放器
    public LayoutInflater inflater;    //布局 设置器

    /**
     * position indexes activity.words directly, since the adapter maps rows one to one onto that
     * list.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(loadingPopup!=null){return;}
            WordsFragment.this.activity.resetState();
            activity.wordIndex = position;              //设置要学习的第几个单词
            activity.navController.navigate(R.id.id_wordmain);
        }
    }
    /**
     * Plays the tagged file on the single shared MediaPlayer, pausing the previous sound and
     * resetting its icon first.
     */
    public class AudioClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // mediaPlayer is null after onDestroyView has released it, so clicks then do nothing.
            if(mediaPlayer==null){return;}
            String path=(String) v.getTag();
            File file=new File(path);
            // Skips missing or empty files, e.g. a download that has not finished yet.
            if(!file.exists() || file.length()<=0){return;}
            if(mediaPlayer.isPlaying()){
                resetPlayIcon(playingIcon);
                mediaPlayer.pause();
            }
            playingIcon=(ImageView) v;
            // reset returns a used player to idle, which setDataSource needs; prepare is the
            // blocking form, so start follows directly.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
    }

    /**
     * Builds a popup menu of activity.units. Each unit's menu id is its index plus 1 and its order
     * is the index, so getItemId()-1 maps a choice back to the list.
     */
    public class UnitMenuListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(loadingPopup!=null){return;}
            if(activity.units==null){return;}
            WordsFragment.this.activity.resetState();
            PopupMenu popupMenu=new PopupMenu(activity,v);
            Menu menu=popupMenu.getMenu();
            int count=activity.units.size();
            for(int i=0;i<count;i++){
                HashMap<String,Object> m=activity.units.get(i);
                String unitname=(String) m.get("UnitName");
                String unittitle=(String) m.get("UnitTitle");
                if(unitname==null){unitname="";}
                if(unittitle==null){unittitle="";}
                // The label is UnitName plus a space and UnitTitle unless the two are equal: "Unit
                // 1" and "Hello" give "Unit 1 Hello", while two "Unit 1" values give "Unit 1".
                // Missing values count as "".
                if(!unitname.equals(unittitle)){
                    unitname=unitname+" "+unittitle;
                }
                MenuItem item=menu.add(0,i+1,i,unitname);
                int usertype=(int)m.get("UserType");
                // Units whose UserType is 0 or less are listed but cannot be chosen.
                if(usertype<=0){
                    item.setEnabled(false);
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(loadingPopup!=null){return false;}
                    WordsFragment.this.activity.resetState();
                    int index=item.getItemId()-1;
                    HashMap<String,Object> m=activity.units.get(index);
                    String unitname=(String) m.get("UnitName");
                    String unittitle=(String) m.get("UnitTitle");
                    if(unitname==null){unitname="";}
                    if(unittitle==null){unittitle="";}
                    String title="";
                    if(!unitname.equals(unittitle)){
                        title=unitname+" "+unittitle;
                    }else{
                        title=unitname;
                    }
                    // Stores the chosen unit on the activity before navigating. A unitId that
                    // differs from loadedUnitId is what makes onViewCreated request that unit's
                    // list.
                    activity.unitIndex=index;
                    activity.unitId=(int)m.get("UnitID");
                    activity.unitTitle=title;
                    activity.navController.navigate(R.id.id_words);
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." parts and links, and then checks the
     * prefix against the base with a trailing separator. For example, with dir "/f/book1/img/",
     * the path "/f/book1/img/../audio/a.mp3" resolves outside it, and "/f/book1/img2/x" does not
     * match. If resolving fails, the path counts as outside.
     */
    private static boolean isInsideDir(String dir,String path){
        try {
            String base=new File(dir).getCanonicalPath();
            String target=new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only targets inside imageDir or audioDir are queued. totalAudio is raised before the task
     * starts, so the count is complete when onHttpResult sets the progress maximum.
     */
    public final void downloadFile(String url,String filename){
        if(!isInsideDir(imageDir,filename) && !isInsideDir(audioDir,filename)){return;}
        totalAudio++;
        new FileDownloadTask(new FileDownloadTask.DownloadListener() {
            @Override
            public void onComplete(String result) {
                // Each completion counts one step whatever the result string says. The completion
                // that reaches totalAudio sets audioDone and also closes the popup if images are
                // done.
                progressBar.setProgress(++loadedAudio);
                if(loadedAudio>=totalAudio){
                    audioDone=true;
                    if(imagesDone){
                        if(loadingPopup!=null){
                            loadingPopup.dismiss();
                            loadingPopup=null;
                        }
                    }
                }
            }
            @Override
            public void onProgress(Integer... values) {

            }
        }).executeOnExecutor(BaseFragment.executor,url,filename);
    }

    /**
     * Handles only request code 25, the unit word list. The list, counters and flags are reset
     * first so that counts from an earlier load do not carry over.
     */
    @Override
    public void onHttpResult(int cmd, String url, JSONArray r, String errmsg, byte[] b) {
        if(cmd==25){
            activity.words.clear();
            activity.words.trimToSize();

            loadedImages=0;
            totalImages=0;
            totalAudio=0;
            loadedAudio=0;
            progressBar.setProgress(0);
            imagesDone=false;
            audioDone=false;
            // The length of each row picks its kind. More than 30 columns is a word with its first
            // question, 21 to 30 is a word with no question, and fewer is an extra question for
            // the last word. counttotal adds 3, 2 and 1 for these: one full row, one plain row and
            // two extra rows give 7.
            int countsubjects=r.length();
            WordItem word=null;
            int counttotal=0;
            for(int i=0;i<countsubjects;i++){
                JSONArray ar=r.optJSONArray(i);
                int resid=ar.optInt(0,-1);
                // Column 0 must be positive on every row. For extra rows that column is the
                // question type, so a type of 0 or less also fails the load. One bad row clears
                // loadedUnitId, shows a toast, closes the popup and calls onLoadFailed, and the
                // rows after it are not read.
                if(resid<=0){
                    activity.loadedUnitId=-1;
                    Toast.makeText(activity,"无法读取单元信息，请检查您是否已购买本书。",Toast.LENGTH_SHORT).show();
                    if(loadingPopup!=null){
                        loadingPopup.dismiss();
                        loadingPopup=null;
                    }
                    onLoadFailed();
                    return;
                }
                int len=ar.length();
                // Columns 0–27 describe the word and 28–34 its first question. optString and
                // optInt return the given default for any column past the end.
                if(len>30){//单词及题目行
                    counttotal+=3;
                    int id=ar.optInt(0,0);
                    String word2=ar.optString(1,"");        //单词原文
                    String phonetic=ar.optString(2,"");     //音标
                    String word2_zh=ar.optString(3,"");     //单词译文
                    String audioname_word=ar.optString(4,"");//单词发音文件名
                    String audiourl_word=ar.optString(5,"");//单词发音的网络地址
                    String audioname_word2=ar.optString(6,"");//热词发音文件名
                    String audiourl_word2=ar.optString(7,"");//热词发音的网络地址
                    String audioname_lesson=ar.optString(8,"");//课文发音文件名
                    String audioname_text=ar.optString(9,"");//文本发音文件名
                    String image_name=ar.optString(10,"");   //图片名
                    String image_url=ar.optString(11,"");   //图片网址
                    String artext=ar.optString(12,"");      //例句原文
                    String artextcn=ar.optString(13,"");    //例句译文
                    String lesson=ar.optString(14,"");      //课文原文
                    String lesson_cn=ar.optString(15,"");   //课文译文
                    String btext=ar.optString(16,"");       //词条音频文件列表
                    String burl=ar.optString(17,"");        //词条音频地址列表
                    String xvalue=ar.optString(18,"");      //读音规则
                    int level=ar.optInt(19,-1);             //完成情况
                    int rateword=ar.optInt(20,-1);          //单词难度
                    int rateword2=ar.optInt(21,-1);         //短语难度
                    int rateexam=ar.optInt(22,-1);          //考试难度
                    int subjectid=ar.optInt(23,-1);         //科目ID
                    int unitid=ar.optInt(24,-1);            //单元ID
                    int types=ar.optInt(25,-1);             //类别
                    int ornumber=ar.optInt(26,-1);          //序号
                    int flags=ar.optInt(27,-1);             //分组ID
                    int qtype=ar.optInt(28,0);              //题型
                    String quest=ar.optString(29,"");       //问题原文
                    String sels=ar.optString(30,"");        //选项原文或配图文件名
                    String selurls=ar.optString(31,"");     //配图地址列表
                    String answer=ar.optString(32,"");      //答案原文
                    String media=ar.optString(33,"");       //附件文件名
                    String url2=ar.optString(34,"");        //附件地址
                    String[] bs;
                    String[] burls;
                    word=new WordItem();
                    word.id=id;
                    word.word=word2;
                    word.phonetic=phonetic;
                    word.meaning=word2_zh;
                    word.level=level;
                    word.levelText=(level>0)?"已学":"未学";
                    word.example=artext;
                    word.exampleCn=artextcn;
                    word.lesson=lesson;
                    word.lessonCn=lesson_cn;
                    word.entryAudios=btext;
                    word.pronunciationRule=xvalue;
                    DecimalFormat ratefmt=new DecimalFormat("0.0");
                    word.wordRate=ratefmt.format(rateword/10.0);
                    word.phraseRate=rateword2;
                    word.examRate=ratefmt.format(rateexam/10.0);
                    word.subjectId=subjectid;
                    word.unitId=unitid;
                    word.type=types;
                    word.orderNumber=ornumber;
                    word.groupId=flags;
                    // A picture is used only when its URL is longer than 2 characters and its path
                    // stays inside imageDir. A name already on disk is decoded at once, and
                    // decodeStream yields null for data it cannot read. Any other picture is
                    // fetched by ImageLoadTask to imgpath and counted in totalImages.
                    if(image_url.length()>2 && isInsideDir(imageDir,imageDir+image_name)){
                        String imgpath=imageDir+image_name;
                        if(imageNames.contains(image_name)){
                            Bitmap bitmap=null;
                            try (FileInputStream in=new FileInputStream(imgpath)) {
                                bitmap=BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            word.image=bitmap;
                        }
                        else{
                            totalImages++;
                            // A separate variable is needed because word is reassigned on later
                            // rows while this callback still has to fill this entry.
                            WordItem word1=word;
                            new ImageLoadTask(new ImageLoadTask.ImageLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    word1.image=bitmap;
                                    loadedImages++;
                                    // The last picture to arrive sets imagesDone. The popup is
                                    // closed here only if downloads are also done.
                                    if(loadedImages>=totalImages){
                                        imagesDone=true;
                                        if(audioDone && loadingPopup!=null){
                                            loadingPopup.dismiss();
                                            loadingPopup=null;
                                        }
                                    }
                                    items.notifyDataSetChanged();
                                }
                            }).executeOnExecutor(BaseFragment.executor,image_url,imgpath);
                        }
                    }
                    word.wordAudio=audioname_word;
                    word.hotWordAudio=audioname_word2;
                    word.lessonAudio=audioname_lesson;
                    word.textAudio=audioname_text;
                    // Audio is queued only for a URL longer than 2 characters and a name not
                    // already listed. The name is added at once, so a later word sharing the file
                    // does not queue it twice.
                    if(audiourl_word.length()>2 && !audioNames.contains(audioname_word)){
                        downloadFile(audiourl_word,audioDir+audioname_word);
                        audioNames.add(audioname_word);
                    }
                    if(audiourl_word2.length()>2 && !audioNames.contains(audioname_word2)){
                        downloadFile(audiourl_word2,audioDir+audioname_word2);
                        audioNames.add(audioname_word2);
                    }
                    // btext and burl are "##"-separated lists paired by position: "a.mp3##b.mp3"
                    // with "u1##u2" saves u1 as a.mp3 and u2 as b.mp3.
                    if(btext!=null && btext.trim().length()>0 && burl!=null && burl.trim().length()>0){
                        bs=btext.split("##");
                        burls=burl.split("##");
                        for(int j=0;j<burls.length;j++){
                            if(burls[j].length()>2 && !audioNames.contains(bs[j])){
                                downloadFile(burls[j],audioDir+bs[j]);
                                audioNames.add(bs[j]);
                            }
                        }
                    }
                    //题目
                    if(qtype==1){
                        word.qTypeFlag=0;
                    }
                    else if(qtype==2){
                        word.answerFlag=0;
                    }
                    // The word's own question becomes the first map of its questions list.
                    ArrayList<HashMap<String,Object>> qs=new ArrayList<>();
                    HashMap<String,Object> q=new HashMap<>();
                    q.put("QType",qtype);
                    q.put("Question",quest);
                    q.put("Items",sels);
                    q.put("Answer",answer);
                    q.put("Media",media);
                    qs.add(q);
                    word.questions=qs;
                    // Words are added in row order, before their files are queued, so list
                    // positions follow the server's order.
                    activity.words.add(word);
                    //下载有关资源文件
                    if(qtype==2){
                        //图片
                        if(sels!=null && sels.trim().length()>0 && selurls!=null && selurls.trim().length()>0){
                            // For type 2, Items holds picture names separated by CRLF, paired by
                            // position with the URLs in selurls. Media is an audio file. These
                            // downloads also count toward totalAudio and the progress bar.
                            bs=sels.split("\r\n");
                            burls=selurls.split("\r\n");
                            for(int j=0;j<burls.length;j++){
                                if(burls[j].length()>2 && !imageNames.contains(bs[j])){
                                    downloadFile(burls[j],imageDir+bs[j]);
                                    imageNames.add(bs[j]);
                                }
                            }
                        }
                        //音频
                        if(url2.length()>2 && !audioNames.contains(media)){
                            downloadFile(url2,audioDir+media);
                            audioNames.add(media);
                        }
                    }
                    else if(qtype==1){
                        //图片
                        if(url2.length()>2 && !imageNames.contains(media)){
                            // For type 1, Media names a picture, downloaded into imageDir.
                            downloadFile(url2,imageDir+media);
                            imageNames.add(media);
                        }
                    }

                }else if(len>20){//词汇和词组
                    counttotal+=2;
                    int id=ar.optInt(0,0);
                    String word2=ar.optString(1,"");        //单词原文
                    String phonetic=ar.optString(2,"");     //音标
                    String word2_zh=ar.optString(3,"");     //单词译文
                    String audioname_word=ar.optString(4,"");//单词发音文件名
                    String audiourl_word=ar.optString(5,"");//单词发音的网络地址
                    String audioname_word2=ar.optString(6,"");//热词发音文件名
                    String audiourl_word2=ar.optString(7,"");//热词发音的网络地址
                    String audioname_lesson=ar.optString(8,"");//课文发音文件名
                    String audioname_text=ar.optString(9,"");//文本发音文件名
                    String image_name=ar.optString(10,"");  //图片名
                    String image_url=ar.optString(11,"");   //图片网址
                    String artext=ar.optString(12,"");      //例句原文
                    String artextcn=ar.optString(13,"");    //例句译文
                    String lesson=ar.optString(14,"");      //课文原文
                    String lesson_cn=ar.optString(15,"");   //课文译文
                    String btext=ar.optString(16,"");       //词条音频文件列表
                    String burl=ar.optString(17,"");        //词条音频地址列表
                    String xvalue=ar.optString(18,"");      //读音规则
                    int level=ar.optInt(19,-1);             //完成情况
                    int rateword=ar.optInt(20,-1);          //单词难度
                    int rateword2=ar.optInt(21,-1);         //短语难度
                    int rateexam=ar.optInt(22,-1);          //考试难度
                    int subjectid=ar.optInt(23,-1);         //科目ID
                    int unitid=ar.optInt(24,-1);            //单元ID
                    int types=ar.optInt(25,-1);             //类别
                    int ornumber=ar.optInt(26,-1);          //序号
                    int flags=ar.optInt(27,-1);             //分组ID
                    String[] bs;
                    String[] burls;
                    word=new WordItem();
                    word.id=id;
                    word.word=word2;
                    word.phonetic=phonetic;
                    word.meaning=word2_zh;
                    word.level=level;
                    word.levelText=(level>0)?"已学":"未学";
                    word.example=artext;
                    word.exampleCn=artextcn;
                    word.lesson=lesson;
                    word.lessonCn=lesson_cn;
                    word.entryAudios=btext;
                    word.pronunciationRule=xvalue;
                    DecimalFormat ratefmt=new DecimalFormat("0.0");
                    word.wordRate=ratefmt.format(rateword/10.0);
                    word.phraseRate=rateword2;
                    word.examRate=ratefmt.format(rateexam/10.0);
                    word.subjectId=subjectid;
                    word.unitId=unitid;
                    word.type=types;
                    word.orderNumber=ornumber;
                    word.groupId=flags;
                    // Unlike the longer-row branch, this one checks the picture name length rather
                    // than the URL. It counts disk hits in both totals so they stay balanced.
                    if(image_name.length()>2 && isInsideDir(imageDir,imageDir+image_name)){
                        String imgpath=imageDir+image_name;
                        if(imageNames.contains(image_name)){
                            Bitmap bitmap=null;
                            try (FileInputStream in=new FileInputStream(imgpath)) {
                                bitmap=BitmapFactory.decodeStream(in);
                                totalImages++;
                                loadedImages++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            word.image=bitmap;
                        }
                        else{
                            totalImages++;
                            WordItem word1=word;
                            new ImageLoadTask(new ImageLoadTask.ImageLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    word1.image=bitmap;
                                    if(++loadedImages>=totalImages){
                                        imagesDone=true;
                                        if(audioDone && loadingPopup!=null){
                                            loadingPopup.dismiss();
                                            loadingPopup=null;
                                        }
                                    }
                                    items.notifyDataSetChanged();
                                }
                            }).executeOnExecutor(BaseFragment.executor,image_url,imgpath);
                        }
                    }
                    word.wordAudio=audioname_word;
                    word.hotWordAudio=audioname_word2;
                    word.lessonAudio=audioname_lesson;
                    word.textAudio=audioname_text;
                    if(audiourl_word.length()>2 && !audioNames.contains(audioname_word)){
                        downloadFile(audiourl_word,audioDir+audioname_word);
                        audioNames.add(audioname_word);
                    }
                    if(audiourl_word2.length()>2 && !audioNames.contains(audioname_word2)){
                        downloadFile(audiourl_word2,audioDir+audioname_word2);
                        audioNames.add(audioname_word2);
                    }
                    if(btext!=null && btext.trim().length()>0 && burl!=null && burl.trim().length()>0){
                        bs=btext.split("##");
                        burls=burl.split("##");
                        for(int j=0;j<burls.length;j++){
                            if(burls[j].length()>2 && !audioNames.contains(bs[j])){
                                downloadFile(burls[j],audioDir+bs[j]);
                                audioNames.add(bs[j]);
                            }
                        }
                    }
                    // An empty list is set so that extra question rows that follow have somewhere
                    // to append.
                    word.questions=new ArrayList<>();
                    activity.words.add(word);
                }
                else{//附加题目行
                    // The row is counted even when no word precedes it and it is then skipped. The
                    // question columns start at 0 here, not at 28.
                    counttotal++;
                    if(word==null){continue;}
                    int qtype=ar.optInt(0,0);              //题型
                    String quest=ar.optString(1,"");       //问题原文
                    String sels=ar.optString(2,"");        //选项原文或配图文件名
                    String selurls=ar.optString(3,"");     //配图地址列表
                    String answer=ar.optString(4,"");      //答案原文
                    String media=ar.optString(5,"");       //附件文件名
                    String url2=ar.optString(6,"");        //附件地址
                    ArrayList<HashMap<String,Object>> qs=word.questions;
                    // Flags switch to 1 whenever an extra row of that type exists, overwriting a 0
                    // set by the word's own row.
                    if(qtype==1){word.qTypeFlag=1;}else if(qtype==2){word.answerFlag=1;}
                    if(qs==null){continue;}
                    HashMap<String,Object> q=new HashMap<>();
                    q.put("QType",qtype);
                    q.put("Question",quest);
                    q.put("Items",sels);
                    q.put("Answer",answer);
                    q.put("Media",media);
                    qs.add(q);
                    String[] bs;
                    String[] burls;
                    //下载有关资源文件
                    if(qtype==2){
                        //图片
                        if(sels!=null && sels.trim().length()>0 && selurls!=null && selurls.trim().length()>0){
                            bs=sels.split("\r\n");
                            burls=selurls.split("\r\n");
                            for(int j=0;j<burls.length;j++){
                                if(burls[j].length()>2 && !imageNames.contains(bs[j])){
                                    downloadFile(burls[j],imageDir+bs[j]);
                                    imageNames.add(bs[j]);
                                }
                            }
                        }
                        //音频
                        if(url2.length()>2 && !audioNames.contains(media)){
                            downloadFile(url2,audioDir+media);
                            audioNames.add(media);
                        }
                    }
                    else if(qtype==1){
                        //图片
                        if(url2.length()>2 && !imageNames.contains(media)){
                            downloadFile(url2,imageDir+media);
                            imageNames.add(media);
                        }
                    }
                }
            }
            // All downloads are queued by now, so totalAudio is final and becomes the bar's
            // maximum.
            progressBar.setMax(totalAudio);
            // Records the unit as loaded. When the view is created again for the same unit, it
            // reuses activity.words without a new request.
            activity.loadedUnitId=activity.unitId;
            // Stores the weighted row count (3, 2 or 1 per row) on the current unit's map as
            // QuestionCount.
            activity.units.get(activity.unitIndex).put("QuestionCount",counttotal);
            // When no picture is pending, e.g. all were read from disk or none exist, the list is
            // redrawn and marked done here. Otherwise the ImageLoadTask callbacks redraw it.
            if(loadedImages>=totalImages){
                items.notifyDataSetChanged();
                imagesDone=true;
            }
            // When nothing was queued, audioDone is set here, and the popup closes if pictures are
            // also done.
            if(loadedAudio>=totalAudio){
                audioDone=true;
                if(imagesDone && loadingPopup!=null){
                    loadingPopup.dismiss();
                    loadingPopup=null;
                }
            }
        }
    }

    /**
     * Keeps the inflater for WordAdapter to inflate rows, and fills the page name and layout
     * fields that BaseFragment reads.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        pageName="Words";
        layoutId=R.layout.fragment_words;
        return inflater.inflate(R.layout.fragment_words,container,false);
    }

    /**
     * Closes the popup and releases the player. The null player makes AudioClickListener ignore
     * any later clicks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(loadingPopup!=null){
            loadingPopup.dismiss();
            loadingPopup=null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Sets per-book folders under MainApp.filesPath and lists the files already in them. The list
     * is requested again only when the selected unit differs from the one last loaded.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        boolean setloadingpopup=false;
        activity.studyMode=0;
        imageDir=MainApp.filesPath+"/book"+MainApp.book.bookId+"/img/";
        audioDir=MainApp.filesPath+"/book"+MainApp.book.bookId+"/audio/";
        imageNames= FileUtils.listFileNames(imageDir);
        audioNames=FileUtils.listFileNames(audioDir);
        if(activity.loadedUnitId!=activity.unitId){
            //初始化popwindow
            loadingPopup=new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setTouchable(false);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = contentView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            //清空旧数据
            if(activity.words!=null){
                activity.words.clear();
                activity.words.trimToSize();
                activity.words=null;
            }
            //请求单词列表，返回后填充
            activity.words=new ArrayList<>();
            HashMap<String, Object> m = new HashMap<>();
            m.put("marketid", "A");
            m.put("bookid", String.valueOf(MainApp.book.bookId));
            m.put("unitid", String.valueOf(activity.unitId));
            // Sends bookid and unitid under request code 25, the code that onHttpResult handles.
            new HttpRequestTask("https://api.wordbook.example/bookdata/wordlist",25,m, activity)
                    .executeOnExecutor(BaseFragment.executor, new String[]{});
            setloadingpopup=true;
        }
        // The view lookups below use this.view, so they come after this call.
        super.onViewCreated(view, savedInstanceState);
        audioClickListener=new AudioClickListener();
        // A new player is made for each view. onPrepared sets the clicked icon to level 0, and
        // onCompletion passes it to resetPlayIcon.
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(playingIcon!=null){
                    playingIcon.setImageLevel(0);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(playingIcon!=null){
                    resetPlayIcon(playingIcon);
                }
            }
        });
        ListView listView=this.view.findViewById(R.id.lvWords);
        TextView tvMenu=this.view.findViewById(R.id.tvTitle);//设置标题

        tvMenu.setText(activity.unitTitle);
        listView.setAdapter(items=new WordAdapter());
        listView.setOnItemClickListener(new ItemClickListener());
        // When the unit was already loaded, the existing words are drawn at once. Otherwise
        // onHttpResult triggers the redraw.
        if(!setloadingpopup) {
            items.notifyDataSetChanged();
        }
        this.view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {//返回单元列表页
            @Override
            public void onClick(View v) {
                if(loadingPopup!=null){return;}
                WordsFragment.this.activity.resetState();
                activity.navController.navigate(R.id.id_danci);
            }
        });
        this.view.findViewById(R.id.ivMenu).setOnClickListener(new UnitMenuListener());
        this.view.findViewById(R.id.btStudy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingPopup!=null){return;}
                WordsFragment.this.activity.resetState();
                // studyMode was set to 0 at the start of onViewCreated, so Study keeps 0, while
                // Follow sets 1 and Dictation sets 2. All three start from defaultIndex.
                activity.wordIndex=defaultIndex;              //设置要学习的第几个单词
                activity.navController.navigate(R.id.id_wordmain);
            }
        });
        this.view.findViewById(R.id.btFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingPopup!=null){return;}
                activity.studyMode=1;
                WordsFragment.this.activity.resetState();
                activity.wordIndex=defaultIndex;              //设置要学习的第几个单词
                activity.navController.navigate(R.id.id_wordread);
            }
        });
        this.view.findViewById(R.id.btDictation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingPopup!=null){return;}
                activity.studyMode=2;
                WordsFragment.this.activity.resetState();
                activity.wordIndex=defaultIndex;              //设置要学习的第几个单词
                activity.navController.navigate(R.id.id_wordwrite);
            }
        });
    }
}
