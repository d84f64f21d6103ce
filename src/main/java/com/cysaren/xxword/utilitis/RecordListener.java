package com.cysaren.xxword.utilitis;

/**
 * Receives the result of one pronunciation scoring request. status is 0 on success, and a
 * negative value or 101 on failure, in which case comment holds the error text.
 */
public interface RecordListener {
    void showScore(int status, String score, int level, String comment, String detail);
}
