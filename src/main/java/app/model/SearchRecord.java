package app.model;

import java.io.Serializable;

/*
 * Serializable 极简搜索结果(3字段): 实现 Serializable, 无方法, 不触系统资源.
 */
public final class SearchRecord implements Serializable {
    /**
     * Default serialization covers all three fields, so changing them alters the stored form.
     */
    public String keyword;
    public String result;
    public int id;
}
