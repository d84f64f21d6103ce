package app.ui.textcompat;

import java.util.ArrayList;

/**
 * Values shared between screens and their listeners for the life of the process.
 */
public final class TextViewUtils {
    /** Chat rows (TranslateRecord) of the translate screen; created by TranslateFragment when absent. */
    public static ArrayList listenerList;

    /**
     * Word games: invalidSize is -100 in the endless mode started from the unit screen's
     * "continue" row, otherwise the position in historyList (ExerciseRecord) of the game played.
     * defaultCode is the unitid sent with game requests. In endless mode targetSize is the level
     * (0-based), pollInterval the answers tried and savedIndex the answers right.
     */
    public static int invalidSize;
    public static int targetSize;
    public static int pollInterval;
    public static int savedIndex;
    public static String defaultCode;
    public static ArrayList historyList;

    /** ABDC words: unit ids like "(4,7)" and level codes like "(0,3)" chosen on AbdcUnit. */
    public static String placeholderValue;
    public static String suffixText;

    /**
     * Letters: the letter and its id chosen on LetterUnit, then the word list and the chosen
     * position on LetterWords.
     */
    public static String currentText;
    public static String zeroFlag;
    public static ArrayList queueList;
    public static int baseLineOffset;

    /**
     * Rhymes: the section id and title chosen on rhymeHome, then the video list, the chosen
     * position and the video's name chosen on rhymeList.
     */
    public static int retryCount;
    public static String prefixText;
    public static ArrayList pendingEntries;
    public static int selectedIndex;
    public static String sourceLabel;
}
