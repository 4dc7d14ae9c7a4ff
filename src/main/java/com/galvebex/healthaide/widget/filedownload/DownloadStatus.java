/*
 * Named states a download can be in, with no logic attached.
 */
package com.galvebex.healthaide.widget.filedownload;

public enum DownloadStatus {
  notExist, downloading, pausing, exist, wait
}
