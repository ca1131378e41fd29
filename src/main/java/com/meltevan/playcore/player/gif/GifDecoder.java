package com.meltevan.playcore.player.gif;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * gif 解码器：逐帧解码并合成整幅画面，每帧以 Frame(位图, 延时毫秒) 加入 FrameSequence。
 * 全部解码完成通知状态 2，出错通知状态 4。
 */
public class GifDecoder {
	private static final int STATUS_FINISH = 2;
	private static final int STATUS_ERROR = 4;
	private static final int MAX_CODES = 4096;

	private StatusListener listener;
	private FrameSequence frames;
	private String source;

	private byte[] data;
	private int pos;

	public GifDecoder(StatusListener listener, FrameSequence frames) {
		this.listener = listener;
		this.frames = frames;
	}

	public void setSource(String path) {
		this.source = path;
	}

	public void decode() {
		int status;
		try {
			status = readFile() && readContents() ? STATUS_FINISH : STATUS_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			status = STATUS_ERROR;
		}
		data = null;
		if (listener != null)
			listener.onDecodeStatus(status);
	}

	public void release() {
		source = null;
		data = null;
		listener = null;
		frames = null;
	}

	private boolean readFile() throws IOException {
		File file = new File(source);
		data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			in.close();
		}
		pos = 0;
		return data.length > 13 && new String(data, 0, 3, "US-ASCII").equals("GIF");
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	/**
	 * 读取数据子块，拼成一个数组
	 */
	private byte[] readBlocks() {
		int start = pos;
		int total = 0;
		int size;
		while ((size = readByte()) > 0) {
			total += size;
			pos += size;
		}
		byte[] out = new byte[total];
		int p = start, o = 0;
		while ((size = data[p++] & 0xff) > 0) {
			System.arraycopy(data, p, out, o, size);
			o += size;
			p += size;
		}
		return out;
	}

	private boolean readContents() {
		pos = 6;
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		pos += 2; // 背景色索引、像素宽高比
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

		int[] canvas = new int[width * height];
		int[] saved = null;
		int delay = 0, dispose = 0, transIndex = -1;
		int lastDispose = 0, lx = 0, ly = 0, lw = 0, lh = 0;
		int count = 0;

		while (pos < data.length) {
			int code = readByte();
			if (code == 0x21) { // 扩展块
				int label = readByte();
				if (label == 0xF9) { // 图形控制扩展
					readByte();
					int flags = readByte();
					dispose = (flags >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transIndex = (flags & 1) != 0 ? index : -1;
					readByte();
				} else {
					readBlocks();
				}
			} else if (code == 0x2C) { // 图像
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int flags = readByte();
				int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
				boolean interlace = (flags & 0x40) != 0;
				int minCodeSize = readByte();
				byte[] pixels = decodePixels(readBlocks(), minCodeSize, iw * ih);
				if (table == null)
					return false;

				// 处理上一帧的处置方式
				if (lastDispose == 2) {
					fillRect(canvas, width, height, lx, ly, lw, lh);
				} else if (lastDispose == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (dispose == 3)
					saved = canvas.clone();

				int pass = 0, step = 8, line = 0;
				for (int row = 0; row < ih; row++) {
					int y = row;
					if (interlace) {
						while (line >= ih) {
							pass++;
							line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
							step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
						}
						y = line;
						line += step;
					}
					int cy = iy + y;
					if (cy >= height)
						continue;
					for (int col = 0; col < iw; col++) {
						int cx = ix + col;
						int index = pixels[row * iw + col] & 0xff;
						if (cx < width && index != transIndex)
							canvas[cy * width + cx] = table[index];
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
				// 延时为 0 的帧按 100 毫秒显示
				frames.addFrame(new Frame(bitmap, delay > 0 ? delay : 100));
				count++;

				lastDispose = dispose;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				delay = 0;
				dispose = 0;
				transIndex = -1;
			} else { // 0x3B 结束，或无法识别的数据
				break;
			}
		}
		return count > 0;
	}

	private void fillRect(int[] canvas, int width, int height, int x, int y, int w, int h) {
		for (int r = y; r < y + h && r < height; r++) {
			for (int c = x; c < x + w && c < width; c++) {
				canvas[r * width + c] = 0;
			}
		}
	}

	/**
	 * LZW 解码出 count 个颜色索引，数据不足的部分为 0
	 */
	private byte[] decodePixels(byte[] block, int minCodeSize, int count) {
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];

		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int available = clear + 2;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}

		int old = -1, first = 0, bits = 0, datum = 0, p = 0, out = 0;
		while (out < count) {
			while (bits < codeSize && p < block.length) {
				datum |= (block[p++] & 0xff) << bits;
				bits += 8;
			}
			if (bits < codeSize)
				break;
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end || code > available)
				break;
			if (old == -1) {
				pixels[out++] = suffix[code];
				old = code;
				first = suffix[code] & 0xff;
				continue;
			}

			int in = code, top = 0;
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;

			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				if ((available & codeMask) == 0 && available < MAX_CODES) {
					codeSize++;
					codeMask += available;
				}
			}
			old = in;
			while (top > 0 && out < count) {
				pixels[out++] = stack[--top];
			}
		}
		return pixels;
	}
}
