/*
 * Stand-in for the MuPDF viewer's page-view interface.
 */
package com.artifex.mupdfdemo;

public interface MuPDFView {
	void releaseBitmaps();
}
