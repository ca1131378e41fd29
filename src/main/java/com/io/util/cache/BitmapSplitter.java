package com.io.util.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapSplitter {
	public static List<BitmapTile> splitBitmap(Bitmap bitmap, int xPiece,
			int yPiece) {
		// 将Bitmap分解为N张图片
		List<BitmapTile> pieces = new ArrayList<BitmapTile>(xPiece * yPiece);
		// 获取图片宽度、高度
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each tile is width/xPiece by height/yPiece. Leftover
		// pixels are dropped: 301 px wide in 3 pieces gives 100 px tiles.
		int pieceWidth = width/xPiece;
		int pieceHeight = height/yPiece;
		
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				// 新建分割后的Tile
				BitmapTile piece = new BitmapTile();
				// 设置Tile的bitmap
				piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i
						* pieceHeight, pieceWidth, pieceHeight);
				// 将 piece Tile 叠加至 pieces 列表里
				pieces.add(piece);
			}
		}
		
		// Row-major order, so a tile's index is i * xPiece + j.
		return pieces;
	}
}
