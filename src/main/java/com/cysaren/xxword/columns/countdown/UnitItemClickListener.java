/*
 * Routes a tap on a list row to the action for whichever list screen owns this listener, with one
 * switch covering the unit, section, lesson, song, pattern, notes, textbook, dictation and video
 * lists. The constructor fixes the pairing of kind and host, and every branch casts host to the
 * fragment class expected for that kind. Most unit lists share one pattern: a row with userType of
 * 0 or less shows the DialogClickListener dialog, while any other row plays the click sound,
 * stores the unit and its position in MainApp.cachedSettings and navigates. Other branches hand
 * the position straight to a play method on the host.
 */
package com.cysaren.xxword.columns.countdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.DianduUnit;
import com.cysaren.xxword.columns.diandu.dianduPagesFragment;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.diandu2.Diandu2Section;
import com.cysaren.xxword.columns.diandu2.Diandu2Unit;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.exercise.exerUnit;
import com.cysaren.xxword.columns.ganhuo.classList;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.ganhuo.classUnit;
import com.cysaren.xxword.columns.goBuy;
import com.cysaren.xxword.columns.notes.notesList;
import com.cysaren.xxword.columns.notes.notesUnit;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.pattern.patternList;
import com.cysaren.xxword.columns.pattern.patternUnit;
import com.cysaren.xxword.columns.song.songList;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.song.songUnit;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.textbook.TextbookUnit;
import com.cysaren.xxword.columns.tingxie.DictationTypeDialog;
import com.cysaren.xxword.columns.tingxie.DictationUnit;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.BookOrderItem;
import com.cysaren.xxword.columns.video.favoriteList;
import com.cysaren.xxword.columns.video.findVideo;
import com.cysaren.xxword.columns.video.videoList;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.userdata.SectionData;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.ConfirmDialog;

import app.callback.CallbackHolder;
import app.model.BookRecord;
import app.model.VocabularyItem;
import util.DictationOptionListener;

import java.util.HashMap;

/**
 * Item click handler shared by the column list screens; {@code kind} selects
 * which screen {@code host} is and how a tapped row is handled.
 */
public final class UnitItemClickListener implements AdapterView.OnItemClickListener
{

    /**
     * Chooses the branch in onItemClick; 0 to 28 each have their own case, and any other value,
     * negatives included, falls to default, which treats host as a videoMain.
     */
    public final int kind;
    /**
     * The fragment whose list this listener serves; each branch casts it to the class for kind, so
     * a host of another class throws ClassCastException on the first tap, not at construction.
     */
    public final BaseFragment host;


    /**
     * Both fields are final, so one instance serves a single list for its whole life and the
     * host-kind pairing cannot change after the listener is attached.
     */
    public UnitItemClickListener(BaseFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }


    /**
     * Works in one pass: the switch reads the tapped row from the parent's adapter or from a list
     * on the host, checks it, then plays audio, changes shared state or navigates; position is
     * stored as given, as lastIndex or StudyingIndex, with no mapping.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch(this.kind)
        {
            case 0:
            {
                // The cast assumes the adapter holds BookInfo.UnitInfo rows; a null row is skipped
                // with no sound and no dialog, which the other unit cases repeat.
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    // a user type of 0 or less means the unit is locked
                    if(unit.userType <= 0)
                        new DialogClickListener(((AbdcUnit)this.host).activity).showDialog();
                    else
                    {
                        AbdcUnit host = ((AbdcUnit)this.host);
                        // the click sound plays only on the unlocked path and before any state
                        // change, as in every navigating branch.
                        host.activity.playClickSound();
                        ImageView button = view.findViewById(R.id.ivSelectunit);
                        // The old state is read before flipping, so the image follows the new
                        // state: a row that was unchecked becomes checked and gets ic_check_box.
                        boolean selected = unit.ischecked;
                        unit.ischecked = !selected;
                        if (!selected)
                            button.setImageResource(R.drawable.ic_check_box);
                        else
                            button.setImageResource(R.drawable.ic_check_box_u);
                        // Any single toggle clears the select-all box, even when this tap has just
                        // selected the last unselected unit; the word count is then rebuilt from
                        // the units.
                        host.allUnitsBox.setChecked(false);
                        AbdcUnit.countSelectedWords(host);
                    }
                }
                break;
            }
            case 1:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((DianduUnit)this.host).activity).showDialog();
                    else
                    {
                        ((DianduUnit)this.host).activity.playClickSound();
                        // lastUnit and lastIndex are set before navigate so the next screen can
                        // read the chosen unit from the shared settings; cases 5, 6, 9, 12, 15, 18
                        // and 20 repeat this order.
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((DianduUnit)this.host).activity.navController.navigate(R.id.id_diandupages);
                    }
                }
                break;
            }
            case 2:
                ((dianduPagesFragment)this.host).activity.playClickSound();
                // Writes into the unit stored by an earlier unit tap such as case 1; if lastUnit
                // is still null this line throws NullPointerException, and there is no lock check
                // or row read here.
                MainApp.cachedSettings.lastUnit.dianduPosition = position;
                ((dianduPagesFragment)this.host).activity.navController.navigate(R.id.id_tracks);
                break;
            case 3:
                ((Diandu2Main)this.host).playItem(position, true);
                break;
            case 4:
            {
                // Section rows carry no lock flag, so any non-null section opens; it is stored on
                // the host's unitInfo before navigating, not in the shared settings.
                SectionData section = (SectionData) parent.getItemAtPosition(position);
                if(section != null)
                {
                    ((Diandu2Section)this.host).activity.playClickSound();
                    ((Diandu2Section)this.host).unitInfo.m_cursection = section;
                    ((Diandu2Section)this.host).activity.navController.navigate(R.id.id_diandu2main);
                }
                break;
            }
            case 5:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((Diandu2Unit)this.host).activity).showDialog();
                    else
                    {
                        ((Diandu2Unit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((Diandu2Unit)this.host).activity.navController.navigate(R.id.id_diandu2section);
                    }
                }
                break;
            }
            case 6:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((exerUnit)this.host).activity).showDialog();
                    else
                    {
                        ((exerUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((exerUnit)this.host).activity.navController.navigate(R.id.id_exerstart);
                    }
                }
                break;
            }
            case 7:
            {
                // The map value is unboxed into an int, so a row without a "UserType" key throws
                // NullPointerException here, unlike cases 16 and 26 to 28, which turn a missing
                // value into 0.
                int type =  ((HashMap<String, Integer>)parent.getItemAtPosition(position)).get("UserType");
                if(type <= 0) new DialogClickListener(((classList)this.host).activity).showDialog();
                else
                {
                    ((classList)this.host).activity.playClickSound();
                    ((classList)this.host).unitInfo.StudyingIndex = position;
                    ((classList)this.host).activity.navController.navigate(R.id.id_classmain);
                }
                break;
            }
            case 8:
            {
                classMain host = (classMain) this.host;
                // Reads the lock flag from the host's own m_classlist, not from parent, so
                // position must index that list; an unlocked row stays on this screen and reloads
                // the lesson after StudyingIndex changes.
                int type =  (Integer) host.unitInfo.m_classlist.get(position).get("UserType");
                if(type <= 0) new DialogClickListener(host.activity).showDialog();
                else
                {
                    host.activity.playClickSound();
                    host.unitInfo.StudyingIndex = position;
                    host.loadLesson();
                }
                break;
            }
            case 9:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((classUnit)this.host).activity).showDialog();
                    else
                    {
                        ((classUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((classUnit)this.host).activity.navController.navigate(R.id.id_classlist);
                    }
                }
                break;
            }
            case 10:
                // This is the only branch that guards against a null parent.
                if (parent != null)
                {
                    BookOrderItem order = (BookOrderItem) parent.getItemAtPosition(position);
                    // Only orders with a bookIndex above 0 open the confirmation; a row with 0 or
                    // less, or a null row, is ignored silently.
                    if (order != null && order.bookIndex > 0) {
                        // ask before switching to the chosen textbook
                        Context c = ((goBuy) this.host).getContext();
                        String s = "确定切换到课本“" + order.bookName + "”吗？";
                        // The dialog changes nothing by itself: the CallbackHolder carries this
                        // listener and the tapped order, so the switch can happen only later
                        // through that callback, once the dialog reports its result.
                        new ConfirmDialog(c, s, "切换课本", 8, new CallbackHolder(this, order, 14, false)).show();
                    }
                }
                break;
            case 11:
                ((notesList)this.host).activity.playClickSound();
                ((notesList)this.host).unitInfo.StudyingIndex = position;
                ((notesList)this.host).activity.navController.navigate(R.id.id_notesmain);
                break;
            case 12:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((notesUnit)this.host).activity).showDialog();
                    else
                    {
                        ((notesUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((notesUnit)this.host).activity.navController.navigate(R.id.id_noteslist);
                    }
                }
                break;
            }
            case 13:
                // A static helper takes the host and position; no sound or lock check is done
                // here.
                patternFollow.playItem((patternFollow)this.host, position);
                break;
            case 14:
            {
                // Only a null check gates pattern rows; the row itself is not kept, only its
                // position as StudyingIndex.
                BookRecord entry = (BookRecord) parent.getItemAtPosition(position);
                if(entry != null)
                {
                    ((patternList)this.host).activity.playClickSound();
                    ((patternList)this.host).unitInfo.StudyingIndex = position;
                    ((patternList)this.host).activity.navController.navigate(R.id.id_patternmain);
                }
                break;
            }
            case 15:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((patternUnit)this.host).activity).showDialog();
                    else
                    {
                        ((patternUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((patternUnit)this.host).activity.navController.navigate(R.id.id_patternlist);
                    }
                }
                break;
            }
            case 16:
            {
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (data != null)
                {
                    int type = 0;
                    // String.valueOf turns a missing key into the text "null", which fails to
                    // parse and leaves type at 0, so the row counts as locked; for example Integer
                    // 2 gives "2" and opens, while "x" or a missing key gives 0 and shows the
                    // dialog.
                    String str = String.valueOf(data.get("UserType"));
                    try{ type = Integer.parseInt(str); }
                    catch (NumberFormatException ignored){}

                    if (type <= 0) new DialogClickListener(((songList) this.host).activity).showDialog();
                    else {
                        ((songList) this.host).activity.playClickSound();
                        ((songList) this.host).currentUnit.StudyingIndex = position;
                        ((songList) this.host).activity.navController.navigate(R.id.id_songmain);
                    }
                }
                break;
            }
            case 17:
                // The static playSentence gets the host and raw position; this branch does no
                // bounds or null check of its own.
                songMain.playSentence((songMain)this.host, position);
                break;
            case 18:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((songUnit)this.host).activity).showDialog();
                    else
                    {
                        ((songUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((songUnit)this.host).activity.navController.navigate(R.id.id_songlist);
                    }
                }
                break;
            }
            case 19:
            {
                TextbookMain htemp = (TextbookMain)this.host;
                // Taps are ignored unless extraValue is 0, and nothing is stopped in that case.
                if (htemp.extraValue != 0) break;
                // Playback is stopped before the bounds check, so a tap outside unitSentences
                // still stops the current audio, then plays nothing new.
                htemp.stopPlayback();
                // Guards the get below, so a position past the end, for example 5 with 5
                // sentences, does no more than the stop above.
                if (position < htemp.unitSentences.size() && position >= 0)
                {
                    VocabularyItem sentence = (VocabularyItem) htemp.unitSentences.get(position);
                    if (sentence != null) {
                        TextbookMain.playSentence(htemp, position);
                        // The adapter is invalidated after playSentence so the rows are redrawn
                        // with whatever state that call has set.
                        htemp.sentenceAdapter.notifyDataSetInvalidated();
                        // The pronunButton tag must hold a Boolean; a null tag throws
                        // NullPointerException on unboxing.
                        if ((boolean) htemp.pronunButton.getTag()) TextbookMain.preparePronun(htemp, sentence);
                    }
                }
                break;
            }
            case 20:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((TextbookUnit)this.host).activity).showDialog();
                    else
                    {
                        ((TextbookUnit)this.host).activity.playClickSound();
                        MainApp.cachedSettings.lastUnit = unit;
                        MainApp.cachedSettings.lastIndex = position;
                        ((TextbookUnit)this.host).activity.navController.navigate(R.id.id_textbookmain);
                    }
                }
                break;
            }
            case 21:
            {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) parent.getItemAtPosition(position);
                if(unit != null)
                {
                    if(unit.userType <= 0)
                        new DialogClickListener(((DictationUnit)this.host).activity).showDialog();
                    else
                    {
                        ((DictationUnit)this.host).activity.playClickSound();
                        // The option listener gets this listener, the unit and its position, so
                        // the choice made later in the dialog acts on the tapped unit; nothing is
                        // stored in the shared settings at this point.
                        DictationTypeDialog dialog = new DictationTypeDialog
                                (
                                        ((DictationUnit)this.host).activity,
                                        new DictationOptionListener(this, unit, position)
                                );
                        // Shown only when both the dialog and its window exist; otherwise the tap
                        // ends after the click sound with no visible result.
                        if (dialog.dialog != null && dialog.dialog.getWindow() != null)
                        {
                            dialog.dialog.getWindow().setContentView(dialog.view);
                            // The width is 88 percent of MainApp.counter, cut to an int, with the
                            // height fitted to content; a counter of 1080 gives (int) 950.4, so
                            // 950 pixels.
                            dialog.dialog.getWindow().setLayout((int)(MainApp.counter * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.dialog.show();
                        }
                    }
                }
                break;
            }
            case 22:
                ((DtTextOnline)this.host).cursor = 0;
                DtTextOnline.playItem((DtTextOnline)this.host, position, true);
                break;
            case 23:
                ((DtTextPaper)this.host).currentIndex = 0;
                DtTextPaper.playItem((DtTextPaper)this.host, position);
                break;
            case 24:
                ((DtWordOnline)this.host).playMode = 0;
                DtWordOnline.playWordAt((DtWordOnline)this.host, position, true);
                break;
            case 25:
                ((DtWordPaper)this.host).partIndex = 0;
                DtWordPaper.playWord((DtWordPaper)this.host, position);
                break;
            case 26:
            {
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (data != null)
                {
                    int type = 0;
                    // Same parse as case 16: any value that does not parse as an int leaves type
                    // at 0 and shows the dialog instead of opening the video screen.
                    String str = String.valueOf(data.get("UserType"));
                    try{ type = Integer.parseInt(str); }
                    catch (NumberFormatException ignored){}
                    if (type <= 0) new DialogClickListener(((favoriteList) this.host).activity).showDialog();
                    else
                    {
                        ((favoriteList) this.host).activity.playClickSound();
                        ((favoriteList) this.host).unitInfo.StudyingIndex = position;
                        ((favoriteList) this.host).activity.navController.navigate(R.id.id_videomain);
                    }
                }
                break;
            }
            case 27:
            {
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (data != null)
                {
                    int type = 0;
                    // Same rule again for the search list: an unparsable or missing UserType is
                    // treated as locked, and an unlocked row sets StudyingIndex before navigating.
                    String str = String.valueOf(data.get("UserType"));
                    try{ type = Integer.parseInt(str); }
                    catch (NumberFormatException ignored){}
                    if (type <= 0) new DialogClickListener(((findVideo) this.host).activity).showDialog();
                    else
                    {
                        ((findVideo) this.host).activity.playClickSound();
                        ((findVideo) this.host).unitInfo.StudyingIndex = position;
                        ((findVideo) this.host).activity.navController.navigate(R.id.id_videomain);
                    }
                }
                break;
            }
            case 28:
            {
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (data != null)
                {
                    int type = 0;
                    // The video list follows the same rule, so all three video lists share the one
                    // destination screen and differ only in which host holds unitInfo.
                    String str = String.valueOf(data.get("UserType"));
                    try{ type = Integer.parseInt(str); }
                    catch (NumberFormatException ignored){}
                    if (type <= 0) new DialogClickListener(((videoList) this.host).activity).showDialog();
                    else
                    {
                        ((videoList) this.host).activity.playClickSound();
                        ((videoList) this.host).unitInfo.StudyingIndex = position;
                        ((videoList) this.host).activity.navController.navigate(R.id.id_videomain);
                    }
                }
                break;
            }
            default:
                // Every kind outside 0 to 28 lands here and assumes a videoMain host; the position
                // goes to playLine without a row read or a bounds check in this method.
                videoMain.playLine((videoMain)this.host, position);
                break;
        }
    }

}
