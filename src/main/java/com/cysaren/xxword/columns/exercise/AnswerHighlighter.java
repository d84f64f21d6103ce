/*
 * Builds an HTML fragment that shows the user's typed word and colours the letters that fall on
 * the pattern's blank positions. Callers set input, answer and pattern before calling highlight;
 * hintCount is not read here. Pattern positions that are not "_" copy the input letter unstyled,
 * and the whole result is wrapped in bold. When input and pattern differ in length, the input
 * comes back unchanged with no markup.
 */
package com.cysaren.xxword.columns.exercise;

// 辅助类：用户输入高亮
public final class AnswerHighlighter {
    public int hintCount;
    public String input;
    public String answer;
    public String pattern;

    /**
     * Each index is read from input, pattern and answer, so answer must be at least as long as
     * pattern. State 0 is the typing view: the first "_" on a blank gets the stronger background.
     * Any other state colours typed letters green when they match answer and red when they don't.
     * Example: pattern "a_c", input "a_c", state 0 gives <b>a<span
     * style="background-color:#BDFD60">_</span>c</b>.
     */
    public final String highlight(int state) {
        String result;
        // Set to 1 after the first unfilled blank is marked, so at most one position per call gets
        // the stronger background.
        int bChange = 0;
        int uLength = input.length();
        int patternLength = pattern.length();
        if (uLength == patternLength) {
            StringBuilder resultBuffer = new StringBuilder();
            int index = 0;
            while (index < patternLength) {
                String refStr = pattern.substring(index, index + 1);
                String uStr = input.substring(index, index + 1);
                String subAnswer = answer.substring(index, index + 1);
                if (refStr.equals("_")) {
                    if (state == 0) {
                        if (uStr.equals("_") && bChange == 0) {
                            resultBuffer.append("<span style=\"background-color:#BDFD60\">").append(uStr).append("</span>");
                            bChange = 1;
                        } else {
                            resultBuffer.append("<span style=\"background-color:#DDFEAF\">").append(uStr).append("</span>");
                        }
                    } else {
                        if (uStr.equals("_")) {
                            resultBuffer.append("<span style=\"background-color:#DDFEAF\">").append(uStr).append("</span>");
                        } else if (uStr.equals(subAnswer)) {
                            resultBuffer.append("<span style=\"background-color:#DDFEAF; color:#00FF00\">").append(uStr).append("</span>");
                        } else {
                            resultBuffer.append("<span style=\"background-color:#DDFEAF; color:#FF0000\">").append(uStr).append("</span>");
                        }
                    }
                } else {
                    resultBuffer.append(uStr);
                }
                index++;
            }
            result = "<b>" + resultBuffer.toString() + "</b>";
        } else {
            result = input;
        }
        return result;
    }
}
