/*
 * Drains MicLine's audio queue while running is set. Each chunk is scaled by volume when volume is
 * not 1.0 and then written to the output. Chunks taken while there is no output target are
 * dropped, and an empty queue is polled every 1 ms.
 */
package com.lansosdk.box;

/**
 * MIC音频增益处理线程.
 */
final class MicVolumeThread extends Thread{
	private MicLine micLine;
	
    private MicVolumeThread(MicLine micLine)
    {
    	this.micLine=micLine;
    }

    MicVolumeThread(MicLine micLine, byte flag)
    {
    	this(micLine);
    }

	@Override
	public final void run() {
		while (this.micLine.running) {
			if (!this.micLine.audioQueue.isEmpty()) 
			{	
				 AudioChunk chunk = this.micLine.audioQueue.poll();
				if (this.micLine.outputTarget != null) {
					if ((chunk.data != null) && (this.micLine.volume != 1.0F)) {

						byte[] in = chunk.data;
						byte[] out=new byte[in.length];
						BridaTixAudio.scaleVolume(2, in, this.micLine.volume, out);
						MicLine.writeToOutput(this.micLine, out);
					}else
					{//否则还是用原来的数据.
						MicLine.writeToOutput(this.micLine,chunk.data);
					}

				}
			} else {
				try {
					sleep(1L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
