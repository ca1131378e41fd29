package com.example.download;

import d.c.d.a_2.d_2;

import java.io.File;

class FileDownloadCallback implements d_2<File> {
}
