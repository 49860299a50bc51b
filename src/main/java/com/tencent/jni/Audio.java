/*
 * Bridges native code to the Android audio APIs. The create methods store the format and native
 * handles and build an AudioTrack or AudioRecord. The play and input-start methods launch a worker
 * thread, and the stop methods clear that thread's volatile flag and then wait on its lock before
 * stopping and releasing the device. The send thread asks native code to fill each buffer before
 * writing it to the track, and the receive thread gathers full microphone buffers and passes each
 * one to native code. A create call must come before its start call, because the threads use the
 * track or recorder that create left in the fields.
 */
package com.tencent.jni;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Audio 
{	
	/**
	 * Static instance; input start registers its capture items in this instance's manager,
	 * whichever instance the call is made on.
	 */
	public static Audio audioInstance = new Audio();
	
	/**
	 * Each worker holds its lock for its whole loop, so a stop method that enters the same lock
	 * blocks until the worker has exited, and only then touches the device.
	 */
	private final byte[] sendThreadLock = new byte[0];
	private final byte[] recvThreadLock = new byte[0];
	private int trackSampleRate;
	private int trackChannels;
	private int trackBPC;
	/**
	 * Shared by input and output, as is callback. Each worker thread keeps the values it started
	 * with, so creating the other direction meanwhile does not change them.
	 */
	private int bufferSize;
	private int bufferCount;
	private audioSendThread sendThread;
	private audioRecvThread recvThread;
	private AudioTrack audioTrack;
	private AudioRecord audioRecord;
	/**
	 * Holds the handle from whichever create call ran last; input and output overwrite each other
	 * here.
	 */
	private int audioHandle;
	private int callback;
	private int userdata;
	private int playbackObj;
	private static boolean s_bInit = false;

	public AudioRecordItemManager mArInstance = new AudioRecordItemManager();

	/**
	 * Tracks capture items with ids handed out in order; stopping by id ends every registered
	 * capture, not only the matching one.
	 */
	public class AudioRecordItemManager
	{
		private List<AudioRecordItem> mAudioRecordItems = new ArrayList<AudioRecordItem>();
		private int mGlobalId = 0;

		public AudioRecordItemManager()
		{
		}

		public int addAudioRecordItem(AudioRecordItem item)
		{
			int newId = getGlobalId();
			item.setId(newId);

			mAudioRecordItems.add(item);

			return newId;
		}

		/**
		 * Stops each item and empties the list; returns 1 if there was at least one item, 0 if the
		 * list was already empty.
		 */
		public int clearAudioRecordItem()
		{
			int iRet = 0;

			for (int i = 0; i < mAudioRecordItems.size(); i++)
			{
				AudioRecordItem audioItem = mAudioRecordItems.get(i);
				audioItem.stopRecord();
				iRet = 1;
			}

			mAudioRecordItems.clear();

			return iRet;
		}

		/**
		 * Returns 0 if an item with this id exists and -1 otherwise, then stops and removes all
		 * items either way.
		 */
		public int stopRecordById(int rId)
		{
			int iRet = -1;

			for (int i = 0; i < mAudioRecordItems.size(); i++)
			{
				AudioRecordItem audioItem = mAudioRecordItems.get(i);
				if (audioItem.getId() == rId)
				{
					iRet = 0;
					break;
				}
			}

			clearAudioRecordItem();

			return iRet;
		}

		/**
		 * Ids cycle through 1 to 1000000: the first call turns 0 into 1 and returns 2, and when
		 * the counter reaches 1000000 the modulo makes it 0, so 1 is returned.
		 */
		public int getGlobalId()
		{
			mGlobalId++;
			mGlobalId = mGlobalId % (1000000);

			return mGlobalId + 1;
		}
    }   
	
	/**
	 * Pairs a recorder with the thread reading it so the capture can be stopped later; mId stays
	 * -1 until the manager assigns one.
	 */
	private class AudioRecordItem 
    {
    	private AudioRecord mAudioRecord;
    	private audioRecvThread mAudioRecvThread;
    	private int mId;
    	
        public AudioRecordItem(AudioRecord rec, audioRecvThread thd) 
        {
        	mAudioRecord = rec;
        	mAudioRecvThread = thd;
        	mId = -1;
        }

        public int getId()
		{
			return mId;
		}

        public void setId(int rId)
		{
			mId = rId;
		}
        
        /**
         * Uses the outer recvThreadLock, so it waits for the receive thread to leave its loop
         * before stopping and releasing. It returns 0 without acting if that thread was already
         * stopped, for example by java_ufoAudioInputStop.
         */
        public int stopRecord() 
        {
			int result = 0;
			
			if (null != mAudioRecvThread && mAudioRecvThread.bInputStart)
		    {
				Log.e("AudioRecord", "stop thread2");
				mAudioRecvThread.bInputStart = false;
				
				synchronized (Audio.this.recvThreadLock) 
				{
			    	try
			    	{
			    		mAudioRecord.stop();
			    		mAudioRecord.release();
					}
					catch (Exception e)
					{
						Log.e("AudioEngine", "audioRecord stop error: " + e);
					}
					
			    	result = 1;
				}
		    }
			return result;
		}
    }
	
	class Playback implements AudioTrack.OnPlaybackPositionUpdateListener 
	{
		@Override
		public void onMarkerReached(AudioTrack track) 
		{
			
		}

		@Override
		public void onPeriodicNotification(AudioTrack track) 
		{
			Log.i("AudioEngine", "java onPeriodicNotification start...");
		}
	}
	
	/**
	 * Repeatedly asks native code to fill one buffer and writes it to the track. The write blocks
	 * while the track is full, which paces the loop; it sleeps for roughly one buffer's play time
	 * only when the track took nothing.
	 */
	private class audioSendThread extends Thread
	{
		public volatile boolean bOutputStart;
		int obj;
		
		public audioSendThread(int obj) 
		{
			this.obj = obj;
		}
		
		public void run() 
		{
			int bufferSize = Audio.this.bufferSize;
			int callback = Audio.this.callback;
			// Milliseconds one buffer lasts, assuming two bytes per frame: 3200 bytes at 16000 Hz
			// gives 3200 * 1000 / 32000 = 100 ms.
			int playTime = bufferSize * 1000 / (trackSampleRate * 2);		
			Log.e("AudioEngine", "=============splayTime:" + playTime);
			byte []buffer = new byte[bufferSize];
			
			Audio.this.audioTrack.play();
			synchronized (Audio.this.sendThreadLock) 
			{
				while(this.bOutputStart) 
				{
					Audio.this.audioOutputNotifyCallback(obj, callback, bufferSize, buffer);
					
					int writeSize = 0;
					// The flag is checked again because stop may have been requested while native
					// code was filling the buffer; in that case nothing is written.
					if(bOutputStart)
					{
						writeSize = Audio.this.audioTrack.write(buffer, 0, bufferSize);
						Log.e("AudioEngine", "write size:" + writeSize);
					}
					
					try 
					{
						if(writeSize <= 0)
						{
							sleep(playTime);
						}
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
			
			Log.e("AudioEngine", "exit thread2");
		}
	}
	
	/**
	 * Loops under recvThreadLock until bInputStart is cleared, handing each completely filled
	 * buffer to native code; a read that returns 0 or an error code is skipped and tried again.
	 */
	private class audioRecvThread extends Thread
	{
		public volatile boolean bInputStart;
		int obj;
		
		public audioRecvThread(int obj) 
		{
			this.obj = obj;
		}
		
		public void run()
		{
			int bufferSize = Audio.this.bufferSize;
			int callback = Audio.this.callback;
			byte []buffer = new byte[bufferSize];
			synchronized (Audio.this.recvThreadLock) 
			{
				while(this.bInputStart) 
				{
					int bufferReadResult = Audio.this.audioRecord.read(buffer, 0, bufferSize);
					Log.i("synchronized", "thread read " + bufferReadResult + "bytes");
					
					if(bufferReadResult > 0 && bufferReadResult <= bufferSize)
					{
						int nCount = bufferReadResult;
						// Native code always receives full buffers. If the first read returns 1000
						// of 3200 bytes, the next read asks for 2200 bytes at offset 1000. An error
						// code adds nothing, and the read is tried again.
						while(nCount < bufferSize && bInputStart)
						{
							bufferReadResult = Audio.this.audioRecord.read(buffer, nCount, bufferSize - nCount);
							Log.i("synchronized", "while thread read " + bufferReadResult + "bytes");
							Log.i("synchronized", "buffer:" + buffer + "nCount:" + nCount + "nCount - bufferSize:" + (nCount - bufferSize));
							nCount += Math.max(bufferReadResult, 0);
						}
						
						Log.i("synchronized", "thread synchronized start");
						// A stop during the fill loop leaves a partial buffer, which is dropped
						// rather than delivered.
						if(!bInputStart)
						{
							break;
						}
						
						Audio.this.audioInputNotifyCallback(obj, callback, bufferSize, buffer);
					}
					else
					{
						Log.i("synchronized", "continue...");
						continue;
					}
				}
				
				Log.e("ufoAudioInputCreate", "exit thread2");
			}
			Log.i("synchronized", "thread synchronized end");
		}
	}
	
	/**
	 * Starts a new send thread on the current track only when none is running; returns 1 if one
	 * was started and 0 if one is already playing.
	 */
	public int java_ufoAudioOutputPlay(int obj)
	{
		Log.i("AudioEngine", "java_ufoAudioOutputPlay in java");
		if(null == this.sendThread || !this.sendThread.bOutputStart)
		{
			this.sendThread = new audioSendThread(obj);
			this.sendThread.bOutputStart = true;
			this.sendThread.start();
		}
		else
		{
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Returns 1 after stopping the running send thread and releasing its track, and 0 if no thread
	 * was running.
	 */
	public int java_ufoAudioOutputStop(int obj)
	{
		if (null != this.sendThread && this.sendThread.bOutputStart)
		{
			Log.e("AudioEngine", "stop thread2");
			this.sendThread.bOutputStart = false;
			
			// wait until the send thread has left its loop
			synchronized (Audio.this.sendThreadLock) 
			{
			}
			
			// The track is stopped and released only after the loop has exited, so no write runs
			// against a released track; errors are logged and 1 is still returned.
			try
			{
				this.audioTrack.stop();
				this.audioTrack.release();
			}
	    	catch (Exception e)
			{
				Log.e("AudioEngine", "stop error: " + e);
			}
			
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Stores the format, sizes and native handles, then builds a streaming music track whose
	 * buffer holds bufferCount buffers: 4 buffers of 3200 bytes make 12800 bytes.
	 */
	public int java_ufoAudioOutputCreate(int trackSampleRate, int trackChannels, int trackBPC, int bufferSize, int bufferCount, int callback, int userdata, int audioOutput)
	{
		this.trackSampleRate = trackSampleRate;
		this.trackChannels = trackChannels;
		this.trackBPC = trackBPC;
		
		this.audioHandle = audioOutput;
		this.callback = callback;
		this.userdata = userdata;
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// Any channel count other than 1, including 0, selects stereo; likewise, any depth other
		// than 16 selects 8-bit PCM.
		if(trackChannels == 1)
		{
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else
		{
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		if(trackBPC == 16)
		{
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
		else
		{
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		}
		
		int totalSize = Audio.this.bufferSize*Audio.this.bufferCount;
		// A previous track that no send thread plays is released before it is replaced.
		if(null != this.audioTrack && (null == this.sendThread || !this.sendThread.bOutputStart))
		{
			this.audioTrack.release();
		}
		this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC
				                       , trackSampleRate
				                       , channelConfig
				                       , audioFormat 
				                       , totalSize
				                       , AudioTrack.MODE_STREAM);

		audioTrack.setNotificationMarkerPosition(160);
		Log.e("AudioEngine", "maker position:" + audioTrack.getNotificationMarkerPosition());
		audioTrack.setPlaybackPositionUpdateListener(new Playback()); 
		
		return 1;
	}
	
	/**
	 * Unlike output create, this does not overwrite trackSampleRate, so a later play computes its
	 * sleep time from the rate of the last output create.
	 */
	public int java_ufoAudioInputCreate(int trackSampleRate, int trackChannels, int trackBPC, int bufferSize, int bufferCount, int callback, int userdata, int audioInput)
	{
		this.audioHandle = audioInput;
		this.callback = callback;
		this.userdata = userdata;
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		if(trackChannels == 1)
		{
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else
		{
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		if(trackBPC == 16)
		{
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
		else
		{
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		}
		
		// The recorder buffer is at least the platform minimum: with bufferSize 320 and
		// bufferCount 4, 1280 bytes are requested, but a larger minimum such as 2048 replaces it.
		int iMinBuffsize = AudioRecord.getMinBufferSize(trackSampleRate, channelConfig, audioFormat);  
		
		int iBufferSize = bufferSize * bufferCount;
		if (iBufferSize < iMinBuffsize)
		{
			iBufferSize = iMinBuffsize;
		}
			
		// A previous recorder that no receive thread reads is released before it is replaced.
		if(null != this.audioRecord && (null == recvThread || !recvThread.bInputStart))
		{
			this.audioRecord.release();
		}
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						                   trackSampleRate,
						                   channelConfig,
						                   audioFormat,
						                   iBufferSize);
		
		return 1;
	}
	
	/**
	 * Returns 1 if capture started, and 0 if it is already running or the recorder does not start
	 * recording (uninitialised or busy); then no thread starts and no item is registered.
	 */
	public int java_ufoAudioInputStart(int obj)
	{
		Log.e("java_ufoAudioInputStart", "java_ufoAudioInputStart in java");
		if(null != recvThread && recvThread.bInputStart)
		{
			return 0;
		}
		else
		{
			try
			{
				this.audioRecord.startRecording();
			}
			catch (Throwable t)
			{
				Log.e("AudioRecord", "Recording Failed");
			}
			// A failure in startRecording is caught above, so the recording state decides whether
			// capture really began.
			if(this.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
			{
				return 0;
			}
			Log.e("AudioRecord", "start thread2");
			recvThread = new audioRecvThread(obj);
			recvThread.bInputStart = true;
			recvThread.start();
			
			// The item keeps this recorder and thread, so the manager can still stop this capture
			// after a later create has replaced the fields.
			AudioRecordItem audItem = new AudioRecordItem(this.audioRecord, this.recvThread);
			audioInstance.mArInstance.addAudioRecordItem(audItem);
		}
		
		return 1;
	}
	
	/**
	 * Returns 1 after stopping the running receive thread and releasing the recorder, and 0 if
	 * none was running; the lock is entered to wait until the thread has left its loop.
	 */
	public int java_ufoAudioInputStop(int obj)
	{
		if (null != recvThread && recvThread.bInputStart)
		{
			Log.e("AudioRecord", "stop thread2");
			recvThread.bInputStart = false;
			
			synchronized (Audio.this.recvThreadLock) 
			{
		    	try
		    	{
		    		this.audioRecord.stop();
		    		this.audioRecord.release();
				}
				catch (Exception e)
				{
					Log.e("AudioEngine", "audioRecord stop error: " + e);
				}
		    	
		    	return 1;
			}
	    }
		
		return 0;
	}
	
	/**
	 * Called on the worker threads with the handle given at start, the stored callback, the buffer
	 * size and the buffer. Input passes a filled buffer; output expects native code to fill the
	 * buffer before the track write.
	 */
	public native int audioInputNotifyCallback(int audioInput, int callback, int size, byte[] in_data);
	public native int audioOutputNotifyCallback(int audioOutput, int callback, int size, byte[] in_data);
	public native int ufoChirpSend(byte[] peer_id);
	public native int ufoChirpRecv();
}
