/*
 * Carries one file transfer's status across a Binder boundary: the state code, total and completed
 * lengths, local path, file name, and four byte flags. The parcel constructor and writeToParcel
 * must handle the fields in the same order, and CREATOR is how Android rebuilds instances from
 * that stream.
 */
package com.evvato.filetransfer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class FileTransferMessage implements Parcelable
{
	
	private int state = 0;
	
	private long fileLength = 0;
	
	private long completeLength = 0;
	
	private String localFilePath = null;
	
	private String fileName = null;
	
	private byte isComplete = 0;
	
	/**
	 * Defaults to 1, unlike the other flags, so an object built with the no-argument constructor
	 * counts as a download.
	 */
	private byte isDownload = 1;
	
	private byte isMD5 = 0;
	
	private byte isRun = 0;
	
	public FileTransferMessage()
	{
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
	 * side only shifts every later read.
	 */
	public FileTransferMessage(Parcel p)
	{
		state = p.readInt();
		fileLength = p.readLong();
		completeLength = p.readLong();
		localFilePath = p.readString();
		fileName = p.readString();
		isComplete = p.readByte();
		isDownload = p.readByte();
		isMD5 = p.readByte();
		isRun = p.readByte();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public String toString()
	{
		return "FileTransferMessage [state=" + state + ", fileLength=" + fileLength + ", completeLength=" + completeLength + ", localFilePath=" + localFilePath + ", fileName=" + fileName + ", isComplete=" + isComplete + ", isDownload=" + isDownload + ", isMD5=" + isMD5 + ", isRun=" + isRun + "]";
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeInt(state);
		p.writeLong(fileLength);
		p.writeLong(completeLength);
		p.writeString(localFilePath);
		p.writeString(fileName);
		p.writeByte(isComplete);
		p.writeByte(isDownload);
		p.writeByte(isMD5);
		p.writeByte(isRun);
	}
	
	/**
	 * Android looks up this static field by name to unparcel the type, and it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<FileTransferMessage> CREATOR = new Parcelable.Creator<FileTransferMessage>()
	{
		
		@Override
		public FileTransferMessage createFromParcel(Parcel source)
		{
			FileTransferMessage sessionMessage = new FileTransferMessage(source);
			return sessionMessage;
		}
		
		@Override
		public FileTransferMessage[] newArray(int size)
		{
			return new FileTransferMessage[size];
		}
	};
	
	// state, fileLength, completeLength, localFilePath, fileName, isComplete,
	// isDownload, isMD5, isRun 分别对应 int, long, long, String, String, byte,
	// byte, byte, byte 类型，为对外传递的信息载体！
	
}
