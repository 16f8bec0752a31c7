/*
 * Builds one text line per tracking event and hands it to TrackStore for local storage and later
 * upload. startTrack records, per thread, the start time, the separator and the start contents.
 * endTrack measures the elapsed milliseconds, merges the end contents, the duration and the start
 * contents, and passes them to logTrack. logTrack orders the pieces by position and joins them
 * into one line. init must run first: logTrack and reportError do nothing while the store is
 * unset. reportError instead writes a JSON header plus a stack trace as a separate error record.
 */
package com.taobao.top.android.tool.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端追踪.
 * <ul>
 * <li>不建议嵌套开启追踪，调用endTrack后，请不要调用开启新的追踪.</li>
 * <li>建议{@link #startTrack(String, List)}和{@link #endTrack(List, int)}在同一个线程中执行.</li>
 * </ul>
 */
public class TopTracker {
    private static Context context;
    private static TrackStore store;
    private static boolean debugMode = false;

    /**
     * Each thread gets its own TrackState. That lets tracks on different threads run side by side,
     * but endTrack only sees a start made on its own thread.
     */
    private static final ThreadLocal<TrackState> trackState = new ThreadLocal<TrackState>(){
    	@Override
    	protected TrackState initialValue() {
    		return createState();
    	}
    	
    	protected TrackState createState(){
    		return new TrackState();
    	}
    };

    /**
     * Holds one pending track: its separator, the contents given at start, and the start time in
     * milliseconds.
     */
    private static class TrackState {
        private String separator;
        private List<TrackContent> contents;
        private long   startTime;
    }

    /**
     * Passing null for both options keeps the store's defaults: internal storage and a 1024-byte
     * file limit.
     */
    public static void init(Context ctx) {
        store = TrackStore.getInstance();
        store.init(ctx, null, null);
        context = ctx;
    }
    
    public static void setDebugMode(boolean debug){
    	debugMode = debug;
    }
    
    public static void startTrack(String... contents) {
        startTrack(null, contents);
    }
    
    public static void startTrack(String separator, String... contents) {
        startTrack(separator, TrackContent.makeTrackContents(contents));
    }
    
    public static void startTrack(List<TrackContent> contents) {
        startTrack(null, contents);
    }
    
    public static void startTrack(String separator, List<TrackContent> contents) {
        // Dropping the old value and calling get makes initialValue build a fresh state, so a
        // second start discards any unfinished track on this thread.
        trackState.remove();
    	TrackState ts = trackState.get();
    	ts.separator = separator;
        ts.contents = contents;
        ts.startTime = System.currentTimeMillis();
    }

    /**
     * endTrack
     * @param contents 主日志内容
     * @param timePosition 表示此次追踪中，总时长的位置
     */
    public static void endTrack(List<TrackContent> contents, int timePosition) {
    	TrackState ts = trackState.get();
        // If startTrack never ran on this thread, the fresh state has startTime 0, and the
        // duration is the full current clock value.
        long duration = System.currentTimeMillis() - ts.startTime;
        TrackContent durationContent = new TrackContent(timePosition, String.valueOf(duration));
        if (contents == null) {
            contents = new ArrayList<TrackContent>();
        }
        contents.add(durationContent);
        // Collections.sort is stable, so pieces with equal positions keep this order: end
        // contents, then duration, then start contents. Example: startTrack("a","b") gives a at 0
        // and b at 1. Then endTrack([x at 0], 2) after 150 ms builds x, 150, a, b, which sorts to
        // "x,a,b,150".
        if (ts.contents != null) {
            contents.addAll(ts.contents);
        }
        logTrack(ts.separator, contents);
    }
    
    public static void logTrack(String... contents) {
        logTrack(null, contents);
    }
    
    public static void logTrack(String separator, String[] contents) {
        logTrack(separator, TrackContent.makeTrackContents(contents));
    }
    
    public static void logTrack(List<TrackContent> contents) {
        logTrack(null, contents);
    }
    
    /**
     * A null or empty list logs nothing. Without init, the line is dropped with an error log
     * rather than queued.
     */
    public static void logTrack(String separator, List<TrackContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        if (store == null) {
            Log.e(TopTracker.class.getSimpleName(), "not init,can't tarck");
            return;
        }
        // The line is only printed to logcat in debug mode. It is always queued for background
        // writing when the store is set.
        String logContent = joinContents(separator, contents);
        if(debugMode) {
            Log.d(TopTracker.class.getSimpleName(), logContent);
        }
        store.enqueueLog(logContent);
    }

    /**
     * The record is the header as a JSON object, a CRLF, then the full stack trace. Without a
     * header it begins with the CRLF. It is written to disk on the calling thread, not the writer
     * thread.
     */
    public static void reportError(Throwable throwable, Map<String, String> header) {
        if(throwable == null || store == null ){return;}
        StringBuilder sb = new StringBuilder();
        if(header != null) {
            sb.append(new JSONObject(header).toString());
        }
        String stackTrace = getStackTrace(throwable);
        sb.append("\r\n");
        sb.append(stackTrace);
        store.writeError(sb.toString());
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w, true);
        throwable.printStackTrace(pw);
        return w.getBuffer().toString();
    }

    private static String joinContents(String separator, List<TrackContent> contents) {
        String divider = ",";
        // A null or empty separator falls back to a comma.
        if (!TextUtils.isEmpty(separator)) {
            divider = separator;
        }
        // Sorting here means the pieces may be given in any order; only their positions decide the
        // output.
        sortByPosition(contents);
        StringBuilder sb = new StringBuilder();
        for (TrackContent tc : contents) {
            if (sb.length() > 0) {
                sb.append(divider);
            }
            sb.append(tc.getLog());
        }
        return sb.toString();
    }

    private static void sortByPosition(List<TrackContent> contents) {
        Collections.sort(contents, new PositionComparator());
    }

    /**
     * 按照position排序的比较器
     * position最小（或者表示最优先）的排在list前面.
     */
    private static class PositionComparator implements Comparator<TrackContent> {
        /**
         * Ascending by position: a lower position comes earlier in the line.
         */
        public int compare(TrackContent o1, TrackContent o2) {
            int p1 = o1.getPosition();
            int p2 = o2.getPosition();
            return p1 - p2;
        }
    }
}
