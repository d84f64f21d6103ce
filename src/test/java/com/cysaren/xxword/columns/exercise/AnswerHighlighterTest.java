/*
 * Checks AnswerHighlighter's HTML for pattern "c_t_" and answer "cats": mode 0 marks typing
 * progress, mode 1 grades each filled letter.
 */
package com.cysaren.xxword.columns.exercise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnswerHighlighterTest {

    private static AnswerHighlighter of(String input) {
        AnswerHighlighter h = new AnswerHighlighter();
        // Positions 1 and 3 are the blanks to fill.
        h.pattern = "c_t_";
        h.answer = "cats";
        h.input = input;
        return h;
    }

    @Test
    public void whileTypingOnlyTheFirstEmptyBlankIsMarked() {
        assertEquals("<b>c<span style=\"background-color:#DDFEAF\">a</span>t"
                + "<span style=\"background-color:#BDFD60\">_</span></b>", of("cat_").highlight(0));
    }

    @Test
    public void gradingColoursRightAndWrongLetters() {
        assertEquals("<b>c<span style=\"background-color:#DDFEAF; color:#00FF00\">a</span>t"
                + "<span style=\"background-color:#DDFEAF; color:#FF0000\">x</span></b>", of("catx").highlight(1));
    }

    @Test
    public void inputOfAnotherLengthComesBackUnformatted() {
        // A two-letter input against the four-letter pattern comes back as is.
        assertEquals("ca", of("ca").highlight(1));
    }
}
