/*
 * Holds one test's ids, names, status and start and end times as strings, with question and
 * correct-answer counts as ints.
 */
package app.model;

/*
 * 极简测验记录(9字段): 公开字段, 无方法, 无生命周期行为.
 */
public final class TestRecord {
    public String testId;
    public String testName;
    public String grade;
    public String status;
    public String startTime;
    public String endTime;
    public String remark;
    public int questionCount;
    public int correctCount;
}
