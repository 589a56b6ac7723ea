package com.pelvovik.demo.textToSpeech.vm;

  /**
   * run() holds its pool thread until signal() or a 15-second timeout, so no more syntheses run at
   * once than the pool has threads.
   */
  public abstract class WaitableTask implements Runnable {
    private final Object lock = new Object();

    private void awaitSignal() {
        synchronized (lock) {
            try {
                lock.wait(15000); // 最多等待15秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void signal() {
        synchronized (lock) {
            // notify wakes only a thread already waiting. A signal sent before awaitSignal starts
            // is not kept.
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
