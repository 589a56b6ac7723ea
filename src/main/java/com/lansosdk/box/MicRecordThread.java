/*
 * Captures 16-bit mono microphone audio at 44100 Hz on an urgent-audio-priority thread and feeds
 * it to the owning MicLine. It creates the AudioRecord inside micLine and waits for it to
 * initialise. It then loops, reading chunks, widening each to stereo, passing it through the
 * optional listener and queueing it with a wall-clock millisecond stamp. micLine's running and
 * paused flags steer the loop from outside, and notifyStateWaiters runs after start, on each
 * queued chunk and on exit.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.ByteBuffer;

/**
 * MIC数据采集线程 
 */
final class MicRecordThread extends Thread{
	private MicLine micLine;
	private int readCount=0;
	private MicRecordThread(MicLine micLine)
    {
		super();
		this.micLine=micLine;
    }

	MicRecordThread(MicLine micLine, byte flag)
    {
		this(micLine);
    }

	@Override
	public final void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		int min = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
				 AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is never smaller than 6114 bytes, which keeps every 2048-byte read inside it.
		if (min <= 6114) {
			min = 6114;
		}
		
		micLine.audioRecord=new AudioRecord(MediaRecorder.AudioSource.MIC,
				44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, min);
		
		
		//如果没有准备好,则继续等待.
		while (micLine.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			// Polls every 10 ms until the recorder initialises. If running is cleared first, the
			// recorder is released and the thread exits without recording.
			if (!this.micLine.running) {
				micLine.audioRecord.release();
				micLine.audioRecord=null;
				MicLine.notifyStateWaiters();
				return;
			}
			try {
				sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int bufferReadResult = 0;
		
		ByteBuffer buffer = ByteBuffer.allocate(min);
		
		micLine.audioRecord.startRecording();
		MicLine.notifyStateWaiters();
		do {
			if (!this.micLine.running) {//不在运行
				break;
			}
			// While paused, the thread sleeps in 2 ms steps without reading, so nothing is
			// captured or queued.
			while (this.micLine.paused){
				if(!this.micLine.running){
					break;
				}
				try {
					sleep(2L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			buffer.position(0).limit(0);
			
			bufferReadResult = this.micLine.audioRecord.read(buffer.array(), 0, 2048);
			this.micLine.readCount++;
			this.micLine.lastReadTimeNs = System.nanoTime();
			// A full 2048-byte read passes this check; negative error results are logged and that
			// chunk is skipped.
			if ((bufferReadResult >= 0) && (bufferReadResult < min)) {// bufferReadResult小于min,在准确的范围内.
				
				buffer.limit(bufferReadResult);  //读取多少个.
				long sampleStampUs = System.currentTimeMillis();
				// The stereo output is twice the mono size, so 2048 bytes read become a 4096-byte
				// chunk.
				byte[] localObject = new byte[buffer.limit()<<1];/*这里有扩大了2倍.*/

				MicLine.monoToStereo(localObject, buffer.array(), buffer.limit());

				
				
				// The listener may replace the chunk or return null to drop it.
				if(this.micLine.micDataListener!=null)
					localObject=this.micLine.micDataListener.onMicData(localObject);
				if(localObject!=null)
				{
					MicLine.notifyStateWaiters();
					this.micLine.audioQueue.add(new AudioChunk(sampleStampUs, localObject));
				}
				
			}else{
				LSOLog.e("audioRecorder read data result lenth error");
			}
			
		} while (true);
		if(micLine.audioRecord!=null){
			try {
				micLine.audioRecord.release();
				micLine.audioRecord=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MicLine.notifyStateWaiters();
	}
}
