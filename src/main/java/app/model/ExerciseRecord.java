/*
 * Holds one exercise's question, answer and hint text with its int id, type and difficulty.
 */
package app.model;

/*
 * 极简练习题记录(6字段): 公开字段, 无方法, 无生命周期行为.
 */
public final class ExerciseRecord {
    public String question;
    public String answer;
    public String hint;
    public int exerciseId;
    public int type;
    public int difficulty;
}
