/*
 * Callback contract that passes one untyped object to its implementer.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

public interface ICommunication {
    void communicate(Object obj);
}
