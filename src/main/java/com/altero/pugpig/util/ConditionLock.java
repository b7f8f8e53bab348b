/*
 * Lets threads share state under one ReentrantLock. A waiter takes lock(), checks its state and
 * loops on await(); a signaller changes the state under lock(), calls signalAll() and then
 * unlock().
 */
package com.altero.pugpig.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with one condition on it. await() must be called with the lock held; it gives the lock
 * up while waiting and holds it again on return.
 */
public class ConditionLock {

	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	/**
	 * Waits for signalAll(). It may also return early (spurious wake-up or interrupt), so callers
	 * check their state again. An interrupt is swallowed: the downloader loop waits again, where a
	 * kept interrupt flag would make every later await() return at once.
	 */
	public void await() {
		try {
			condition.await();
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Wakes every thread waiting in await(). Must be called with the lock held.
	 */
	public void signalAll() {
		// Called without the lock held, the Condition throws IllegalMonitorStateException.
		condition.signalAll();
	}
}
