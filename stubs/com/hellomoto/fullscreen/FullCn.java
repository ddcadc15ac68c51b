package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for a handset library's full-screen Canvas, which no registry serves. The game uses
 * only what Canvas itself gives, so this stand-in adds nothing to it.
 */
public abstract class FullCn extends Canvas {
}
