/*
 * Runs one delayed task that can be paused and resumed with its remaining delay kept: schedule and
 * resume each start a new java.util.Timer and record when the task is due, pause stops that Timer
 * and records the pause time but keeps the task, and cancel clears everything.
 */
package com.telnodex.zyadaggregate;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ZYTimer {
	private Timer _timer;
	/**
	 * Wall-clock milliseconds at which the task is due; resume subtracts the pause time from it to
	 * get the remaining delay.
	 */
	private long _preFireDate;
	private long _pauseDate;
	private TimerTask _task;
	
	
	public void pause(){
		if (_timer==null) {
			return;
		}
		_timer.cancel();
		_timer = null;
		_task.cancel();
		
		_pauseDate = new Date().getTime();
	}
	
	
	public void resume(){
		final TimerTask task = _task;
		if (_timer!=null || task==null) {
			return;
        }
		
		_timer = new Timer(false);
        // For example, due at 10000 and paused at 4000, the task runs 6000 ms after resume; if it
        // was already overdue, it waits 30000 ms instead.
        long timeInterval = (_preFireDate-_pauseDate);
        if (timeInterval<0) {
        	_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                	task.run();
                }
            }, 30000);  // 保险机制
        	_preFireDate = new Date().getTime()+ 30000;
        	
        }else{
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                	task.run();
                }
            }, timeInterval);
            _preFireDate = new Date().getTime() + _preFireDate-_pauseDate;
        }
	}
	
	
	public void schedule(final TimerTask task, long timerInterval)
	{
		if (_timer!=null) {
			return;
        }
		_task = task;
		_timer = new Timer(false);
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	task.run();
            }
        }, timerInterval);
        _preFireDate = new Date().getTime() + timerInterval;
	}

    public void cancel(){
		if (_timer==null) {
			return;
        }
		_timer.cancel();
		_timer = null;
		_preFireDate = 0;
		_pauseDate = 0;
		_task = null;
	}
	
}
