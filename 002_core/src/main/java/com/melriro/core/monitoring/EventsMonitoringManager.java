/*
 * Counts app events during a stage and renders them as a JSON string: background trips,
 * vertical-position errors, network, memory and marker focus. Callers report events through the
 * set methods, which raise counters and stamp start and end times. print reads the counters and
 * timestamps to build the report. clearCountsOnNewStage resets only the counters, leaving
 * timestamps and the last focus details in place. A shared instance is reached through get, though
 * the public constructor also allows separate ones.
 */
package com.melriro.core.monitoring;

import android.graphics.Rect;

import com.melriro.core.MarkersFocusState;
import com.melriro.core.TimeoutService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsMonitoringManager  implements IEventsMonitoring{
    /**
     * These counters hold the totals since the last clearCountsOnNewStage; for background and
     * vertical, only the entering event raises the counter.
     */
    int backgroundEventCount;
    int networkEventCount;
    int memoryEventCount;
    int verticalEventCount;
    /**
     * These hold the latest start and end of each episode; every new event overwrites the old
     * value. If the app is in the background again, start is newer than end.
     */
    Date backgroundStart;
    Date backgroundEnd;
    Date verticalStart;
    Date verticalEnd;

    private static EventsMonitoringManager instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterward.
     */
    public static EventsMonitoringManager get(){
        if (instance==null){
            instance=new EventsMonitoringManager();
        }
        return instance;
    }

    public EventsMonitoringManager(){

    }
    @Override
    public void setBackgroundEvent(BackgroundEvent backgroundEvent) {
        // Going to the background counts the episode and stamps its start; returning only stamps
        // the end, so the count tracks departures, not returns.
        switch (backgroundEvent) {
            case GO_TO_BACKGROUND:
                backgroundEventCount++;
                backgroundStart=new Date();
                break;
            case RETURN_TO_FORGROUND:
                backgroundEnd=new Date();
                break;
            default:
                break;
        }
    }

    @Override
    public void setNetworkEvent() {
        networkEventCount++;
    }

    @Override
    public void setMemoryEvent() {
        memoryEventCount++;
    }

    @Override
    public void setVerticalError(VerticalErrorEvent verticalEvent) {
        // Entering the vertical-error state counts and stamps the start; leaving it stamps only
        // the end.
        switch (verticalEvent) {
            case GO_TO_VERTICAL:
                verticalEventCount++;
                verticalStart=new Date();
                break;
            case NOT_VERTICAL:
                verticalEnd=new Date();
                break;
            default:
                break;
        }
    }

    @Override
    public void clearVertical() {

    }

    @Override
    public void clearNetwork() {

    }


    /**
     * Zeroes all five counters, including focus, but keeps the dates, focus type, rectangle and
     * marker state; print then shows only memory (as 0) until new events arrive.
     */
    @Override
    public void clearCountsOnNewStage() {
        backgroundEventCount=0;
        verticalEventCount=0;
        networkEventCount=0;
        memoryEventCount=0;
        focusEventCount=0;
    }

    @Override
    public String print() {
        JSONObject events= new JSONObject();
        try {
            // A section appears only when its count is positive and, for background and vertical,
            // both timestamps exist; e.g. one GO_TO_BACKGROUND with no return since creation
            // leaves backgroundEnd null and skips the section.
            if (backgroundEventCount >0 && backgroundStart!=null && backgroundEnd!=null) {
                JSONObject background = new JSONObject();
                background.put("count", backgroundEventCount);
                background.put("start", backgroundStart.toString());
                background.put("end", backgroundEnd.toString());
                events.put("background", background);
            }
            if (verticalEventCount >0 && verticalStart!=null && verticalEnd!=null) {
                JSONObject verticalError = new JSONObject();
                verticalError.put("count", verticalEventCount);
                verticalError.put("start", verticalStart.toString());
                verticalError.put("end", verticalEnd.toString());
                events.put("vertical", verticalError);
            }
            if(networkEventCount >0){
                JSONObject networkEvent = new JSONObject();
                networkEvent.put("count", networkEventCount);
                // The timeout is read from TimeoutService at print time, not when the network
                // event happened.
                networkEvent.put("timeOutInterval", TimeoutService.get().getTimeout());
                events.put("network",networkEvent);
            }
            if(focusEventCount >0){
                JSONObject focusEvent = new JSONObject();
                focusEvent.put("count", focusEventCount);
                // focusEventCount only rises in setMarkerEvent, which also stores the marker
                // state, so this is the state from the latest marker event.
                focusEvent.put("marker state", markerDetectedState.name());
                focusEvent.put("event focusType", focusType);
                if(rect!=null){
                    focusEvent.put("rectangle", rect.flattenToString());
                }
                events.put("focus",focusEvent);
            }
            // Memory is written even when zero, unless an earlier put threw.
            events.put("memory",memoryEventCount);

        } catch (JSONException e) {
            // A JSONException is only printed; the partly built object is still returned.
            e.printStackTrace();
        }

        return events.toString();
    }

    @Override
    public boolean managerEmpty() {
        // Gives true only when all five counters are zero or below; dates and focus details are
        // ignored.
        if(focusEventCount<=0 && backgroundEventCount<=0 &&  networkEventCount<=0 &&   memoryEventCount<=0 && verticalEventCount<=0){
            return true;
        }
        return false;
    }

    private Rect rect;
    private String focusType;
    private int focusEventCount;
    @Override
    public void setFocusEvent(String focusType, Rect rect) {
        this.focusType=focusType;
        this.rect=rect;
    }
    private MarkersFocusState markerDetectedState;
    @Override
    public void setMarkerEvent(MarkersFocusState markerDetectedState) {
        focusEventCount++;
        this.markerDetectedState=markerDetectedState;
    }

}
