/*
 * Makes a pool task wait for its own completion signal. run calls synthesize, then blocks the
 * thread until signal is called or 15 seconds pass. Each pool thread is therefore held by one task
 * until its signal arrives or the time runs out.
 */
package com.pelvovik.demo.textToSpeech.vm;

  public abstract class WaitableTask implements Runnable {
    private final Object lock = new Object();
    private boolean signalled;

    /**
     * An interrupt ends the wait early and is only printed.
     */
    private void awaitSignal() {
        synchronized (lock) {
            try {
                if (!signalled) {
                    lock.wait(15000); // 最多等待15秒
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void signal() {
        synchronized (lock) {
            // Kept, so a signal sent before awaitSignal starts ends the wait at once.
            signalled = true;
            lock.notify();
        }
    }

    @Override
    public void run() {
        synthesize();
        awaitSignal();
    }
    abstract void synthesize();
}
