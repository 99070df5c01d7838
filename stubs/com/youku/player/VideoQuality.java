// Plain stand-in for the Youku player SDK's VideoQuality (com.youku.player): the choice of video
// quality, of which nothing is played here.
package com.youku.player;

public enum VideoQuality {
}
