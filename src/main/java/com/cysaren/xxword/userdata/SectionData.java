/*
 * Plain record of one section: its id, names, photo, page range and dialog items, which stay null
 * until set.
 */
package com.cysaren.xxword.userdata;

import com.cysaren.xxword.columns.diandu2.DialogItemData;

import java.util.ArrayList;

public class SectionData {

    public int _id;
    public String sectionname;
    public String sectioncn;
    public String photo, photourl;
    public int page_start, page_end;

    public ArrayList<DialogItemData> dialogdatalist = null;
}
