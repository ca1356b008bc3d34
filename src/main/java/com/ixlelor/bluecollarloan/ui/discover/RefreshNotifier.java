/*
 * A process-wide notifier whose flag tells listeners whether a refresh is forced. notifyRefresh
 * sets the flag, then calls each registered listener synchronously, and listeners read the flag
 * from the notifier they receive.
 */
package com.ixlelor.bluecollarloan.ui.discover;

import java.util.LinkedList;
import java.util.List;

public class RefreshNotifier {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile RefreshNotifier sInstance;

    private List<Listener> listeners = new LinkedList<>();
    private boolean forceRefresh = false;

    private RefreshNotifier() {
    }

    public static RefreshNotifier getInstance() {
        if (sInstance == null) {
            synchronized (RefreshNotifier.class) {
                if (sInstance == null) {
                    sInstance = new RefreshNotifier();
                }
            }
        }
        return sInstance;
    }

    public static void notifyRefresh(boolean forceRefresh) {
        getInstance().setForceRefresh(forceRefresh).notifyListeners();
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            // Duplicates are allowed, so a listener added twice is called twice per notify; null
            // is ignored.
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onRefresh(this);
                }
            }
        }
    }

    public RefreshNotifier setForceRefresh(boolean forceRefresh) {
        // The flag persists after the notify until the next notifyRefresh or setForceRefresh.
        this.forceRefresh = forceRefresh;
        return this;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public interface Listener {
        void onRefresh(RefreshNotifier notifier);
    }
}
