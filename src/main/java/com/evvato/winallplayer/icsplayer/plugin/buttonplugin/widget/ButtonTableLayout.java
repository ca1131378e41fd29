/*
 * Builds a grid of image buttons inside a TableLayout and routes their clicks to plugin listeners.
 * setButtonInfo must run before setLink: it stores the row and column counts and the spacings, and
 * it derives one button's size from the whole area. setLink then creates one ImageButton per entry
 * and fills the rows left to right, top to bottom. Each button carries its Viewport as its tag,
 * and one shared click listener reads that tag to choose between a project change and a display
 * change. The listeners are read when a click happens, so they can be set at any time before then.
 */
package com.evvato.winallplayer.icsplayer.plugin.buttonplugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.project.Viewport;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model.ButtonInfo;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model.ButtonLinkImage;

import java.util.List;

/**
 * 按钮模块核心控件
 * */
public class ButtonTableLayout extends TableLayout {

	private Plugin.SizeListener onPageListener;
	private Plugin.ProjectListener onProjectListener;

	private float rowSpacing;
	private float columnSpacing;
	private int rowCount;
	private int columnCount;
	private int buttonWidth;
	private int buttonHeight;

	private Context context;

	public ButtonTableLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 设置参数
	 * */
	public void setButtonInfo(ButtonInfo buttonInfo) {

		// 行间距，列间距
		rowSpacing = buttonInfo.getRowSpacing();
		columnSpacing = buttonInfo.getColumnSpacing();

		// 行的个数，列的个数
		rowCount = buttonInfo.getRowNumber();
		columnCount = buttonInfo.getColumnNumber();

		// 控件宽
		int width = buttonInfo.getWidth();
		// The spacing lies only between columns, so n columns share n-1 gaps. For example, width
		// 1000, 3 columns and spacing 10 give (1000-20)/3 = 326 per button, and integer division
		// drops the remainder.
		if (columnCount > 1) {
			int columnSpacingNum = Float.valueOf(
					columnSpacing * (columnCount - 1)).intValue();
			width = (width - columnSpacingNum) / columnCount;
		}
		buttonWidth = width;

		// 控件高
		int height = buttonInfo.getHeight();
		// Rows work the same way: height 600, 2 rows and spacing 15.5 give a gap total truncated
		// to 15, so each button is (600-15)/2 = 292.
		if (rowCount > 1) {
			int rowSpacingNum = Float
					.valueOf(rowSpacing * (rowCount - 1)).intValue();
			height = (height - rowSpacingNum) / rowCount;
		}
		buttonHeight = height;
	}

	/**
	 * 设置前景图片与链接，渲染
	 * */
	public void setLink(List<ButtonLinkImage> buttonLinkImages) {

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Viewport viewport = (Viewport) v.getTag();
				// The Viewport's padding value picks the action: 0 does nothing, 5 passes the
				// viewport's height to onProjectChanged, and any other value is sent with width
				// and offset to the page listener.
				int type = viewport.getPadding();
				switch (type) {
				case 0:

					break;
				case 5:
					if (null != onProjectListener) {
						onProjectListener.onProjectChanged(viewport.getHeight());
					}
					break;
				default:
					if (null != onPageListener) {
						onPageListener.onDisplayChanged(viewport.getPadding(),
								viewport.getWidth(), viewport.getOffset());
					}
					break;
				}
			}
		};

		// 给每个按钮设置背景图片和跳转链接，并放入数组中
		if (null == buttonLinkImages || buttonLinkImages.size() <= 0) {
			return;
		}

		ImageButton[] imgButtons = new ImageButton[buttonLinkImages.size()];

		for (int l = 0; l < imgButtons.length; l++) {
			ImageButton imgButton = new ImageButton(context);
			imgButtons[l] = imgButton;
			ButtonLinkImage buttonLinkImage = buttonLinkImages.get(l);
			Viewport link = buttonLinkImage.getLink();
			Bitmap bitmap = buttonLinkImage.getBitmap();
			if (null != bitmap) {
				imgButton.setImageBitmap(bitmap);
			} else {
				imgButton.setBackgroundResource(DrawableRes.button_default);
			}
			imgButton.setPadding(0, 0, 0, 0);
			imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
			imgButton.setTag(link);
			imgButton.setOnClickListener(onClickListener);
		}

		// l walks the button array across all rows. The inner loop stops at columnCount or when
		// the buttons run out, so a short last row stays partly empty, and buttons beyond
		// rowCount*columnCount are never added.
		int l = 0;
		for (int i = 0; i < rowCount; i++) {
			// 创建一行
			TableRow tr = new TableRow(context);
			TableLayout.LayoutParams trLayoutParams = new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Only the rows after the first get a top margin, and only the buttons after the first
			// in a row get a left margin, so the spacing appears between items and never at the
			// edges.
			if (i != 0) {
				trLayoutParams.topMargin = Float.valueOf(rowSpacing).intValue();
			}

			for (int j = 0; j < columnCount && l < imgButtons.length; j++, l++) {
				// 一个按钮放入一列中
				ImageButton imageButton = imgButtons[l];
				TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
						buttonWidth, buttonHeight);
				if (j != 0) {
					itemParams.setMargins(Float.valueOf(columnSpacing).intValue(), 0,
							0, 0);
				}
				imageButton.setLayoutParams(itemParams);
				tr.addView(imageButton);
			}

			// 添加进table中
			addView(tr, trLayoutParams);

			// Stopping once every button is placed keeps empty rows from being added after the
			// last one.
			if (l == imgButtons.length) {
				return;
			}

		}

	}

	public void setOnPageListener(Plugin.SizeListener onPageListener) {
		this.onPageListener = onPageListener;
	}

	public void setOnProjectListener(Plugin.ProjectListener onProjectListener) {
		this.onProjectListener = onProjectListener;
	}

}
