/*
 * Pairs int arrays with index constants named after them, so PhotoFlowView_visibleImage, which is
 * 5, picks the sixth entry of PhotoFlowView, 2130903308.
 */
package com.evvato.winallplayer.resources;

public final class StyleableRes {
    /**
     * Every index must stay below its array's length: the single-entry arrays take only 0, and
     * GifView takes 0 and 1.
     */
    public static final int CustomTheme_gifViewStyle=0;
    public static final int FoldingMenu_foldNumber=0;
    public static final int GifView_gif=0;
    public static final int GifView_paused=1;
    public static final int Local_Theme_toastFrameBackground=0;
    public static final int PhotoFlowView_coverflowGravity= 0x00000000;
    public static final int PhotoFlowView_coverflowLayoutMode= 0x00000001;
    public static final int PhotoFlowView_reflectionGap= 0x00000002;
    public static final int PhotoFlowView_reflectionHeight= 0x00000003;
    public static final int PhotoFlowView_topImageClickEnable= 0x00000004;
    public static final int PhotoFlowView_visibleImage= 0x00000005;
    public static final int[] CustomTheme;
    public static final int[] FoldingMenu;
    public static final int[] GifView;
    public static final int[] Local_Theme;
    public static final int[] PhotoFlowView;

    static {
        CustomTheme = new int[]{2130903161};
        FoldingMenu = new int[]{2130903158};
        GifView = new int[]{2130903160, 2130903214};
        Local_Theme = new int[]{2130903299};
        PhotoFlowView = new int[]{2130903126, 2130903127, 2130903230, 2130903231, 2130903302, 2130903308};
    }
}
