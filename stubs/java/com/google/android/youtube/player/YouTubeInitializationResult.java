// Stand-in for the YouTube Android Player API's YouTubeInitializationResult
// (com.google.android.youtube.player): why a player could not be made.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only one of the API's values is defined here.
     */
    SERVICE_MISSING
}
