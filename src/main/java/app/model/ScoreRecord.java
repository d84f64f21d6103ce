/*
 * Holds one result: name, date, pass flag, count, score and accuracy as doubles, and grade text.
 */
package app.model;

/*
 * 极简成绩记录
 */
public final class ScoreRecord {
    public String name;
    public String date;
    public boolean passed;
    public int count;
    public double score;
    public double accuracy;
    public String grade;
}
