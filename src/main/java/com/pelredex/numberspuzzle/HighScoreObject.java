/*
 * Holds one ranked row: position, player name and formatted score.
 */
package com.pelredex.numberspuzzle;

public class HighScoreObject {
    String name;
    String highScore;
    int id;
}
