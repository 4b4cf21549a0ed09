/*
 * Shared stopwatch: startTime records the current time in milliseconds, and printTime logs the
 * seconds elapsed since then under a debug tag.
 */
package com.melriro.core;

import android.util.Log;

public class TimerTest {
    private long start;

    private static TimerTest instance = null;

    public static TimerTest getInstance(){
        if (instance == null){
            instance = new TimerTest();
        }
        return instance;
    }

    public void  startTime(){
        start = System.currentTimeMillis();
    }

    public void printTime(String txt){
        long elapsedMillis=(System.currentTimeMillis()-start);
        // Dividing by 1000.0 keeps the fraction, e.g. 1500 ms prints as 1.5.
        Log.d("TimerTest","in " +  txt  + " take: " + elapsedMillis/1000.0);
    }


}
