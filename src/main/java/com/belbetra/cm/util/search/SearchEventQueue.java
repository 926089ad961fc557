/*
 * Holds pending search requests in a first-in, first-out LinkedList that also serves as its own
 * lock. newSearchEvent appends at the tail and popSearchEvent returns the head without removing
 * it. Events leave the queue only through removeSearchEvent or clearSearchEvent.
 */
package com.belbetra.cm.util.search;

import hmi.packages.HPDefine.HPWPoint;

import java.util.LinkedList;

public class SearchEventQueue {
    
    private final int MSG_DO_POSTFINISH = 1;
    
    private LinkedList<SearchEvent> searchQueue;
    
    public SearchEventQueue(){
        
        searchQueue = new LinkedList<SearchEvent>();
    }
    
    /**
     * Data holder for one request; the five-argument constructor takes type first and stores each
     * argument in the field of the same name.
     */
    public static class SearchEvent {
        
         public int requestNum;
         public HPWPoint point;
         public int type;
         public String key;
         public int radius;

        public SearchEvent(){
            
        }
        
        public SearchEvent( int type, HPWPoint point, String key, int requestNum, int radius){
            this.key = key;
            this.point = point;
            this.requestNum = requestNum;
            this.radius = radius;
            this.type = type;
        }
    }
    
    public void clearSearchEvent(){
        synchronized (searchQueue) {
            searchQueue.clear();
        }
    }
    
    public boolean isSearchEventEmpty(){
        return searchQueue.isEmpty();
    }
    
    public void removeSearchEvent(SearchEvent snode){
        synchronized (searchQueue) {
            // SearchEvent does not override equals, so contains and remove match the exact same
            // object, not an event with equal fields.
            if(searchQueue.contains(snode)) {
                searchQueue.remove(snode);
            }
        }
    }
    
    public SearchEvent popSearchEvent(){
        synchronized (searchQueue) {
            return searchQueue.peek();
        }
    }
    
    public void newSearchEvent(SearchEvent snode){
        
        synchronized (searchQueue) {
            searchQueue.offer(snode);
        }
    }
}
