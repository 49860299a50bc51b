/*
 * Records microphone audio straight to a file, one recording at a time, and publishes a running
 * loudness value. startAudioRecord stops and drops any previous item, then creates an AudioItem.
 * The item opens the recorder, truncates the output file and starts a thread that gathers full
 * buffers, stores their loudness as the singleton's volume and appends the raw bytes to the file.
 * The stop calls clear the thread flag and then enter the shared lock, which the thread holds for
 * its whole loop, before stopping the recorder and closing the file.
 */
package com.tencent.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecordManager 
{
	private static AudioRecordManager amInstance = new AudioRecordManager();
	private List<AudioItem> mAudioItems;
	private int mGlobalId = 0;
	/**
	 * Written by the recording thread after each buffer and read from other threads, hence
	 * volatile; it holds the loudness of the last buffer.
	 */
	private volatile int mCurVol;
	/**
	 * Shared by every item of this manager; a recording thread holds it until its loop ends, so a
	 * stop waits on it.
	 */
	private final byte[] recvThreadLock = new byte[0];
	
	public AudioRecordManager()
	{
		mAudioItems = new ArrayList<AudioItem>();
	}
	
	public void setVol(int vol)
	{
		mCurVol = vol;
	}
	
	public int getVol()
	{
		return mCurVol;
	}
	
	public static AudioRecordManager getInstance()
	{
		return amInstance;
	}
	
	public void clearAudioRecord()
	{
		for (int i = 0; i < mAudioItems.size(); i ++)
		{
			AudioItem audioItem = mAudioItems.get(i);
			audioItem.stopRecord();
		}
		
		mAudioItems.clear();
	}
	
	/**
	 * Returns the new item's id, or -1 if the recorder or the file could not be started; any
	 * previous recording is stopped first.
	 */
	public int startAudioRecord(int trackSampleRate, int trackChannels, int trackBPC, int bufferSize, int bufferCount, String fileName)
	{
		int iRet = -1;
		clearAudioRecord();
		
		AudioItem audItem = new AudioItem(trackSampleRate,
				                          trackChannels,
				                          trackBPC,
				                          bufferSize,
				                          bufferCount,
				                          fileName);
		int iRetAudioItem = audItem.startRecord();
		if (1 == iRetAudioItem)
		{
			audItem.setId(getGobalId());
			mAudioItems.add(audItem);
			iRet = audItem.getId();
		}
		else
		{
			Log.e("startAudioRecord", "startRecord Failed: ");
		}
		
		return iRet;
	}
	
	/**
	 * Returns 0 if the id matched and -1 otherwise; the call to clearAudioRecord afterwards also
	 * stops and removes any remaining items.
	 */
	public int stopAudioRecord(int iId)
	{
		int iRet = -1;
		
		for (int i = 0; i < mAudioItems.size(); i++)
		{
			AudioItem audioItem = mAudioItems.get(i);
			if (audioItem.getId() == iId)
			{
				audioItem.stopRecord();
				mAudioItems.remove(i);
				iRet = 0;
				break;
			}
		}
		
		clearAudioRecord();
		
		return iRet;
	}
	
	/**
	 * Ids run from 1 to 99999 and then wrap to 0: the first call returns 1, and the call after
	 * 99999 returns 0.
	 */
	public int getGobalId()
	{
		mGlobalId ++;
		mGlobalId %= 100000;
		
		return mGlobalId;
	}
	
	public class AudioItem
	{
		private int mSampleRate;
		private int mChannels;
		private AudioRecord mAudioRecord;
		private audioItemRecvThread mRecvThread;
		private int mId;
		private int mAudioInput;
		private int mCallback;
		private int mUserData;
		private int mBufferSize;
		private FileOutputStream mFout;//定义一个文件输出流类的对象
		private String mStrFileName;//文件名
		private int mBufferCount;
		private String mOutputFileName; 
		
		public int getId()
		{
			return mId;
		}
		
		public void setId(int id)
		{
			mId = id;
		}
	
		/**
		 * The recorder is created here, before startRecord; its buffer is at least the platform
		 * minimum, computed the same way as in Audio's input create.
		 */
		public AudioItem(int trackSampleRate, int trackChannels, int trackBPC, int bufferSize, int bufferCount, String fileName)
		{
			mBufferSize = bufferSize;
			mBufferCount = bufferCount;
			mOutputFileName = fileName;
		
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
			
			int iMinBuffsize = AudioRecord.getMinBufferSize(trackSampleRate, channelConfig, audioFormat);  
			
			int iBufferSize = bufferSize * bufferCount;
			if (iBufferSize < iMinBuffsize)
			{
				iBufferSize = iMinBuffsize;
			}
				
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
							                   trackSampleRate,
							                   channelConfig,
							                   audioFormat,
							                   iBufferSize);
		}
		
		/**
		 * Returns 1 when a new thread was started. The output file is truncated, not appended to.
		 * If the recorder does not start recording or the file does not open, the recorder is
		 * released and 0 returned.
		 */
		public int startRecord()
		{
			int result = 0;
			if(null == mRecvThread 
			   || !mRecvThread.bInputStart)
			{
				try
				{
					this.mAudioRecord.startRecording();
				}
				catch (Throwable t)
				{
					Log.e("startRecord", "startRecord Failed");
				}
				if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
				{
					mAudioRecord.release();
					return result;
				}
				
				try
				{
					mFout = new FileOutputStream(mOutputFileName, false); //建立一个可存取字节的文件 
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
					mAudioRecord.release();
					return result;
				}
				
				mAudioRecord.setNotificationMarkerPosition(160);
				
				Log.e("startRecord", "start thread2");
				mRecvThread = new audioItemRecvThread();
				mRecvThread.bInputStart = true;
				mRecvThread.start();
				
				result = 1;
			}
			
			return result;
		}
		
		public int stopRecord()
		{
			int result = 0;
			
			if (null != mRecvThread && mRecvThread.bInputStart)
		    {
				Log.e("startRecord", "stop thread2");
				mRecvThread.bInputStart = false;
				
				// Waits for the thread to leave its loop before stopping the recorder and closing
				// the file, so no read or write overlaps them.
				synchronized (AudioRecordManager.this.recvThreadLock) 
				{
			    	try
			    	{
			    		mAudioRecord.stop();
			    		mAudioRecord.release();
			    		mFout.close();
					}
					catch (Exception e)
					{
						Log.e("startRecord", "audioRecord stop error: " + e);
					}
					
			    	result = 1;
				}
		    }
			
			return result;
		}
		
		private class audioItemRecvThread extends Thread
		{
			public volatile boolean bInputStart;
			
			public void run()
			{
				byte []buffer = new byte[mBufferSize];
				synchronized (AudioRecordManager.this.recvThreadLock) 
				{
					// Uses the same fill loop as Audio's receive thread: a read that returns 0 or
					// an error is retried, and a partial buffer is completed before use.
					while(this.bInputStart) 
					{
						int bufferReadResult = mAudioRecord.read(buffer, 0, mBufferSize);
						Log.i("audioItemRecvThread", "thread read " + bufferReadResult + "bytes");
						
						if(bufferReadResult > 0 && bufferReadResult <= mBufferSize)
						{
							int nCount = bufferReadResult;
							while(nCount < mBufferSize && bInputStart)
							{
								bufferReadResult = mAudioRecord.read(buffer, nCount, mBufferSize - nCount);
								Log.i("audioItemRecvThread", "while thread read " + bufferReadResult + "bytes");
								Log.i("audioItemRecvThread", "buffer:" + buffer + "nCount:" + nCount + "nCount - bufferSize:" + (nCount - mBufferSize));
								nCount += Math.max(bufferReadResult, 0);
							}
							
							//收集声音分贝
							long v = 0;
							// 将 buffer 内容取出，进行平方和运算
							short[] retVal = new short[mBufferSize/2];
							int i=0; 
							// Each pair of bytes is read as a little-endian signed 16-bit sample:
							// bytes 0x10 and 0xFF give 0xFF10, which is -240.
							for (i = 0; i < retVal.length; i++) {
								retVal[i]  = (short) ((buffer[i*2] & 0xff) | (buffer[i*2+1] & 0xff) << 8);
							}
							for (i = 0; i < mBufferSize/2; i++) {
								// The square of a 16-bit sample is at most 2^30 and fits in an
								// int; the running sum is kept in a long.
								long tmp_v = retVal[i] * retVal[i];
								if(v + tmp_v < v) {
									Log.e("AudioRecorder", "caculatePCMAmplitude over flow");
								}

								v += tmp_v;
							}
							// 平方和除以数据总长度
							float da =  v / (mBufferSize/2);
							
							// The published volume is the square root of the whole sum of squares:
							// samples 3 and 4 give sqrt(9 + 16) = 5.
							final int avgVol = (int)Math.sqrt(v);
							AudioRecordManager.getInstance().setVol(avgVol);
							
							Log.i("audioItemRecvThread", "thread synchronized start");
							// A stop during the fill or volume step skips the file write, so a
							// partial buffer never reaches the file.
							if(!bInputStart)
							{
								break;
							}
							
							try 
							{
								// Writes the whole buffer as raw PCM with no header; a write error
								// is printed and recording continues.
								mFout.write(buffer, 0, mBufferSize); //将音频数据写入到文件
							}
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							Log.i("audioItemRecvThread", "continue...");
							continue;
						}
					}
					
					Log.e("audioItemRecvThread", "exit thread2");
				}
				Log.i("audioItemRecvThread", "thread synchronized end");
			}
		}
	}
}
