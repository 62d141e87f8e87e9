/*
 * Packs JPEG files into one container: a key prefixed by its length, then for each added file a
 * 4-byte account number followed by the file's header bytes up to the start-of-scan (SOS) marker.
 * Only the first file added after open also gets its image data copied through; for later files
 * parsing stops once the header is written. addFileToContainer walks each file byte by byte with a
 * state machine over JPEG markers, buffering header bytes in memoryStream. open must be called
 * before adding and close after.
 */
package de.obnoro.photography.modules.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageContainer
	{
	private static final byte	STATE_SEGMENT_START		= 0;		//!! Looking for segment marker
	private static final byte	STATE_SEGMENT_TYPE		= 1;		//!! Reading segment type
	private static final byte	STATE_SEGMENT_LENGTH_HIGH	= 2;	//!! Reading high byte of segment length
	private static final byte	STATE_SEGMENT_LENGTH_LOW	= 3;	//!! Reading low byte of segment length
	private static final byte	STATE_SEGMENT_DATA		= 4;		//!! Reading segment data
	private static final byte	STATE_IMAGE_DATA		= 5;		//!! Reading image data
	private static final byte	STATE_IMAGE_MARKER		= 6;		//!! Looking for jpg end in image data
	private static final byte	STATE_FILE_END			= 7;		//!! We have found the end of the jpg file

	private OutputStream		out;
	private ByteArrayOutputStream memoryStream;
	private byte[]				buffer	= new byte[8192];
	/**
	 * True until the first addFileToContainer after open finishes; it decides whether scan data is
	 * copied or whether reaching SOS ends parsing.
	 */
	private boolean				bFirstFile;

	public ImageContainer()
		{
		// Reused across files via reset; holds the current file's bytes up to and including the
		// SOS marker pair.
		memoryStream = new ByteArrayOutputStream(100000);
		}
	public void open(String sFile, byte[] key) throws Exception
		{
		out = new FileOutputStream(sFile);
		bFirstFile = true;
		// The length is written as a single byte, so the prefix can only represent lengths 0 to
		// 255.
		out.write(key.length); out.write(key);
		}
	public void close() throws IOException
		{
		out.close();
		}
	public void addFileToContainer(String sSource, int nAccountNr) throws Exception
		{
		memoryStream.reset();
		int n;
		File f = new File(sSource);
		// Each entry starts with the account number as a big-endian int.
		writeInt(out, nAccountNr);
		InputStream in_b = new FileInputStream(sSource);
		byte nState = STATE_SEGMENT_START;
		byte nByte;
		int nBlockLen = 0;
		boolean bOk = true;
		while(bOk && (n = in_b.read(buffer)) >= 0)
			{
			int nBeginOffset = 0;
			for(int i=0; bOk && i<n; i++)
				{
				// Comparisons below use (byte) casts of the marker values because Java bytes are
				// signed, so 0xFF as a byte is -1.
				nByte = (byte)(buffer[i] & 0xFF);
				// Scan data is never buffered; for the first file it is copied straight from
				// buffer after the loop.
				if (nState != STATE_IMAGE_DATA && nState != STATE_IMAGE_MARKER)
					memoryStream.write(nByte);
				switch(nState)
					{
					case STATE_SEGMENT_START:
						if (nByte == (byte)0xFF)
							nState = STATE_SEGMENT_TYPE;
						else
							bOk = false;
						break;
					case STATE_SEGMENT_TYPE:
						// SOI and EOI carry no length field, so parsing moves straight on to the
						// next marker.
						if (nByte == (byte)0xD8)
							nState = STATE_SEGMENT_START;
						else if (nByte == (byte)0xD9)
							nState = STATE_SEGMENT_START;
						else if (nByte == (byte)0xDA)
							{
							// memoryStream already holds the FF DA pair just read, so size minus 2
							// is the header before the scan. For example, a 620-byte header writes
							// the int 620 followed by those bytes.
							writeInt(out, memoryStream.size()-2);
							out.write(memoryStream.toByteArray(), 0, memoryStream.size()-2);
							if (bFirstFile)
								{
								// A zero int follows, then the remaining byte count: file length
								// minus header, which is the bytes from FF DA to the end. The FF
								// is written by hand because it lay before i, possibly in an
								// earlier chunk, and copying resumes at the DA byte via
								// nBeginOffset.
								writeInt(out, 0);
								writeInt(out, (int)f.length()-(memoryStream.size()-2));
								nBeginOffset = i;
								out.write(0xFF);
								nState = STATE_IMAGE_DATA;
								}
							else
								bOk = false;
							}
						else
							nState = STATE_SEGMENT_LENGTH_HIGH;
						break;
					case STATE_SEGMENT_LENGTH_HIGH:
						// The segment length is big-endian and counts its own two bytes, hence the
						// minus 2 in the next state. For example, 0x00 0x10 gives 14 data bytes.
						nBlockLen = (nByte & 0xFF)*256;
						nState = STATE_SEGMENT_LENGTH_LOW;
						break;
					case STATE_SEGMENT_LENGTH_LOW:
						nBlockLen += (nByte & 0xFF);
						nBlockLen -= 2;
						nState = STATE_SEGMENT_DATA;
						break;
					case STATE_SEGMENT_DATA:
						nBlockLen--;
						if (nBlockLen == 0)
							nState = STATE_SEGMENT_START;
						break;
					case STATE_IMAGE_DATA:
						// In scan data, FF may begin a marker; the next byte decides.
						if (nByte == (byte)0xFF)
							nState = STATE_IMAGE_MARKER;
						break;
					case STATE_IMAGE_MARKER:
						// FF 00 is a stuffed byte, and FF D0 to D7 are restart markers; these,
						// like FF DA, keep the state in image data. D9 ends the image, and any
						// other marker starts a length-prefixed segment.
						if (nByte != (byte)0x00 && nByte != (byte)0xDA &&
							(nByte < (byte)0xD0 || nByte > (byte)0xD7))
							{
							if (nByte == (byte)0xD9)
								nState = STATE_FILE_END;
							else
								nState = STATE_SEGMENT_LENGTH_HIGH;
							}
						else
							nState = STATE_IMAGE_DATA;
						break;
					}
				}
			// Nothing is copied while the state is in segment parsing. nBeginOffset is 0 for every
			// chunk after the one holding SOS, and bytes after EOI are still copied, so the count
			// matches the remaining length written earlier.
			if (bFirstFile && (nState == STATE_IMAGE_DATA || nState == STATE_IMAGE_MARKER || nState == STATE_FILE_END))
				out.write(buffer, nBeginOffset, n-nBeginOffset);
			}
		in_b.close();
		if (bFirstFile)
			bFirstFile = false;
		}
	private void writeInt(OutputStream out, int n) throws IOException
		{
		// Most significant byte first, so 258 is written as 00 00 01 02.
		out.write((n >> 24) & 0xFF); out.write((n >> 16) & 0xFF);
		out.write((n >> 8) & 0xFF); out.write(n & 0xFF);
		}
	}
