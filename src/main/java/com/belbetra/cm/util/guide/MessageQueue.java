/*
 * Holds pending guide messages in a linked list kept in descending priority order: enqueue appends
 * and re-sorts, and dequeue removes the head or returns null when empty. Each Message carries an
 * id, priority, type, delay and payload, plus a send state that the manager updates.
 */
package com.belbetra.cm.util.guide;

import com.belbetra.log.CldLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

class MessageQueue {
	private LinkedList<Message> msgQueue;
	
	public MessageQueue() {
		msgQueue = new LinkedList<Message>();
	}
	
	public void enqueue(Message message) {
		msgQueue.add(message);
		// Collections.sort is stable, so equal priorities keep insertion order; priorities 5, 8, 5
		// dequeue as 8, then the first 5, then the second 5.
		Collections.sort(msgQueue, new MsgComparator());	
	}
	
	/**
	 * Skips sorting, so the head may have a lower priority than later entries until the next
	 * enqueue re-sorts.
	 */
	void addHead(Message message) {
		msgQueue.add(0, message);
	}
	
	public Message dequeue() {
		return msgQueue.size() > 0 ? msgQueue.remove(0) : null;
	}
	
	public boolean isContain(int id) {
		for (MessageQueue.Message message: msgQueue) {
			if (message.id == id) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isContainType(int type) {
	    for (MessageQueue.Message message: msgQueue) {
            if (message.type == type) {
                return true;
            }
        }
        return false;
	}
	
	public int remove(int id) {
		int count = 0;
		// Matches are marked first and then removed from the back, so the indices still to visit
		// stay valid.
		boolean[] index = new boolean[msgQueue.size()];
		for (int i = 0; i < msgQueue.size(); i++) {
			CldLog.d("Guide", "id = " + msgQueue.get(i).id + " " +(id == msgQueue.get(i).id));
			if (id ==  msgQueue.get(i).id) {
				index[i] = true;
			}
		}
		for (int i = index.length-1; i >=0; i--) {
			if (index[i]) {
				msgQueue.remove(i);
				count++;
			}
		}
		return count;
	}
	
	public void clear() {
		msgQueue.clear();
	}
	
	public boolean isEmpty() {
		return msgQueue.isEmpty();
	}
	
	static final class Message {
		int id;
		int priority;
		int type;
		int delay;
		Object obj;
		// 0: init, 1: waiting to be sent, 2: sent, 3: received
		int state;
		
		public Message() {
		}
		
		public Message(int id, int priority, int type, int delay, Object obj) {
            this.id = id;
            this.priority = priority;
            this.type     = type;
            this.delay = delay;
            this.obj = obj;
            this.state = 0;
        }

		@Override
		public String toString() {
			return "{" + " id = " + id + ", priority = " + priority + ", type = " + type
					+ ", delay = " + delay + ", obj = " + obj + "}";		
		}
	}
	
	static class MsgComparator implements Comparator<Message> {

		@Override
		public int compare(Message lhs, Message rhs) {
			// A higher priority compares as smaller, which puts it nearer the head.
			if (lhs.priority > rhs.priority) {
				return -1;
			} else if (lhs.priority < rhs.priority) {
				return 1;
			} else {
				return 0;
			}
		}
		
	}
}
