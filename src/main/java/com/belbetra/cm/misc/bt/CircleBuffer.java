/*
 * Fixed-capacity byte ring buffer for one writer and one reader. put appends at the tail and, when
 * the buffer is full, drops the oldest bytes to make room; take and skip consume from head. Every
 * method locks on the backing array, which is also the monitor for waitForData and
 * notifyDataComming. A writer must call notifyDataComming after put to wake a waiting reader.
 */
package com.belbetra.cm.misc.bt;

public class CircleBuffer {
	public static final int WAIT_NONE     = 0;
	public static final int WAIT_INFINITE = -1;
	
    private byte[] fifo;
    /**
     * Index of the oldest stored byte; len counts stored bytes, so the tail is head+len wrapped at
     * size.
     */
    private int head = 0;
    private int len = 0;
    private int size;

    public CircleBuffer(int sz) {
    	fifo = new byte[sz];
        size = sz;
    }
    
    public void clear() {
        synchronized (fifo) {
            len = 0;
            head = 0;
        }
    }

    public boolean isEmpty() {
        synchronized (fifo) {
            return (len == 0);
        }
    }

    public int getAvailSize() {
        synchronized (fifo) {
            return len;
        }
    }

    public int put(byte src[], int off, int num) {
        synchronized (fifo) {
            int tail = head+len;
            int first_frag, left = 0;
            
            if (tail >= size) {
                tail = tail-size;
            }
            // Overflow discards the oldest bytes first. Example: size 8, head 2, len 5, num 4
            // gives drop 1, head 3, len 4 and then 8; tail 7 takes 1 byte and indices 0 to 2 take
            // the other 3.
            if (len+num > size) {
               int drop = len+num-size;
               head = head+drop;
               if (head >= size) {
                   head = head-size;
               }
               len -= drop;
            }
            len+=num;
            if (tail+num >= size) {
                first_frag = size-tail;
                left = tail+num-size;
            }
            else {
                first_frag = num;
            }
            System.arraycopy(src, off, fifo, tail, first_frag);
            if (left > 0)
                System.arraycopy(src, off + first_frag, fifo, 0, left);
            return num;
        }
    }

    public int take(byte dest[], int off, int num) {
        synchronized (fifo) {
            int tail;
            int first_frag, left = 0;
            
            // A request for more than is stored is cut to len. Example: size 8, head 6, len 5, num
            // 4 copies 2 bytes from index 6 and 2 from index 0, then leaves head at 2 and len at
            // 1.
            if (num > len) {
                num = len;
            }
            len-=num;
            tail = head+num;
            if (tail >= size) {
                first_frag = size-head;
                left = tail-size;
                tail = tail-size;
            }
            else {
                first_frag = num;
            }
            System.arraycopy(fifo, head, dest, off, first_frag);
            if (left > 0)
                System.arraycopy(fifo, 0, dest, off + first_frag, left);
            head = tail;
            return num;
        }
    }


    public int skip(int num) {
        synchronized (fifo) {
            if (num > len) {
                num = len;
            }
            len -= num;
            head = head + num;
            if (head >= size) {
                head = head-size;
            }
            return num;
        }
    }
    
    /**
     * Returns true at once for WAIT_NONE, and true after a timeout in milliseconds even if nothing
     * arrived; returns false only when interrupted.
     */
    public boolean waitForData(int timeout) {
    	boolean ret = true;
    	
    	if (timeout != WAIT_NONE) {
	    	synchronized (fifo) {
	    		try {
		    		if (len == 0 && timeout == WAIT_INFINITE) {
		    			fifo.wait();
		    		}
		    		else if (len == 0) {
		    			fifo.wait(timeout);
		    		}
	    		}
	    		catch (InterruptedException e) {
	    			e.printStackTrace();
	    			ret = false;
	    		}
	    	}
    	}
    	return ret;
    }
    
    public void notifyDataComming() {
    	synchronized (fifo) {
    		fifo.notifyAll();
    	}
    }
}
