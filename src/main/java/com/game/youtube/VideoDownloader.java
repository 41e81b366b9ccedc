/*
 * Common calls for objects that download a video from a page URL.
 */
package com.game.youtube;

public interface VideoDownloader {
    String createDirectory();

    String getVideoId(String pageUrl);

    void DownloadVideo();
}
