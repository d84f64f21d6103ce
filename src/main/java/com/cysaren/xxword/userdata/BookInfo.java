/*
 * Holds one unit of a book as a flat record of public fields: display text, page range, integer
 * flags, study scores and counts, and lists of the unit's content. The fields are filled and read
 * by other code. The only behaviour is clearData, which empties and drops m_videolist, m_wordlist
 * and m_sectionlist and leaves every other list as it is.
 */
package com.cysaren.xxword.userdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.cysaren.xxword.columns.diandu.PageInfo;

import app.model.ReadingState;
import app.model.ReadProgress;
import app.model.ScoreRecord;
import app.model.LessonRecord;
import app.model.BookRecord;
import app.model.VocabularyItem;

/**
 * A book of the textbook series; its units are {@link UnitInfo}.
 */
public class BookInfo {
public static class UnitInfo {
    public int _id = 0;
    public String unitname = "";
    public String unittitle = "";
    public String namecn = "";
    public String unittext = "";
    public String photo = "";
    public String photourl = "";
    public int wordcount = 0;
    public int videocount = 0;
    public String firstclassname = "";
    public int freecount = 0;
    /**
     * Page bounds default to -1, below any page number of 0 or more, until real values are set.
     */
    public int page_start = -1;
    public int page_end = -1;
    public int hassection = 0;
    public int is_word = 0;
    public int is_word2 = 0;
    public int is_text = 0;
    public int is_exercise = 0;
    public int is_diandu = 0;
    public int is_diandu2 = 0;
    public int is_pz = 0;
    public int is_notes = 0;
    public int is_lesson = 0;
    public int is_video = 0;
    public int is_hb = 0;
    public int is_song = 0;
    public int is_pattern = 0;

    public int unittype = 0;
    public int donecount = 0;
    public int readscore = 0;
    public int writescore = 0;
    public int usescore = 0;
    public int dddone = 0;
    public int level1word = 0;
    public int level2word = 0;
    public int level3word = 0;
    public String fullName = "";
    public int userType = 0;
    public Date m_ExerStarttime;
    public int m_wordtype;
    public ArrayList<VocabularyItem> m_textlist;
    public ArrayList<ScoreRecord> m_dttextlist;
    public ArrayList<LessonRecord> m_dtwordlist;
    public ArrayList<HashMap<String, Object>> m_songlist;
    public ArrayList<BookRecord> m_patternlist;
    public ArrayList<ReadProgress> m_exerlist;
    public ArrayList<HashMap<String, Object>> m_videolist;
    public ArrayList<HashMap<String, Object>> m_classlist;
    public ArrayList<PageInfo> m_pagelist;
    public ArrayList<HashMap<String, Object>> m_noteslist;
    /**
     * These two lists start null, like the other list fields that have no initialiser, so any
     * reader must null-check them before use.
     */
    public ArrayList<ReadingState> m_wordlist = null;
    public ArrayList<SectionData> m_sectionlist = null;
    public SectionData m_cursection;
    public int _index;
    /**
     * StudyingPage starts at 1, but StudyingIndex starts at -1, which is below any valid list
     * index.
     */
    public int StudyingPage = 1;
    public int StudyingIndex = -1;

    public int m_questionCount = 0;
    public int m_Exerstate;
    public boolean ischecked;
    /**
     * Rates are kept as ready-formatted text such as "0.0%", not as numbers.
     */
    public String wordrightrate = "0.0%";
    public int wordwrongcount = 0;
    /**
     * A default of -1 keeps "no exercise score yet" apart from a real score of 0.
     */
    public int exerlastscore = -1;
    public String exerrightrate = "0.0%";
    public boolean dataupdated = false;
    public int m_exerCount;

    public int dianduPosition;

    /**
     * Calling clear and then trimToSize releases each list's backing array even if another object
     * still holds the same list. Setting the field to null only drops this reference.
     */
    public void clearData()
    {
        if(m_videolist != null) {
            m_videolist.clear();
            m_videolist.trimToSize();
        }
        m_videolist = null;
        if(m_wordlist != null) {
            m_wordlist.clear();
            m_wordlist.trimToSize();
        }
        m_wordlist = null;
        if(m_sectionlist != null) {
            m_sectionlist.clear();
            m_sectionlist.trimToSize();
        }
        m_sectionlist = null;
    }
}
}
