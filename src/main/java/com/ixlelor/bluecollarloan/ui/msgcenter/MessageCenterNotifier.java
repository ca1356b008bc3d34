/*
 * Holds one process-wide boolean flag and a list of listeners. setFlagAndNotify stores a new value
 * on the lazily created singleton, then calls each registered listener's onChanged with that
 * instance, so listeners read the current value through getFlag. Listeners are called one after
 * another, in the order they were added, on the calling thread.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import java.util.LinkedList;
import java.util.List;

public class MessageCenterNotifier {
	
	public interface Listener{
		public void onChanged(MessageCenterNotifier notifier);
	}
	
	private List<Listener> listeners;
	private boolean flag;
	
	/**
	 * volatile so that the double-checked creation in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile MessageCenterNotifier instance = null;

	public static MessageCenterNotifier getInstance(){
		if (instance == null) {
			synchronized (MessageCenterNotifier.class) {
				if (instance == null) {
					instance = new MessageCenterNotifier();
				}
			}
		}
		return instance;
	}
	
	private MessageCenterNotifier(){
		listeners = new LinkedList<Listener>();
		flag = false;
	}
	
	public static void setFlagAndNotify(boolean flag){
		getInstance().setFlag(flag).notifyListeners();
	}
	
	public void addListener(Listener listener){
		if(listener != null)
			listeners.add(listener);
	}
	
	public void removeListener(Listener listener){
		if(listener != null)
			listeners.remove(listener);
	}
	
	public void notifyListeners(){
		if(listeners != null){
			for(Listener listener : listeners){
				if(listener != null)
					listener.onChanged(this);
			}
		}
	}
	
	public MessageCenterNotifier setFlag(boolean flag){
		this.flag = flag;
		return this;
	}
	
	public boolean getFlag(){
		return flag;
	}
}
