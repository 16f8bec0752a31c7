/*
 * Pairs one log piece with its position. TopTracker sorts pieces by position before joining them
 * into one line.
 */
package com.taobao.top.android.tool.track;

import java.util.ArrayList;
import java.util.List;

public class TrackContent {
    private int    position;
    private String log;

    public TrackContent(int position, String log) {
        this.position = position;
        this.log = log;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /**
     * Positions follow array indices, so {"a","b"} becomes a at 0 and b at 1. A null array gives
     * an empty list, which logTrack then ignores.
     */
    public static List<TrackContent> makeTrackContents(String... contents) {
        List<TrackContent> result = new ArrayList<TrackContent>();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                result.add(new TrackContent(i, contents[i]));
            }
            return result;
        }
        return result;
    }
}
