/*
 * Stops at most one worker per run: it finishes and clears primaryWorker if one exists, and only
 * when there is none does it stop and clear secondaryWorker.
 */
package com.lansosdk.box;

final class VideoTaskRunner implements Runnable
{
  private VideoOneDoRunnable videoRunnable;
  
  VideoTaskRunner(VideoOneDoRunnable runnable)
  {
    this.videoRunnable = runnable;
  }
  
  @Override
  public final void run()
  {
    if(this.videoRunnable.primaryWorker!=null)
    {
    this.videoRunnable.primaryWorker.finish();
    VideoOneDoRunnable.clearPrimaryWorker(this.videoRunnable);
    return;
    }
    if(this.videoRunnable.secondaryWorker!=null){
    this.videoRunnable.secondaryWorker.stop();
    VideoOneDoRunnable.clearSecondaryWorker(this.videoRunnable);
    }
  }
}
